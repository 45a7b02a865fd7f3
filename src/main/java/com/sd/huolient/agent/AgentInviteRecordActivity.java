/*
 * Shows the agent's invite history as a paged list, with two invite counts above it. onCreate
 * relabels the inherited header and column views and fetches the counts through loadInviteState.
 * List rows come from the loadPage override. The inherited AgentBaseActivity owns adapter,
 * swipeRefreshLayout, refreshHeaderView and titleView; this class fills adapter through
 * createAdapter and uses all four in its callbacks. Each page request either replaces the rows
 * (refresh) or appends them (load more), then tells the adapter whether more pages may follow.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.InviteListBean;
import com.sd.huolient.beans.InviteListItemBean;
import com.sd.huolient.beans.InviteStateBean;

import java.util.ArrayList;
import java.util.List;

public class AgentInviteRecordActivity extends AgentBaseActivity
{
	private Dialog dialog;

	@Override
	public BaseQuickAdapter createAdapter() {
		BaseQuickAdapter adapter = new InviteAdapter(this, new ArrayList(), R.layout.agent_list_item);
		adapter.setEmptyView(ImageLoader.createEmptyView(this, "没有邀请记录"));
		return adapter;
	}

	/**
	 * Fetches the all-time and today's invite counts into the two header fields, which reuse the
	 * income view ids; a failure is only logged and leaves the header texts as they were.
	 */
	private void loadInviteState() {
		VideoApi.getInviteState(this.getApplicationContext(), new ApiCallback<InviteStateBean>(this.getApplicationContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
			}

			@Override
			public void onSuccess(InviteStateBean response) {
				((TextView)AgentInviteRecordActivity.this.findViewById(R.id.total_income)).setText(response.getAll_invite_count());
				((TextView)AgentInviteRecordActivity.this.findViewById(R.id.total_income_count)).setText(response.getToday_invite_count());
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("邀请记录");
		((TextView)findViewById(R.id.sub_title_left)).setText("累计邀请");
		((TextView)findViewById(R.id.sub_title_right)).setText("今日邀请");
		((TextView)findViewById(R.id.list_title1)).setText("注册用户");
		((TextView)findViewById(R.id.list_title2)).setText("邀请人");
		((TextView)findViewById(R.id.list_title3)).setText("注册时间");
		loadInviteState();
	}

	/**
	 * When cleanCache is true, page 1 is fetched and replaces the rows; when false, the next page
	 * is fetched and appended. Example: with an item count of 60 the request is for page 60/30+1 =
	 * 3.
	 */
	@Override
	public void loadPage(final boolean cleanCache) {
		// 30 items per page; the next page number follows from the items already loaded
		String page = cleanCache?"1": new StringBuilder("").append(adapter.getItemCount() /30+1).toString();
		String pagesize = "30";
		VideoApi.getInviteList(this.getApplicationContext(), page, pagesize, new ApiCallback<InviteListBean>(AgentInviteRecordActivity.this.getApplicationContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
				// A failed request marks the load-more footer as failed and stops the refresh
				// indicator at once, in either mode.
				AgentInviteRecordActivity.this.adapter.loadMoreFail();
				AgentInviteRecordActivity.this.swipeRefreshLayout.setRefreshing(false);
				AgentInviteRecordActivity.this.refreshHeaderView.reset();
			}

			@Override
			public void onSuccess(final InviteListBean response) {
				if(cleanCache) {
					AgentInviteRecordActivity.this.adapter.replaceData(response.getList());
					// After a refresh, the indicator is stopped and the header reset 500 ms later
					// through the header view's message queue, not immediately.
					AgentInviteRecordActivity.this.refreshHeaderView.postDelayed(new Runnable() {
						@Override
						public void run() {
							AgentInviteRecordActivity.this.swipeRefreshLayout.setRefreshing(false);
							AgentInviteRecordActivity.this.refreshHeaderView.reset();
						}
					}, 500L);
				} else {
					AgentInviteRecordActivity.this.adapter.addData(response.getList());
				}

				// A full page of 30 means more rows may exist, so load-more stays enabled. Any
				// shorter page, including an empty one, ends paging, and loadMoreEnd(false) keeps
				// the end footer visible.
				if(response.getList().size() == 30) {
					AgentInviteRecordActivity.this.adapter.loadMoreComplete();
				} else {
					AgentInviteRecordActivity.this.adapter.loadMoreEnd(false);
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
	 * Binds each invite row from the shared agent_list_item layout: the registered username goes
	 * into pay_user, the inviter's username into income and the registration time into time. The
	 * context argument is not used.
	 */
	public static class InviteAdapter extends BaseQuickAdapter<InviteListItemBean, BaseViewHolder> {
		public InviteAdapter(Context context, List<InviteListItemBean> data, int layoutId) {
			super(layoutId, data);
		}

		@Override
		public void convert(BaseViewHolder helper, InviteListItemBean item) {
			((TextView)helper.getView(R.id.pay_user)).setText(item.getUsername());
			((TextView)helper.getView(R.id.income)).setText(item.getFrom_username());
			((TextView)helper.getView(R.id.time)).setText(item.getCreate_at());
		}
	}


}
