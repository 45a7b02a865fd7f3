/*
 * Shows the gifts received as payments. On creation it relabels the inherited title, header and
 * list columns, then fetches totals from VideoApi.getStatistics into the two header fields.
 * ReceivedGiftAdapter, built in createAdapter, renders the list rows. loadPage fills it in pages
 * of 30 from VideoApi.getReceivedGifts, and it shares the inherited adapter, swipeRefreshLayout
 * and refreshHeaderView with the base activity.
 */
package com.sd.huolient.interact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentBaseActivity;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ReceivedGiftItemBean;
import com.sd.huolient.beans.ReceivedGiftStatisticsBean;

import java.util.ArrayList;
import java.util.List;

public class ReceivedGiftRecordActivity extends AgentBaseActivity {

    private Dialog loadingDialog;



    private TextView headerTextLeft;
    private TextView headerTextRight;
    private TextView headerTextCenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No layout is set in this method, so titleView and the views found below depend on
        // super.onCreate running first.
        super.onCreate(savedInstanceState);

        findViewById(R.id.rmb).setVisibility(View.VISIBLE);
        titleView.setText("收款记录");

        ((TextView) findViewById(R.id.sub_title_left)).setText("累计收款");
        ((TextView) findViewById(R.id.sub_title_right)).setText("今日收款");

        ((TextView) findViewById(R.id.list_title1)).setText("收款名称");
        ((TextView) findViewById(R.id.list_title2)).setText("收款金额");
        ((TextView) findViewById(R.id.list_title3)).setText("收款时间");

        loadStatistics();
    }

    private void loadStatistics() {
        // The totals are shown as the server returns them; on error only a log line is written and
        // the header fields keep their previous text.
        VideoApi.getStatistics(getApplicationContext(), new ApiCallback<ReceivedGiftStatisticsBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(ReceivedGiftStatisticsBean result) {
                ((TextView) findViewById(R.id.total_income)).setText(result.getTotal());
                ((TextView) findViewById(R.id.total_income_count)).setText(result.getToday());
            }
        });

    }


    /**
     * Binds each row's pay_user, income and time views from its item; the amount gets a ¥ prefix,
     * so a money value of 12.5 displays as ¥12.5.
     */
    public static class ReceivedGiftAdapter extends BaseQuickAdapter<ReceivedGiftItemBean, BaseViewHolder> {
        public ReceivedGiftAdapter(Context context, List<ReceivedGiftItemBean> mDatas,
            int layoutId) {
            super(layoutId, mDatas);
        }
        @Override
        public void convert(BaseViewHolder helper, ReceivedGiftItemBean item) {

            ((TextView) helper.getView(R.id.pay_user)).setText(item.getMsg());
            ((TextView) helper.getView(R.id.income)).setText("¥" + item.getMoney());
            ((TextView) helper.getView(R.id.time)).setText(item.getCreate_at());

        }
    }




    @Override
    public int getMenuLayoutId() {
        return R.layout.agent_popup_service_menu;
    }

    @Override
    public BaseQuickAdapter createAdapter() {

        // The list starts empty and is filled by setNewData or addData in loadPage; the empty view
        // shows whenever it holds no rows.
        ReceivedGiftAdapter adapter =  new ReceivedGiftAdapter(this, new ArrayList<ReceivedGiftItemBean>(), R.layout.agent_list_item);

        adapter.setEmptyView(ImageLoader.createEmptyView(this, "没有礼物记录"));

        return adapter;
    }

    @Override
    public void loadPage(final boolean isRefresh) {
        String page;
        if (isRefresh) {
            page = "1";
        } else {
            // The next page number comes from the rows already held at 30 per page: with 60 rows,
            // 60 / 30 + 1 = 3. This holds only while every earlier page was full, which the
            // loadMoreEnd call below keeps by ending load-more after any short page.
            page = "" + (adapter.getItemCount() / 30 + 1);
        }

        // The page size "30" must match the 30 used above and in the full-page check, or the page
        // numbers drift.
        VideoApi.getReceivedGifts(getApplicationContext(), page, "30", new ApiCallback<BaseListBean<ReceivedGiftItemBean>>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // loadMoreFail runs on refresh failures too; a failed refresh also stops the
                // spinner and resets the header at once, with no delay.
                adapter.loadMoreFail();
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshHeaderView.reset();
                }
            }
            @Override
            public void onSuccess(BaseListBean<ReceivedGiftItemBean> result) {
                if (isRefresh) {
                    adapter.setNewData(result.getList());
                    refreshHeaderView.refreshComplete();
                    // Keeps the spinner for 500 ms after refreshComplete before hiding it and
                    // resetting the header.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            refreshHeaderView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }

                // A full page of 30 means more may exist; anything shorter, including an empty
                // list, ends load-more.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else { //No more data, disable load more
                    adapter.loadMoreEnd(false);
                }

            }
        });
    }



}
