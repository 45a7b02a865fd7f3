/*
 * Shows search results fetched through VideoApi, with pull-to-refresh, automatic load-more paging
 * and an action popup for each item. Subclasses supply the keyword and list type, and may override
 * hooks for the filter, the empty message, the item layout, the layout manager and whether loading
 * and retry states are shown. onCreateView builds the list, the refresh header and the RefreshView
 * wrapper, then starts loadFirstPage, while the adapter's load-more callback drives loadNextPage.
 * Both loaders share pageParams as the paging cursor: a first page replaces the data and the
 * cursor, and a next page appends and advances it.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.update.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;
import com.sd.huolient.longvideo.RefreshView;
import com.sd.huolient.longvideo.YouChannelActivity;
import com.sd.huolient.longvideo.YouPlayListActivity;

import java.util.List;

public abstract class SearchResultFragment2 extends BaseFragment {
	/**
	 * Fraction of the header height that must be pulled before the shoot animation's progress
	 * reaches zero.
	 */
	private static final float PULL_OFFSET = 0.3f;

	private List<YouSearchListItemBean> items;
	public SearchResultAdapter adapter;
	private RecyclerView recyclerView;
	public SuperSwipeRefreshLayout swipeRefresh;
	public ShootRefreshView shootView;
	public RefreshView refreshView;
	/**
	 * Paging cursor returned by the last answered page. It stays null until a first page succeeds,
	 * and loadNextPage both sends it and compares it by identity.
	 */
	public YouPageParamsBean pageParams = null;

	/**
	 * Item binding is delegated to the fragment, so subclasses change the look by overriding
	 * bindSearchItem rather than the adapter.
	 */
	public class SearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {

		public SearchResultAdapter(Context ctx, List<YouSearchListItemBean> mDatas, int layout) {
			super(layout, mDatas);
			setEnableLoadMore(true);
			// The adapter asks for the next page once the list scrolls to within six items of its
			// end.
			setPreLoadNumber(6);
		}

		@Override
		public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
			bindSearchItem(mContext, helper, item);
		}

	}

	/**
	 * Item ids come from the layout returned by getItemLayoutId, so an overriding layout must
	 * contain every one of these views. A playlist is recognised by a non-empty play-list id.
	 */
	public void bindSearchItem(Context ctx, BaseViewHolder helper, final YouSearchListItemBean item) {
		ImageView pic = helper.getView(R.id.pic);
		TextView length = helper.getView(R.id.length);
		View playlist_tip = helper.getView(R.id.playlist);
		View playlist_more = helper.getView(R.id.playlist_more);
		TextView view_count = helper.getView(R.id.view_count);
		TextView title = helper.getView(R.id.title);
		TextView channel = helper.getView(R.id.channel);
		TextView publish = helper.getView(R.id.publish);
		final View search_more = helper.getView(R.id.search_more);

		ImageLoader.loadImage(getAppContext(), item.getPic(), ImageLoader.placeholderFor(getAppContext(), item.getId()), pic);
		title.setText(ImageLoader.formatText(item.getTitle()));
		if(!TextUtils.isEmpty(item.getChannel_name())){
			channel.setVisibility(View.VISIBLE);
			channel.setText(ImageLoader.formatText(item.getChannel_name()));
		}else{
			channel.setVisibility(View.GONE);
		}
		// The listener is set again on each bind, so a recycled row opens the popup for its
		// current item, not the one it showed before.
		search_more.setOnClickListener(view->{
			showActionPopup(search_more,item);
		});


		// For a plain video, the duration is shown and the playlist badge is hidden. For a
		// playlist it is the reverse, and the video count fills both the badge and the publish
		// line.
		if(TextUtils.isEmpty(item.getPlay_list_id())){
			length.setVisibility(View.VISIBLE);
			playlist_tip.setVisibility(View.GONE);
			length.setText(item.getLength());
			// The "publish . views" line is set only when both parts are non-empty; else it is cleared.
			publish.setText("");
			if(!TextUtils.isEmpty(item.getPublish()) && !TextUtils.isEmpty(item.getView_count())){
				publish.setText(item.getPublish()+" . "+item.getView_count());
			}
		}else{
			length.setVisibility(View.GONE);
			playlist_tip.setVisibility(View.VISIBLE);
			view_count.setText(item.getPlay_list_video_count());
			publish.setText(item.getPlay_list_video_count()+"个视频");
		}
	}

	private void openChannel(YouSearchListItemBean item,PopupWindow wnd,View aview) {
		YouChannelActivity.launch(getActivity(),item.getChannel_id(), item.getChannel_name());
		wnd.dismiss();
	}

	/**
	 * Opens a popup beside the more button with the channel and collect actions. The window is
	 * dimmed to 40% alpha while the popup is open, and the dismiss listener restores full alpha.
	 */
	private void showActionPopup(View view, final YouSearchListItemBean item) {
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

		// dim the activity while the popup is shown
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.4f;
		getActivity().getWindow().setAttributes(lp);

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

		// List type 1 has no channel action. Hiding the collect action for playlists also hides
		// the same separator.
		if(1 == getListType()){
			contentView.findViewById(R.id.action_channel).setVisibility(View.GONE);
			contentView.findViewById(R.id.line1).setVisibility(View.GONE);
		}else {
			contentView.findViewById(R.id.action_channel).setOnClickListener(aview->openChannel(item,popupWindow,aview));
		}

		if(!TextUtils.isEmpty(item.getPlay_list_id())){
			contentView.findViewById(R.id.action_collect).setVisibility(View.GONE);
			contentView.findViewById(R.id.line1).setVisibility(View.GONE);
		}else{
			contentView.findViewById(R.id.action_collect).setOnClickListener(new PopupActionListener(this,item,popupWindow));
		}
		popupWindow.setContentView(contentView);
		// Drop-down positions the popup below the anchor's bottom-left corner. The negative y
		// offset of the anchor's height lifts it level with the anchor's top, and the x offset
		// moves it 160 dp to the left.
		popupWindow.showAsDropDown(view,-DensityUtils.dp2px(getAppContext(),160.0f),-view.getHeight());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Static listener that holds the fragment explicitly, so collecting and dismissing go through
	 * the fragment's public method.
	 */
	private static class PopupActionListener implements View.OnClickListener{
		final YouSearchListItemBean item;
		final PopupWindow wnd;
		final SearchResultFragment2 owner;

		public PopupActionListener(SearchResultFragment2 fragment,YouSearchListItemBean it, PopupWindow  pw) {
			owner = fragment;
			item = it;
			wnd = pw;
		}

		@Override
		public void onClick(View v) {
			owner.collectAndDismiss(item,wnd,v);
		}

	};
	public void collectAndDismiss(YouSearchListItemBean item,PopupWindow wnd,View aview) {
		collectVideo(item);
		wnd.dismiss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Hook: when true, loadFirstPage shows the loading, retry and empty states of RefreshView.
	 * Otherwise an error just shows the content.
	 */
	public boolean isPaged(){
		return true;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_hot, container, false);
		recyclerView = root.findViewById(R.id.hot_grid_view);
		recyclerView.setLayoutManager(createLayoutManager());
		// The layout manager and item layout come from overridable hooks, so subclasses can switch
		// to a grid or a different row without replacing this method.
		adapter = new SearchResultAdapter(getContext(),items, getItemLayoutId());
		adapter.setLoadMoreView(new AdapterAnimation());
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				loadNextPage();
			}
		}, recyclerView);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Plain videos open the player with the item's details. Items with a play-list id
				// open the playlist screen instead.
				YouSearchListItemBean item = SearchResultFragment2.this.adapter.getItem(position);
				if(TextUtils.isEmpty(item.getPlay_list_id())){
					LongVideoPlayerActivity.launchWithDetails(getActivity(),item.getId(),22, false,item.getTitle(),item.getLength(), -1 , item.getChannel_id(),item.getChannel_name());
				}else{
					Log.e("mamz","setOnClickListener");
					YouPlayListActivity.launch(getActivity(),item.getPlay_list_id());
				}
			}

		});
		recyclerView.setAdapter(adapter);

		swipeRefresh = root.findViewById(R.id.swipe_refresh);
		// createRefreshHeader also assigns shootView, so it must run before any refresh or load
		// callback touches shootView.
		swipeRefresh.setHeaderView(createRefreshHeader());
		swipeRefresh.setTargetScrollWithLayout(true);
		swipeRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				shootView.refreshing();
				loadFirstPage();
			}

			@Override
			public void onPullDistance(int distance) {
				// Pull distance as a fraction of the header height, rescaled so that 30% maps to 0
				// and 100% maps to 1. For example, with a 100 px header a 65 px pull gives (0.65 -
				// 0.3) / 0.7 = 0.5.
				float offsetY = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
				offsetY = (offsetY - PULL_OFFSET) / (1.0f - PULL_OFFSET);
				shootView.pullProgress(0, offsetY);
			}

			@Override
			public void onPullEnable(boolean enable) {

			}
		});
		// The wrapper around root is what the fragment returns as its view, and its retry action
		// reloads the first page. It must be assigned before loadFirstPage runs below, because
		// that method uses refreshView.
		refreshView = new RefreshView(getContext()) {
			@Override
			public void onRefresh() {
				loadFirstPage();
			}

			@Override
			public View getContentView() {
				return root;
			}
		};

		// The first page loads automatically only once a keyword is available.
		if(getKeyword() != null) {
			loadFirstPage();
		}
		return refreshView;
	}

	public String getEmptyMessage(){
		return null;
	}
	/**
	 * Fetches page one for the current keyword and filter, then replaces the list and the cursor.
	 * The early return covers calls made before onCreateView has created the adapter.
	 */
	public  void loadFirstPage(){
		if(adapter == null){
			return;
		}

		if(isPaged()){
			refreshView.showLoading();
		}

		VideoApi.fetchYouList(getListType(),getAppContext(), getKeyword(), getFilter(), new ApiCallback<YouListBean>(getAppContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				if(isPaged()) {
					refreshView.showRetry();
				}else{
					refreshView.showContent();
				}
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
				// The refresh spinner and shoot animation are reset after a 500 ms delay on both
				// error and success.
				shootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						shootView.reset();
					}
				}, 500);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(YouListBean info) {
				if(isPaged()) {
					// && binds tighter than ||, so content is shown when the list is non-empty or
					// when no empty message is defined. Only an empty or null list together with a
					// message shows the empty state.
					if(info.getVideo_list() != null && info.getVideo_list().size() > 0 || TextUtils.isEmpty(getEmptyMessage()) ) {
						refreshView.showContent();
					}else{
						refreshView.showEmpty(getEmptyMessage());
					}
				}
				// The cursor is replaced by a new object here, which makes any next-page request
				// still in flight fail the identity check in loadNextPage.
				pageParams = info.getParams();
				adapter.getData().clear();
				adapter.notifyDataSetChanged();

				if(info.getVideo_list() != null) adapter.getData().addAll(info.getVideo_list());
				adapter.notifyDataSetChanged();

				shootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						shootView.reset();
					}
				}, 500);
				// Only the exact string "0" takes the first branch; any other value goes to
				// loadMoreEnd(false).
				if(info.getIs_end().equals("0")) {
					adapter.loadMoreComplete();
				}else {
					adapter.loadMoreEnd(false);
				}
			}
		});

	}

	public String getFilter(){
		return null;
	}

	/**
	 * Appends the page after pageParams and advances the cursor. The cursor sent is captured so
	 * that a late answer can be recognised.
	 */
	public void loadNextPage(){
		final YouPageParamsBean sent = pageParams;
		VideoApi.fetchYouListMore(getListType(),getAppContext(), pageParams, new ApiCallback<YouListBean>(getAppContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
				shootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						shootView.reset();
					}
				}, 500);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(YouListBean info) {
				if(sent != pageParams) return; // a first page has answered since: this page is of the old list
				pageParams = info.getParams();
				adapter.addData(info.getVideo_list());
				shootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						shootView.reset();
					}
				}, 500);
				if(info.getIs_end().equals("0")) {
					adapter.loadMoreComplete();
				}else {
					adapter.loadMoreEnd(false);
				}
			}
		});
	}

	/**
	 * Hook for the row layout, which bindSearchItem expects to contain its view ids.
	 */
	public  int getItemLayoutId(){
		return R.layout.you_search_result_item;
	}


	/**
	 * Inflates the pull-down header and keeps its shoot view for the refresh animation callbacks.
	 */
	private View createRefreshHeader() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
		shootView = headerView.findViewById(R.id.shoot_view);
		return headerView;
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

	/**
	 * The null check covers calls made before the view has been created.
	 */
	@Override
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Sends the item's id, title, length and channel to the collect endpoint. Success shows a
	 * toast, and failure is only logged.
	 */
	public void collectVideo(YouSearchListItemBean item){
		VideoApi.collectVideo(getAppContext(), item.getId(),item.getTitle(),item.getLength(), item.getChannel_id(), item.getChannel_name(),new ApiCallback<Object>(getAppContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
			}

			@Override
			public void onSuccess(Object info) {
				ToastUtils.show("收藏成功");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is read as bit flags. Bit 1 redraws the list and bit 2 forwards the result to
		// the hosting activity, which is cast to MainActivity, so a code of 3 does both.
		if ((resultCode &1) == 1) {
			adapter.notifyDataSetChanged();
		}
		if ((resultCode &2) == 2) {
			((MainActivity)getActivity()).onActivityResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hook for the list's layout manager, a vertical list by default.
	 */
	public RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	/**
	 * Search keyword. While it is null, onCreateView does not start the first load.
	 */
	abstract public String getKeyword();
	/**
	 * List type passed to both fetch calls. A value of 1 also hides the channel action in the
	 * popup.
	 */
	abstract public int getListType();
}
