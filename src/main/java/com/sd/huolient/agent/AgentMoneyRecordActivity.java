/*
 * Shows the agent's commission records as a paged list under income totals, and opens a detail
 * popup when a row is tapped. Paging follows the same pattern as the invite screen: loadPage
 * replaces the rows on refresh or appends them, and the inherited AgentBaseActivity supplies
 * adapter, the refresh views and titleView. The popup dialog and its three text views are held in
 * fields. showPopup builds them on the first tap and refills them for every later item.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.IncomeListBean;
import com.sd.huolient.beans.IncomeListItemBean;
import com.sd.huolient.beans.IncomeStateBean;

import java.util.ArrayList;
import java.util.List;

public class AgentMoneyRecordActivity extends AgentBaseActivity
{
	private Dialog dialog;
	private TextView channelView;
	private TextView percentView;
	private TextView moneyView;

	/**
	 * Static entry point used by the row click listener; it forwards to the private showPopup of
	 * the given activity.
	 */
	public static void showDetail(AgentMoneyRecordActivity activity, IncomeListItemBean item) {
		activity.showPopup(item);
	}

	@Override
	public BaseQuickAdapter createAdapter() {
		BaseQuickAdapter adapter = new IncomeAdapter(this, new ArrayList(), R.layout.agent_list_item);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// position indexes the adapter's data, so getItem returns the tapped
				// IncomeListItemBean, which the popup then shows.
				AgentMoneyRecordActivity.showDetail(AgentMoneyRecordActivity.this, (IncomeListItemBean)adapter.getItem(position));
			}
		});
		adapter.setEmptyView(ImageLoader.createEmptyView(this, "没有收款记录"));
		return adapter;
	}

	/**
	 * Fetches the total income and the total income count into the header views; errors are only
	 * logged, leaving the header unchanged.
	 */
	private void loadIncomeState() {
		VideoApi.getIncomeState(this.getApplicationContext(), new ApiCallback<IncomeStateBean>(this.getApplicationContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
			}

			@Override
			public void onSuccess(IncomeStateBean response) {
				((TextView)AgentMoneyRecordActivity.this.findViewById(R.id.total_income)).setText(response.getAll_income());
				((TextView)AgentMoneyRecordActivity.this.findViewById(R.id.total_income_count)).setText(response.getAll_income_count());
			}
		});
	}

	/**
	 * Fills the popup with the item's source username, percentage and price, then shows it. For
	 * example, a percent of 40 and a price of 12.5 display as "40%" and "¥12.5".
	 */
	private void showPopup(IncomeListItemBean item) {


		// the popup is built once and reused for later items
		if(this.dialog == null) {
			this.dialog = ImageLoader.createDialog(this);
			View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_money, null);
			this.channelView = view.findViewById(R.id.channel);
			this.percentView = view.findViewById(R.id.percentage);
			this.moneyView = view.findViewById(R.id.money);
			// The cancel button only dismisses the dialog; the dialog and its cached views stay in
			// the fields for the next showPopup call.
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AgentMoneyRecordActivity.this.dialog.dismiss();
				}
			});
			this.dialog.setContentView(view);
		}

		this.channelView.setText(item.getFrom_username());
		this.percentView.setText(item.getPercent() + "%");
		this.moneyView.setText(new StringBuilder("¥").append(item.getPrice()).toString());
		this.dialog.show();
	}

	private void dismissPopup(View view) {

		this.dialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.rmb).setVisibility(View.VISIBLE);
		titleView.setText("提成记录");
		loadIncomeState();
	}

	/**
	 * Uses the same paging as the invite list. On refresh, page 1 replaces the rows; otherwise
	 * page itemCount/30+1 is appended. For example, 30 loaded items request page 2.
	 */
	@Override
	public void loadPage(final boolean cleanCache) {
		// 30 items per page; the next page number follows from the items already loaded
		String page = cleanCache?"1": new StringBuilder("").append(adapter.getItemCount() /30+1).toString();
		String pagesize = "30";
		VideoApi.getIncomeList(this.getApplicationContext(), page, pagesize, new ApiCallback<IncomeListBean>(AgentMoneyRecordActivity.this.getApplicationContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
				// On failure, the load-more footer is marked failed and the refresh indicator
				// stops immediately, whichever mode was requested.
				AgentMoneyRecordActivity.this.adapter.loadMoreFail();
				AgentMoneyRecordActivity.this.swipeRefreshLayout.setRefreshing(false);
				AgentMoneyRecordActivity.this.refreshHeaderView.reset();
			}

			@Override
			public void onSuccess(final IncomeListBean response) {
				if(cleanCache) {
					AgentMoneyRecordActivity.this.adapter.replaceData(response.getList());
					// After a refresh, the indicator stop and header reset are delayed 500 ms on
					// the header view's queue.
					AgentMoneyRecordActivity.this.refreshHeaderView.postDelayed(new Runnable() {
						@Override
						public void run() {
							AgentMoneyRecordActivity.this.swipeRefreshLayout.setRefreshing(false);
							AgentMoneyRecordActivity.this.refreshHeaderView.reset();
						}
					}, 500L);
				} else {
					AgentMoneyRecordActivity.this.adapter.addData(response.getList());
				}

				// Exactly 30 rows keeps load-more available; fewer rows end paging, and the end
				// footer stays visible because of loadMoreEnd(false).
				if(response.getList().size() == 30) {
					AgentMoneyRecordActivity.this.adapter.loadMoreComplete();
				} else {
					AgentMoneyRecordActivity.this.adapter.loadMoreEnd(false);
				}

			}
		});
	}

	@Override
	public int getMenuLayoutId()
	{
		return R.layout.agent_popup_service_menu;
	}

	/**
	 * Binds each commission row: the paying username, the income prefixed with "¥" and the
	 * creation time. The context argument is unused.
	 */
	public static class IncomeAdapter extends BaseQuickAdapter<IncomeListItemBean, BaseViewHolder> {
		public IncomeAdapter(Context context, List<IncomeListItemBean> data, int layoutId) {
			super(layoutId, data);
		}

		@Override
		public void convert(BaseViewHolder helper, IncomeListItemBean item) {
			((TextView)helper.getView(R.id.pay_user)).setText(item.getUsername());
			((TextView)helper.getView(R.id.income)).setText(new StringBuilder("¥").append(item.getIncome()).toString());
			((TextView)helper.getView(R.id.time)).setText(item.getCreate_at());
		}
	}


}
