/*
 * Shows a refreshable list of servers from VideoApi.getHostList, each row with a title and CPU
 * text. The row whose host equals currentHost gets a highlighted background and a different label.
 * getContentView builds the list and adapter; onRefresh does nothing until that has happened, then
 * appends the fetched hosts and shows the content, or shows a retry view on error. Tapping a row
 * tells the OnHostSelectListener about its host only when that host differs from currentHost, and
 * setCurrentHost redraws the rows to move the marker.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiCallback;
import app.network.VideoApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouHostListItemBean;

import java.util.ArrayList;
import java.util.List;

public class YouSwitchServerView extends RefreshView {
    private RecyclerView recyclerView;
    public ServerAdapter serverAdapter;
    /**
     * Backing list handed to the adapter; each successful refresh appends to it rather than
     * replacing it.
     */
    private List<YouHostListItemBean> hosts = new ArrayList<>();
    /**
     * Null until setCurrentHost; while null no row matches, so none is marked current.
     */
    private String currentHost;
    private OnHostSelectListener selectListener;

    public interface OnHostSelectListener {
        void onHostSelected(String host);
    }

    public YouSwitchServerView(Context context) {
        super(context);
    }

    public YouSwitchServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        // First load once the base view setup has run; skipped if the adapter is not built yet.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Only getContentView creates the adapter, so refreshes before it are dropped.
        if (serverAdapter == null) {
            return;
        }
        VideoApi.getHostList(getContext().getApplicationContext(),
                new ApiCallback<BaseListBean<YouHostListItemBean>>(getContext().getApplicationContext()) {
                    @Override
                    public void onError(Throwable throwable, String msg) {
                        Log.e("mamz", "onError: e:" + throwable + " msg:" + msg);
                        showRetry();
                    }

                    @Override
                    public void onSuccess(BaseListBean<YouHostListItemBean> result) {
                        serverAdapter.addData(result.getList());
                        serverAdapter.notifyDataSetChanged();
                        // Switches the base view from its loading or retry state to the list.
                        showContent();
                    }
                });
    }

    @Override
    public View getContentView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        serverAdapter = new ServerAdapter(getContext(), hosts, R.layout.popup_switch_server_item);
        serverAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // 只有选中的不是当前服务器时才通知
                if (getSelectListener(YouSwitchServerView.this) != null &&
                        !serverAdapter.getItem(position).getHost().equals(getCurrentHost(YouSwitchServerView.this))) {
                    getSelectListener(YouSwitchServerView.this).onHostSelected(serverAdapter.getItem(position).getHost());
                }
            }
        });
        recyclerView.setAdapter(serverAdapter);
        return recyclerView;
    }

    public void setCurrentHost(String newHost) {
        currentHost = newHost;
        // Safe to call before the list exists; rows pick up the new host when first bound.
        if (serverAdapter != null) {
            serverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one listener; a later call replaces it.
     */
    public void setOnItemClickListener(final OnHostSelectListener listener) {
        this.selectListener = listener;
    }

    public static OnHostSelectListener getSelectListener(YouSwitchServerView view) {
        return view.selectListener;
    }

    public static String getCurrentHost(YouSwitchServerView view) {
        return view.currentHost;
    }

    public class ServerAdapter extends BaseQuickAdapter<YouHostListItemBean, BaseViewHolder> {
        public ServerAdapter(Context context, List<YouHostListItemBean> mDatas, int layoutResId) {
            super(layoutResId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, YouHostListItemBean item) {
            helper.getAdapterPosition();
            View container = helper.getView(R.id.container);
            TextView titleView = helper.getView(R.id.pay_user);
            TextView cpuView = helper.getView(R.id.income);
            TextView switchServer = helper.getView(R.id.switch_server);
            titleView.setText(item.getTitle());
            cpuView.setText(item.getCpu());
            // Rows are marked by string equality of host, so two rows with the same host are both
            // marked.
            if (item.getHost().equals(getCurrentHost(YouSwitchServerView.this))) {
                switchServer.setText("\u5f53\u524d");
                container.setBackgroundColor(0xffcccccc);
            } else {
                switchServer.setText("\u5207\u6362");
                container.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
