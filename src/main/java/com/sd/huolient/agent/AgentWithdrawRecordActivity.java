/*
 * Paged list of past withdrawals, with two totals shown above it. The adapter from createAdapter
 * holds the rows. loadPage fetches 30 per request and either replaces the rows (first page, from
 * pull-to-refresh) or appends them. onCreate labels the headers and starts a separate request for
 * the totals.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.WithDrawListBean;
import com.sd.huolient.beans.WithdrawListItemBean;
import com.sd.huolient.beans.WithdrawStateBean;

import java.util.ArrayList;
import java.util.List;

public class AgentWithdrawRecordActivity extends AgentBaseActivity {

  private Dialog loadingDialog;

  /**
   * Starts with no rows, so the empty view and its message show until a page adds rows.
   */
  @Override public BaseQuickAdapter createAdapter() {
    BaseQuickAdapter adapter =
        new RecordAdapter(this, new ArrayList<WithdrawListItemBean>(), R.layout.agent_list_item);
    adapter.setEmptyView(ImageLoader.createEmptyView(this, "没有提现记录"));
    return adapter;
  }

  @Override public void loadPage(final boolean isFirstPage) {
    // The next page number comes from the rows already held: with 60 loaded this asks for page
    // 60/30+1 = 3.
    String pageStr = isFirstPage ? "1" : (adapter.getItemCount() / 30 + 1) + "";
    String pageSize = "30";
    VideoApi.getWithdrawList(getApplicationContext(), pageStr, pageSize,
        new ApiCallback<WithDrawListBean>(getApplicationContext()) {
          // A failed request ends both the load-more footer and the refresh indicator, and the
          // rows already shown stay in place.
          @Override public void onError(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            adapter.loadMoreFail();
            swipeRefreshLayout.setRefreshing(false);
            refreshHeaderView.reset();
          }

          @Override public void onSuccess(WithDrawListBean data) {
            if (isFirstPage) {
              adapter.setNewData(data.getList());
              // The refresh indicator is hidden 500 ms after the first page arrives, not at once.
              refreshHeaderView.postDelayed(new Runnable() {
                @Override public void run() {
                  swipeRefreshLayout.setRefreshing(false);
                  refreshHeaderView.reset();
                }
              }, 500);
            } else {
              adapter.addData(data.getList());
            }
            // A full page of 30 means more may follow, and any shorter page ends paging. With
            // exactly 60 records, page 3 comes back empty and only then does paging end.
            if (data.getList().size() == 30) {
              adapter.loadMoreComplete();
            } else {
              adapter.loadMoreEnd(false);
            }
          }
        });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleView.setText("提现记录");
    ((TextView) findViewById(R.id.sub_title_left)).setText("累计提现");
    ((TextView) findViewById(R.id.sub_title_right)).setText("提现笔数");
    ((TextView) findViewById(R.id.list_title1)).setText("提现账号");
    ((TextView) findViewById(R.id.list_title2)).setText("提现金额");
    ((TextView) findViewById(R.id.list_title3)).setText("提现时间");
    findViewById(R.id.rmb).setVisibility(View.VISIBLE);
    loadStats();
  }

  /**
   * A failure is only logged, so the totals keep whatever text the layout gives them.
   */
  private void loadStats() {
    VideoApi.getWithdrawState(getApplicationContext(),
        new ApiCallback<WithdrawStateBean>(getApplicationContext()) {
          @Override public void onError(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
          }

          @Override public void onSuccess(WithdrawStateBean data) {
            ((TextView) findViewById(R.id.total_income)).setText(data.getMoney());
            ((TextView) findViewById(R.id.total_income_count)).setText(data.getCount());
          }
        });
  }

  /**
   * Each row shows the payout account, the amount with a "¥" prefix and the creation time, as the
   * bean gives them.
   */
  public static class RecordAdapter extends BaseQuickAdapter<WithdrawListItemBean, BaseViewHolder> {

    public RecordAdapter(Context context, List<WithdrawListItemBean> datas, int layoutId) {
      super(layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder helper, final WithdrawListItemBean item) {

      ((TextView)helper.getView(R.id.pay_user)).setText(item.getZfb());
      ((TextView)helper.getView(R.id.income)).setText("¥"+item.getMoney());
      ((TextView)helper.getView(R.id.time)).setText(item.getCreate_at());

    }
  }

  @Override public int getMenuLayoutId() {
    return R.layout.agent_popup_service_menu;
  }
}
