/*
 * Shows a list of videos fetched by uid in pages of 30, with pull-to-refresh, endless load-more
 * and a popup of per-row actions. setUid or onViewCreated starts the first load through
 * loadNextPage. The adapter's load-more callback fetches later pages, and a pull calls
 * loadPage(true) to replace the whole list. The items list is handed to the adapter as its data,
 * so getPageCount, item clicks and the adapter all read the one list that loadPage's callbacks
 * clear, fill or append to. Row taps open the player, and the adapter's more handlers open
 * showMorePopup, whose actions depend on whether uid matches AppState's uid.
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
import app.base.AppState;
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
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;
import com.sd.huolient.longvideo.YouChannelActivity;
import com.sd.huolient.longvideo.YouHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreListFragment extends BaseFragment {

    /**
     * Passed to every list request and compared with AppState's uid to choose the popup's actions;
     * it stays null until setUid runs.
     */
    private String uid;

    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootRefreshView;

    /**
     * Fraction of the header height the pull must pass before the shoot animation starts moving;
     * see onPullDistance.
     */
    private static final float PULL_THRESHOLD = 0.3f;

    /**
     * The same list object the adapter is given as its data in onCreateView, so its size tracks
     * exactly what has been loaded.
     */
    private List<YouMoreListItemBean> items = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Null until onCreateView runs; loadPage and setUid take that null as the sign that no view
     * exists yet.
     */
    public MoreListAdapter adapter;

    /**
     * Non-refresh load: with an empty list getPageCount is 0, so this asks for page 1 and appends
     * to nothing, which is how the first load of the list happens.
     */
    private void loadNextPage() {
        loadPage(false);
    }

    /**
     * Builds a fresh popup over the given row on each call and dims the activity window to 40%
     * while it shows. Each action launches a screen or posts a request and then dismisses the
     * popup, which lets the dismiss listener undo the dimming.
     */
    private void showMorePopup(View view, YouMoreListItemBean videoItem) {

        PopupWindow popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // dismiss it, and either path fires the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        View rootView =
                LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);
        popupWindow.setContentView(rootView);

        rootView.findViewById(R.id.action_channel).setOnClickListener(view1 -> openChannel(videoItem, popupWindow, view1));

        // uid must be non-null here because equals is called on it; a match leaves collect without
        // a listener and hides it.
        if(uid.equals(AppState.getUid(getAppContext()))) {
            //mine, hide "collect" and its line
            rootView.findViewById(R.id.action_collect).setVisibility(View.GONE);
            rootView.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            //not mine, enable "collect" and show the home action
            rootView.findViewById(R.id.action_collect).setOnClickListener(view1 -> collectVideo(videoItem, popupWindow, view1));
            rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_home).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_home).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_home).setOnClickListener(view1 -> openHomePage(videoItem, popupWindow, view1));
        }

        // Shifts the popup 160dp to the left of the anchor and up by the anchor's height, so it
        // covers the row instead of dropping below it.
        popupWindow.showAsDropDown(view, - DensityUtils.dp2px(getAppContext(), 160), -view.getHeight());
        // Registered after show; restoring alpha 1 here covers every way the popup closes, so the
        // window is never left dim.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

    }

    private View createHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = header.findViewById(R.id.shoot_view);
        return header;
    }

    /**
     * Pages already held, rounding a partial page up: 60 items give 2, 61 give 3, and 0 gives 0.
     */
    private int getPageCount() {
        return items.size() % 30 == 0 ? items.size() / 30 : items.size() / 30 + 1;
    }

    private void openChannel(YouMoreListItemBean videoItem, PopupWindow popupWindow, View view1) {
        YouChannelActivity.launch(getActivity(), videoItem.getChannel_id(), videoItem.getChannel_name());
        popupWindow.dismiss();
    }

    /**
     * The popup is dismissed at once without waiting for the request; success only shows a toast
     * and failure is only logged.
     */
    private void collectVideo(YouMoreListItemBean videoItem, PopupWindow popupWindow, View view1) {
        VideoApi.collectVideo(getAppContext(), videoItem.getId(),
                videoItem.getTitle(), videoItem.getLength(), videoItem.getChannel_id(), videoItem.getChannel_name(),
                new ApiCallback<Object>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);

                    }

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show("收藏成功");
                    }
                });
        popupWindow.dismiss();
    }

    private void openHomePage(YouMoreListItemBean videoItem, PopupWindow popupWindow, View view1) {
        YouHomePageActivity.launch(getActivity(), videoItem.getUid(), "", videoItem.getAvatar());
        popupWindow.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);


        recyclerView = rootView.findViewById(R.id.hot_grid_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives items itself, so clearing, filling or appending through getData()
        // changes items too.
        adapter = new MoreListAdapter(getContext(), items, R.layout.you_search_result_item);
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
                // Reads from items, which is the adapter's own list, so the position maps straight
                // to the tapped row; is_fav "1" becomes true and any other value, null included,
                // becomes false.
                YouMoreListItemBean video = items.get(position);
                LongVideoPlayerActivity.launchWithDetails(getActivity(), video.getVideo_id(), 22, "1".equals(video.getIs_fav()), video.getTitle(), video.getLength(), -1, video.getChannel_id(), video.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        // createHeaderView also assigns shootRefreshView, which the refresh callbacks and
        // loadPage's answers use, so it must run before any load can complete.
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // Starts the refreshing animation, then reloads page 1 so the answer replaces the
                // list.
                shootRefreshView.refreshing();

                loadPage(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps the pull to a 0..1 progress past the threshold: with a 100px header, 30px
                // gives 0, 65px gives (0.65 - 0.3) / 0.7 = 0.5 and 100px gives 1, while shorter
                // pulls give negative values.
                float realRatio = ((float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_THRESHOLD) / (1f - PULL_THRESHOLD);
                shootRefreshView.pullProgress(0, realRatio);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * With first set it requests page 1 and replaces the list; otherwise it requests the page
     * after those held and appends. The page size of 30 is fixed and also decides whether more
     * pages may exist.
     */
    public void loadPage(boolean first) {
        // Nothing loads before the view and adapter exist; onViewCreated or setUid starts it later.
        if(adapter == null) {
            return;
        }

        if (first) {
            // Resets the load-more state before a refresh, so a footer left loading or failed does
            // not persist over the new list.
            adapter.loadMoreComplete();
        }

        // Evaluated left to right, 1 + getPageCount() is added as ints before the string is
        // appended: 60 held items give "3", not "12".
        String page = first ? "1" : 1 + getPageCount() + "";
        VideoApi.getMoreList(getAppContext(), uid, page, 30 + "", new ApiCallback<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);

                // Hides the header and resets the animation 500ms later, the same as on success,
                // so a failed pull still ends.
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                // Puts the footer into its failed state, from which the adapter can request the
                // page again.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouMoreListItemBean> result) {

                if (first) {
                    // Clearing and notifying before adding makes a refresh replace the old rows
                    // rather than append to them.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);

                } else {
                    // addData appends to the shared list and notifies only the inserted range.
                    adapter.addData(result.getList());
                }

                // Exactly 30 rows means another page may follow; fewer means the end, and false
                // keeps the end footer visible. A last page of exactly 30 leads to one more
                // request, and that request returns fewer rows.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }

            }


        });
    }

    public void setUid(String uid) {
        this.uid = uid;
        // Loads at once if the view exists; otherwise onViewCreated loads once the view is created, provided
        // uid is non-empty.
        if (adapter != null) {
            loadNextPage();
        }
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
        if (!TextUtils.isEmpty(uid)) {
            loadNextPage();
        }
    }

    @Override
    public void scrollToTop() {
        // Does nothing until onCreateView has set recyclerView.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the rows and bit 2 forwards the result to
        // MainActivity, so a code of 3 does both.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }

        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row adapter over the fragment's items; both more handlers route back to the fragment's
     * showMorePopup.
     */
    public class MoreListAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {

        public MoreListAdapter(Context context, List<YouMoreListItemBean> mDatas,
                               int layoutResId) {
            super(layoutResId, mDatas);

            setEnableLoadMore(true);
            // Load-more fires once the user scrolls within 6 rows of the end, not only at the last
            // row.
            setPreLoadNumber(6);
        }

        private void onItemMoreClicked(View view, YouMoreListItemBean videoItem, View button) {
            showMorePopup(view, videoItem);
        }

        @Override
        public void convert(final BaseViewHolder helper, YouMoreListItemBean item) {

            ImageView picView = helper.getView(R.id.pic);
            TextView lengthView = helper.getView(R.id.length);
            View playListView = helper.getView(R.id.playlist);
            View playListMoreView = helper.getView(R.id.playlist_more);
            TextView viewCount = helper.getView(R.id.view_count);
            TextView titleView = helper.getView(R.id.title);
            TextView channelView = helper.getView(R.id.channel);
            TextView publishView = helper.getView(R.id.publish);
            View searchMore = helper.getView(R.id.search_more);

            // The placeholder image is chosen from the video id, so each video keeps the same
            // placeholder.
            ImageLoader.loadImage(mContext,item.getPic(), ImageLoader.placeholderFor(mContext, item.getVideo_id()), picView);
            titleView.setText(ImageLoader.formatText(item.getTitle()));
            // Cleared first because rows are recycled: an item with no channel name would
            // otherwise show the previous item's name.
            channelView.setText("");
            if(!TextUtils.isEmpty(item.getChannel_name())) {
                channelView.setText(ImageLoader.formatText(item.getChannel_name()));
            }

            // A new listener is bound on each pass so it holds this row's current item, not one
            // the recycled view showed earlier.
            searchMore.setOnClickListener(new MoreItemClickListener2(this, searchMore, item));

            // These rows always show the length and hide the playlist marker, and every field is
            // set again on each bind.
            lengthView.setVisibility(View.VISIBLE);
            playListView.setVisibility(View.GONE);
            lengthView.setText(item.getLength());
            publishView.setText(item.getTime());

        }

        public void onMoreClicked(View view, YouMoreListItemBean videoItem, View button) {

            showMorePopup(view, videoItem);
        }

    }
}
