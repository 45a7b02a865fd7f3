/*
 * Shows a paged, pull-to-refresh list of channels from getNewSubList. Tapping a row opens that
 * channel, and the row's more button opens a popup to visit or subscribe to it. The fragment's
 * items list is handed to the adapter as its data, and getPageCount uses its size with a page size
 * of 30 to choose the next 1-based page. onViewCreated loads the first page through loadMore, a
 * pull reloads page 1, and scrolling near the end fetches the next page. Whether exactly 30 rows
 * came back sets the load-more footer after each result.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.anim.AdapterAnimation;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.homeui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class YouMoreNewSubFragment extends BaseFragment {
    /**
     * Bit tested against resultCode in onActivityResult.
     */
    private static final int MODE_ONE = 0x01;
    /**
     * Share of the header height a pull must pass before the shoot animation advances.
     */
    private static final float PULL_OFFSET_RATIO = .3f;

    private RecyclerView recyclerView;

    /**
     * Assigned in onCreateView; loadPage's callbacks use them to stop the spinner and reset the
     * header.
     */
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView refreshView;

    public SubItemAdapter adapter;
    /**
     * Given to SubItemAdapter as its data list. getPageCount and the item click read it, so the
     * adapter's rows must stay in this same list; the refresh path edits adapter.getData() in
     * place.
     */
    private List<YouSubItemBean> items = new ArrayList<>();

    /** The row's more button (app.download.ui.SubItemClickListener). */
    public static void showMorePopupFor(YouMoreNewSubFragment fragment, View anchor, YouSubItemBean bean) {
        fragment.showPopup(anchor, bean);
    }

    /**
     * Dims the window to 40% alpha and places the popup beside the anchor, with two actions. The
     * collect button is relabelled "订阅" and subscribes, and the home action and its divider are
     * left as the layout sets them. The dismiss listener restores full alpha.
     */
    private void showPopup(View anchor, final YouSubItemBean bean) {
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        final PopupWindow popup = new PopupWindow(anchor, width, height);
        // Focusable and outside-touchable with a background set lets an outside touch or the back
        // key close the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x40000000));

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        //设置半透明效果
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupView = inflater.inflate(R.layout.you_search_popup, null);

        View channelBtn = popupView.findViewById(R.id.action_channel);
        channelBtn.setOnClickListener((view) -> onChannelClicked(bean, popup, view));

        TextView collectBtn = popupView.findViewById(R.id.action_collect);
        collectBtn.setText("订阅");
        collectBtn.setOnClickListener(view -> onSubscribeClicked(bean, popup, view));

        popup.setContentView(popupView);


        //在指定位置弹出PopupWindow
        popup.showAsDropDown(anchor, -DensityUtils.dp2px(getAppContext(), 160), -anchor.getHeight());

        //PopupWindow消失屏幕变为不透明
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Inflates the pull header and keeps its ShootRefreshView in refreshView for the load
     * callbacks.
     */
    private View createHeaderView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshView = headView.findViewById(R.id.shoot_view);
        return headView;
    }

    private void onChannelClicked(YouSubItemBean bean, PopupWindow popup, View view) {
        YouChannelActivity.launch(getActivity(), bean.getChannel_id(), bean.getChannel_name());
        popup.dismiss();
    }

    /**
     * Sends the channel's id, name and picture to subscribeChannel. The popup closes at once, and
     * an error is only logged.
     */
    private void onSubscribeClicked(YouSubItemBean bean, PopupWindow popup, View view) {
        VideoApi.subscribeChannel(getAppContext(), bean.getChannel_id(),
                bean.getChannel_name(), bean.getChannel_pic(), new ApiCallback<Object>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String errMsg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + errMsg);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show("订阅成功");
                    }
                });
        popup.dismiss();
    }

    /**
     * First-page load from onViewCreated and every scroll-triggered load go through here.
     */
    private void loadMore() {
        loadPage(false);
    }

    /**
     * Ceiling of items.size() / 30. For example, 0 rows gives 0, 30 gives 1, 45 gives 2 and 60
     * gives 2.
     */
    private int getPageCount() {
        return (items.size() % 30 == 0) ?
                (items.size() / 30) : ((items.size() / 30) + 1);
    }

    /**
     * Binds one YouSubItemBean per row with its avatar, name and a more button.
     */
    public class SubItemAdapter extends BaseQuickAdapter<YouSubItemBean, BaseViewHolder> {
        public final YouMoreNewSubFragment outer = YouMoreNewSubFragment.this;

        public SubItemAdapter(Context context, List<YouSubItemBean> mDatas, int res) {
            super(res, mDatas);
            // Load-more is on with a preload of 6, so the listener fires once the list scrolls
            // within 6 items of its end.
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }


        private void showMorePopup(View anchor, final YouSubItemBean bean, View popupView) {
            YouMoreNewSubFragment.this.showPopup(anchor, bean);
        }

        @Override
        public void convert(BaseViewHolder holder, YouSubItemBean bean) {
            ImageView user_avatar = holder.getView(R.id.avatar);
            TextView user_name = holder.getView(R.id.user_name);
            TextView brief = holder.getView(R.id.brief);

            // The placeholder is keyed on the channel picture, where the video list keys it on the
            // video id.
            ImageLoader.loadImage(mContext, bean.getChannel_pic(), ImageLoader.placeholderFor(mContext, bean.getChannel_pic()), user_avatar);

            user_name.setText(ImageLoader.formatText(bean.getChannel_name()));
            View moreBtn = holder.getView(R.id.search_more);
            // The listener is set again on every bind so a recycled row opens the popup for its
            // current channel.
            moreBtn.setOnClickListener(view -> showMorePopup(moreBtn, bean, view));

        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing before onCreateView has made the adapter.
     */
    public void loadPage(boolean isRefresh) {
        if (adapter == null) {
            return;
        }

        // Resets the load-more footer so an earlier end or failure state does not block loads
        // after a refresh.
        if (isRefresh) {
            adapter.loadMoreComplete();
        }
        // Refresh always asks for page 1. A load-more asks for one past getPageCount(), so 60 rows
        // give "3".
        String offset = isRefresh ? "1" : "" + (getPageCount() + 1);//1, 2, 3...
        VideoApi.getNewSubList(getAppContext(), offset, "30",
                new ApiCallback<BaseListBean<YouSubItemBean>>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String errMsg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + errMsg);
                        // The spinner stop and header reset run 500 ms later. loadMoreFail marks
                        // the footer failed for either kind of load.
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false); //Tell SwipeRefreshLayout that we are completely executing
                                refreshView.reset();  //Make the HeaderView reset itself when the pull-down refresh completely finished
                            }
                        }, 500);
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<YouSubItemBean> list) {
                        if (isRefresh) {
                            // Refresh empties and refills adapter.getData() in place, notifying after
                            // each step.
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                            adapter.getData().addAll(list.getList());
                            adapter.notifyDataSetChanged();
                            refreshView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false); //该方法通知SwipeRefreshLayout，我们已经完全执行完毕
                                    refreshView.reset();  //让HeaderView自己复原
                                }
                            }, 500);
                        } else {
                            // Load-more results are appended with no size check.
                            adapter.addData(list.getList());
                        }
                        // 刷新情况判断有几页
                        if (list.getList().size() == 30) {
                            // Exactly 30 rows counts as "more may follow"; fewer, including none,
                            // takes the loadMoreEnd(false) branch.
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(false);
                        }

                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);

        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SubItemAdapter(getContext(), items, R.layout.you_sub_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Passing recyclerView ties load-more to this list's scrolling.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                YouMoreNewSubFragment.this.loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from items by position, which works because items is the adapter's
                // list.
                YouSubItemBean bean = YouMoreNewSubFragment.this.items.get(position);
                YouChannelActivity.launch(getActivity(), bean.getChannel_id(), bean.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createHeaderView());// add headerView
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // Starts the header's refreshing animation and then reloads page 1; loadPage's
                // callbacks stop it.
                refreshView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullDistance(int downY) {
                // Same mapping as the pull threshold above: with a 200 px header, a 130 px pull
                // gives fraction 0.65 and percent 0.5, and a 60 px pull gives 0.
                float fraction = downY / (float) getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float percent = (fraction - PULL_OFFSET_RATIO) / (1 - PULL_OFFSET_RATIO);
                refreshView.pullProgress(0, percent); // 用百分比来显示出不同的动画刻度
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load goes through loadMore, not a refresh. With items empty, getPageCount is
        // 0, so it asks for page 1 and leaves the pull header untouched.
        loadMore();
    }

    @Override
    public void scrollToTop() {
        // recyclerView stays null until onCreateView runs.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is read as bit flags. The 1 bit redraws the rows, and the 2 bit forwards the
        // result to the host, which the cast requires to be MainActivity.
        if ((resultCode & MODE_ONE) == MODE_ONE) {
            adapter.notifyDataSetChanged();
        }

        if ((resultCode & 2) == 2) {
            MainActivity main = (MainActivity) getActivity();
            main.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
