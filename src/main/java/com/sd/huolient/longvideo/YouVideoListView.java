/*
 * Shows a list of video results with pull-to-refresh and paging, built on a RecyclerView and a
 * quick adapter. getContentView builds the list, the adapter with its load-more and item-click
 * handlers, and the refresh header, then refreshes at once if getParam1 is already set. onRefresh
 * fetches the first page with getType, getParam1 and getParam2 and replaces the rows. loadMore
 * sends the pageParams saved from the last response and appends the rows it gets back. Both paths
 * set the load-more state from is_end and reset the refresh header after 500 ms. Subclasses can
 * override the public getters and convertItem to change the request, the row layout and the
 * binding.
 */
package com.sd.huolient.longvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.anim.AdapterAnimation;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ToastUtils;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchListItemBean;

import java.util.List;

public class YouVideoListView extends RefreshView {

    /**
     * Fraction of the header height the pull must pass before the shoot view starts to show
     * progress.
     */
    private static final float PULL_START = (0.3f);

    private RecyclerView recyclerView;

    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;

    public ResultAdapter adapter;
    private List<YouSearchListItemBean> searchItems;
    private String videoId;
    /**
     * Paging cursor copied from each successful response and sent with the next loadMore. It stays
     * null until the first page has loaded.
     */
    public YouPageParamsBean pageParams = null;

    /**
     * Hands row binding to the outer convertItem so that subclasses can change it. With load-more
     * on and a preload number of 6, the library asks for the next page when the list is scrolled
     * to within 6 items of its end.
     */
    public class ResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {

        public ResultAdapter(Context context, List<YouSearchListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
            convertItem(mContext, helper, item);
        }
    }

    /**
     * Also stores shootRefreshView, which the refresh and load callbacks animate and reset.
     * getContentView calls this before its first onRefresh, so the field is set by the time those
     * callbacks run.
     */
    private View createRefreshHeader() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.pull_down_refresh_header, null);

        shootRefreshView = rootView.findViewById(R.id.shoot_view);
        return rootView;
    }

    public YouVideoListView(Context context) {
        super(context);
    }

    public YouVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onMoreClick(View anchor, YouSearchListItemBean item, View view) {
        showActionPopup(anchor, item);
    }

    /**
     * Dismissing the popup also fires its dismiss listener, which restores the window alpha.
     */
    private void onChannelClick(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        YouChannelActivity.launch(getContext(), item.getChannel_id(), item.getChannel_name());
        popupWindow.dismiss();
    }

    /**
     * The popup closes at once, before the request finishes. Success shows a toast and failure is
     * only logged.
     */
    private void onCollectClick(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        VideoApi.collectVideo(getContext().getApplicationContext(), item.getId(), item.getTitle(), item.getLength(),
                item.getChannel_id(), item.getChannel_name(), new ApiCallback<Object>(getContext().getApplicationContext()) {
                    @Override
                    public void onSuccess(Object value) {
                        ToastUtils.show("收藏成功");
                    }

                    @Override
                    public void onError(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }
                });
        popupWindow.dismiss();
    }

    /**
     * Needs getContext() to be an Activity, since the window is dimmed to alpha 0.4 through a
     * cast. Being focusable and outside-touchable with a background drawable lets a tap outside
     * close the popup. It is shifted 160dp left and up by the anchor's height, so it sits over the
     * anchor's row instead of below it.
     */
    private void showActionPopup(View anchor, YouSearchListItemBean item) {
        PopupWindow popupWindow = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) getContext()).getWindow().setAttributes(lp);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);
        rootView.findViewById(R.id.action_channel).setOnClickListener(v -> onChannelClick(item, popupWindow, v));
        rootView.findViewById(R.id.action_collect).setOnClickListener(v -> onCollectClick(item, popupWindow, v));
        popupWindow.setContentView(rootView);
        popupWindow.showAsDropDown(anchor, -DensityUtils.dp2px(getContext(), 160.0F), -anchor.getHeight());
        // Restores full window opacity however the popup is closed, whether by an action or a tap
        // outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) getContext()).getWindow().setAttributes(lp);
            }
        });
    }


    @Override
    public void onRefresh() {
        // The loading state is shown only for an empty list, so refreshing an existing list keeps
        // the old rows visible until the new ones arrive.
        if (adapter.getItemCount() <= 0) {
            showLoading();
        }
        VideoApi.fetchYouList(getType(), getContext().getApplicationContext(),
                getParam1(), getParam2(),
                new ApiCallback<YouListBean>(getContext().getApplicationContext()) {
                    @Override
                    public void onSuccess(YouListBean bean) {
                        showContent();
                        // Saving the new cursor here makes the next loadMore continue from this
                        // first page instead of an older one.
                        pageParams = bean.getParams();
                        adapter.replaceData(bean.getVideo_list());
                        // The pull header stays in its refreshing state for 500 ms more before it
                        // closes and the shoot animation resets.
                        shootRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                shootRefreshView.reset();
                            }
                        }, 500);
                        // "0" means more pages exist. Any other value ends paging, and
                        // loadMoreEnd(false) keeps the end footer visible instead of hiding it.
                        if (bean.getIs_end().equals("0")) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String msg) {
                        // The retry screen appears only when nothing is listed. Otherwise the old
                        // rows stay and only the footer reports the failure.
                        if (adapter.getItemCount() <= 0) {
                            showRetry();
                        }
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        shootRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                shootRefreshView.reset();
                            }
                        }, 500);
                        adapter.loadMoreFail();
                    }
                });
    }


    @Override
    public View getContentView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hot, null, false);
        recyclerView = rootView.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(getLayoutManager());
        adapter = new ResultAdapter(getContext(), searchItems, getLayoutId());
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the outer adapter field, not the callback's adapter parameter.
                YouSearchListItemBean item = YouVideoListView.this.adapter.getItem(position);
                // Rows without a playlist id open the player with the video's details. Rows with
                // one open the playlist screen instead.
                if (TextUtils.isEmpty(item.getPlay_list_id())) {
                    LongVideoPlayerActivity.launchWithDetails(YouVideoListView.this.getContext(), item.getId(), 22, false,
                            item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
                } else {
                    Log.e("mamz", "setOnClickListener");
                    YouPlayListActivity.launch(YouVideoListView.this.getContext(), item.getPlay_list_id());
                }
            }
        });
        recyclerView.setAdapter(adapter);


        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header animation before the fetch, and onRefresh's callbacks reset
                // it.
                shootRefreshView.refreshing();
                YouVideoListView.this.onRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
                float currentProgress = ((float) distance) / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);

                // progress only counts once the pull passes PULL_START of the header height
                float realProgress = (currentProgress - PULL_START) / (1 - PULL_START);
                // Example: with a header height H, a pull of 0.3H gives 0, 0.65H gives
                // (0.65-0.3)/0.7 = 0.5, and H gives 1. Shorter pulls give negative values.
                shootRefreshView.pullProgress(0, realProgress);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        // The first load happens here only if an id was set before the view was built. Otherwise
        // setId triggers it later.
        if (getParam1() != null) {
            onRefresh();
        }
        return rootView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * The same type is sent with both the first-page and next-page requests.
     */
    public int getType() {
        return 4;
    }

    public String getParam2() {
        return null;
    }

    public String getParam1() {
        return videoId;
    }

    public int getLayoutId() {
        return R.layout.you_search_result_item;
    }

    /**
     * lengthView shows the item's length. The playlist badge is always hidden here.
     */
    public void convertItem(Context context, BaseViewHolder holder, YouSearchListItemBean item) {
        ImageView imageView = holder.getView(R.id.pic);
        TextView lengthView = holder.getView(R.id.length);
        View playList = holder.getView(R.id.playlist);
        View moreView = holder.getView(R.id.playlist_more);
        TextView viewCountText = holder.getView(R.id.view_count);
        TextView title = holder.getView(R.id.title);
        TextView channel = holder.getView(R.id.channel);
        TextView publish = holder.getView(R.id.publish);
        View moreEntry = holder.getView(R.id.search_more);
        // The placeholder image is chosen from the item's id.
        ImageLoader.loadImage(getContext().getApplicationContext(), item.getPic(),
                ImageLoader.placeholderFor(getContext().getApplicationContext(), item.getId()), imageView);
        title.setText(ImageLoader.formatText(item.getTitle()));
        // Views are recycled, so the channel text is cleared first. Otherwise an item with no
        // channel name would show the previous row's name.
        channel.setText("");
        if (!TextUtils.isEmpty(item.getChannel_name())) {
            channel.setText(ImageLoader.formatText(item.getChannel_name()));
        }
        // The listener is bound again on each bind so that it captures the current item, not the
        // one the recycled view last showed.
        moreEntry.setOnClickListener(v -> onMoreClick(moreEntry, item, v));
        lengthView.setVisibility(View.VISIBLE);
        playList.setVisibility(View.GONE);
        lengthView.setText(item.getLength());
    }

    /**
     * Sends whatever pageParams holds, which is null if no refresh has succeeded yet. Like
     * onRefresh, it also resets the refresh header after 500 ms on success and on failure.
     */
    public void loadMore() {
        VideoApi.fetchYouListMore(getType(), getContext().getApplicationContext(),
                pageParams, new ApiCallback<YouListBean>(getContext().getApplicationContext()) {
                    @Override
                    public void onSuccess(YouListBean bean) {
                        pageParams = bean.getParams();
                        // Appends to the current rows, whereas onRefresh replaces them.
                        adapter.addData(bean.getVideo_list());
                        shootRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                shootRefreshView.reset();
                            }
                        }, 500);
                        if (bean.getIs_end().equals("0")) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        shootRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                shootRefreshView.reset();
                            }
                        }, 500);
                        // Marks the footer as failed, and no retry screen is shown even when the
                        // list is empty.
                        adapter.loadMoreFail();
                    }
                });

    }

    /**
     * Before getContentView has created the adapter, this only stores the id, and getContentView
     * then loads with it. After that, each call reloads the first page.
     */
    public void setId(String video_id) {
        videoId = video_id;
        if (adapter != null) {
            onRefresh();
        }
    }
}
