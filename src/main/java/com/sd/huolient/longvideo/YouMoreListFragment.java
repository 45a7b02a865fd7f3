/*
 * Shows a paged, pull-to-refresh list of videos for the current path. Tapping a row opens the
 * player, and each row's more button opens a popup to visit the channel, open the home page for
 * the row's uid, or collect the video. setPath or onViewCreated starts loadPage(true), and
 * scrolling near the end starts loadMore, which asks getMoreList for the next page of 30. Results
 * go into VideoListAdapter, and whether a full page came back sets the load-more footer. The pull
 * header's ShootRefreshView follows the pull distance and resets 500 ms after each refresh ends.
 */
package com.sd.huolient.longvideo;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.anim.AdapterAnimation;
import app.base.AppState;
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
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.homeui.MainActivity;

import java.util.List;

public class YouMoreListFragment extends BaseFragment {
    /**
     * Bit tested against resultCode in onActivityResult.
     */
    private static final int MODE_ONE = 0x01;
    /**
     * Share of the header height a pull must pass before the shoot animation starts to advance;
     * see onPullDistance.
     */
    private static final float PULL_OFFSET_RATIO = .3f;

    private RecyclerView recyclerView;

    /**
     * Both are assigned in onCreateView, refreshView through createHeaderView, and loadPage's
     * callbacks use them to stop the spinner and reset the header.
     */
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView refreshView;

    public VideoListAdapter adapter;
    /**
     * Request path for getMoreList. setPath may store it before or after the view exists.
     */
    private String path;

    /** The row's more button (app.download.ui.MoreItemClickListener). */
    public static void showMorePopupFor(YouMoreListFragment fragment, View anchor, YouMoreListItemBean bean) {
        fragment.showPopup(anchor, bean);
    }

    /**
     * Builds and shows the action popup for one row. It dims the whole activity window to 40%
     * alpha while open, and the dismiss listener restores full alpha. Each action dismisses the
     * popup itself, which also runs that restore.
     */
    private void showPopup(View anchor, final YouMoreListItemBean bean) {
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

        // The divider and the home action are made visible here; the subscription list's popup,
        // built from the same layout, leaves them untouched.
        View lineView = popupView.findViewById(R.id.line2);
        lineView.setVisibility(View.VISIBLE);
        View homeBtn = popupView.findViewById(R.id.action_home);
        homeBtn.setVisibility(View.VISIBLE);
        homeBtn.setOnClickListener((view) -> onHomeClicked(bean, popup, view));
        View collectBtn = popupView.findViewById(R.id.action_collect);
        collectBtn.setOnClickListener(view -> onCollectClicked(bean, popup, view));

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
     * Inflates the pull header and keeps its ShootRefreshView in refreshView. This must happen
     * before any load callback touches refreshView.
     */
    private View createHeaderView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshView = headView.findViewById(R.id.shoot_view);
        return headView;
    }

    private void onChannelClicked(YouMoreListItemBean bean, PopupWindow popup, View view) {
        YouChannelActivity.launch(getActivity(), bean.getChannel_id(), bean.getChannel_name());
        popup.dismiss();
    }

    private void onHomeClicked(YouMoreListItemBean bean, PopupWindow popup, View view) {
        YouHomePageActivity.launch(getActivity(), bean.getUid(), "", bean.getAvatar());
        popup.dismiss();
    }

    /**
     * Sends the row's id, title, length and channel to collectVideo. The popup closes at once
     * without waiting for the result, and a failure is only logged.
     */
    private void onCollectClicked(YouMoreListItemBean bean, PopupWindow popup, View view) {
        VideoApi.collectVideo(getAppContext(), bean.getVideo_id(), bean.getTitle(),
                bean.getLength(), bean.getChannel_id(), bean.getChannel_name(), new ApiCallback<Object>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String errMsg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + errMsg);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        //收藏成功啦~
                        ToastUtils.show("收藏成功");
                    }
                });
        popup.dismiss();
    }

    /**
     * Called by the adapter's load-more listener to fetch the page after those already shown.
     */
    private void loadMore() {
        loadPage(false);
    }


    /**
     * Binds one YouMoreListItemBean per row; the row's more button reaches the enclosing
     * fragment's showPopup.
     */
    public class VideoListAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {
        public final YouMoreListFragment fragment = YouMoreListFragment.this;

        public VideoListAdapter(Context context, List<YouMoreListItemBean> mDatas, int res) {
            super(res, mDatas);
            // Load-more is on with a preload of 6, so the listener set in onCreateView fires once
            // the list scrolls within 6 items of its end.
            setEnableLoadMore(true);
            setPreLoadNumber(6);

        }


        private void showMorePopup(View anchor, final YouMoreListItemBean bean, View popupView) {
            YouMoreListFragment.this.showPopup(anchor, bean);
        }

        @Override
        public void convert(BaseViewHolder holder, YouMoreListItemBean bean) {
            ImageView picImg = holder.getView(R.id.pic);
            TextView durationTv = holder.getView(R.id.length);
            View playlistLayout = holder.getView(R.id.playlist);
            View playlistMoreText = holder.getView(R.id.playlist_more);
            TextView viewCountTv = holder.getView(R.id.view_count);
            TextView titleTv = holder.getView(R.id.title);
            TextView channelTv = holder.getView(R.id.channel);
            TextView publishTv = holder.getView(R.id.publish);
            View moreBtn = holder.getView(R.id.search_more);

            ImageLoader.loadImage(mContext, bean.getPic(), ImageLoader.placeholderFor(mContext, bean.getVideo_id()), picImg);

            titleTv.setText(ImageLoader.formatText(bean.getTitle()));
            // Channel text is written only when a name is present; an empty name leaves the view's
            // current text as it was.
            if (!TextUtils.isEmpty(bean.getChannel_name())) {
                channelTv.setText(ImageLoader.formatText(bean.getChannel_name()));
            }

            // The listener is set again on every bind and captures this bean, so a recycled row
            // opens the popup for the item it now shows.
            moreBtn.setOnClickListener(view -> showMorePopup(moreBtn, bean, view));

            // Every row is bound as a single video, with the duration shown and the playlist block
            // hidden.
            durationTv.setVisibility(View.VISIBLE);
            playlistLayout.setVisibility(View.GONE);
            durationTv.setText(bean.getLength());
            publishTv.setText(bean.getTime());
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Asks for page 1 on refresh, or for the page after those loaded. It does nothing until
     * onCreateView has built the adapter, and that is how a setPath call made early is put off.
     */
    public void loadPage(boolean isRefresh) {
        if (adapter == null) {
            return;
        }

        // Resets the load-more footer before a refresh so an earlier end or failure state does not
        // carry over.
        if (isRefresh) {
            adapter.loadMoreComplete();
        }
        // The offset is a 1-based page number as a string. For a load-more it is one more than the
        // page count AppState derives from the current rows.
        String offset = isRefresh ? "1" : "" + (AppState.calculatePageCount(adapter.getData()) + 1);
        VideoApi.getMoreList(getAppContext(), path, offset, "30",
                new ApiCallback<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String errMsg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + errMsg);
                        // The spinner stop and header reset run 500 ms later on refreshView.
                        // loadMoreFail marks the footer failed for both refresh and load-more.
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
                    public void onSuccess(BaseListBean<YouMoreListItemBean> list) {
                        // A refresh replaces the rows through replaceData; a later page is added through addData.
                        if (isRefresh) {
                            adapter.replaceData(list.getList());
                            refreshView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false); //该方法通知SwipeRefreshLayout，我们已经完全执行完毕
                                    refreshView.reset();  //让HeaderView自己复原
                                }
                            }, 500);
                        } else if (adapter.getItemCount() >= 30) {
                            adapter.addData(list.getList());
                        }
                        // 刷新情况判断有几页
                        if (list.getList().size() == 30) {
                            // A full page of exactly 30 counts as "more may follow"; a shorter
                            // page, including an empty one, takes the loadMoreEnd(false) branch.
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
        // Starts with no data; rows arrive only through replaceData and addData in loadPage.
        adapter = new VideoListAdapter(getContext(), null, R.layout.you_search_result_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Passing recyclerView ties load-more to this list's scrolling.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                YouMoreListFragment.this.loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                YouMoreListItemBean bean = YouMoreListFragment.this.adapter.getItem(position);
                // A row counts as a favourite only when is_fav equals "1". Calling equals on the
                // literal keeps a null flag false.
                LongVideoPlayerActivity.launchWithDetails(getActivity(), bean.getVideo_id(), 22, "1".equals(bean.getIs_fav()), bean.getTitle(),
                        bean.getLength(), -1, bean.getChannel_id(), bean.getChannel_name());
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
                // Maps the pull to animation progress: 0 at 30% of the header height and 1 at full
                // height. With a 100 px header, a pull of 65 px gives fraction 0.65 and percent
                // (0.65-0.3)/0.7 = 0.5; shorter pulls give negative values and longer ones exceed
                // 1.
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

    /**
     * Stores the path. It refreshes at once if the view already exists; otherwise onViewCreated
     * loads it later.
     */
    public void setPath(String path) {
        this.path = path;
        if (adapter != null) {
            loadPage(true);
        }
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
        // Covers a setPath call made before the view existed. A null or empty path loads nothing.
        if (!TextUtils.isEmpty(path)) {
            loadPage(true);
        }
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

        // resultCode is read as bit flags. The 1 bit redraws all rows, and the 2 bit forwards the
        // result to the host activity, which the cast requires to be MainActivity. A code of 3
        // does both, and 0 does neither.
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
