/*
 * Shows search results for a keyword and source, with pull-to-refresh, endless load-more and a
 * per-row popup. setSearchParams or onCreateView, whichever finds the other already done, calls
 * loadSearchResults, which replaces the rows and stores the server's paging parameters in
 * pageParams. loadMore sends those parameters back with the keyword and source, appends the next
 * page and stores the new parameters, so each page depends on the answer to the one before. The
 * is_end value in each answer decides whether the adapter keeps asking for more.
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
import app.update.ImageLoader;

import com.bumptech.glide.Glide;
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

import java.util.List;

public class SearchResultFragment3 extends BaseFragment {

    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootRefreshView;

    /**
     * Set by setSearchParams; a non-null keyword is what lets onCreateView start a search.
     */
    private String keyword;
    private String searchSource;

    private static final float PULL_THRESHOLD = 0.3f;

    /**
     * Never assigned in this class, so the adapter is built with null, and rows are read through
     * adapter.getItem and getData instead.
     */
    private List<YouSearchListItemBean> items;

    private RecyclerView recyclerView;
    public SearchResultAdapter adapter;

    /**
     * Paging state taken from the last answer; it is null until a search succeeds, and loadMore
     * needs it set.
     */
    private YouPageParamsBean pageParams = null;

    private View createHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = header.findViewById(R.id.shoot_view);
        return header;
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
        adapter = new SearchResultAdapter(getContext(), items, R.layout.you_search_result_item);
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
                // Reads through the adapter, since items is not the adapter's list; the favourite
                // flag is always passed as false here.
                YouSearchListItemBean video = SearchResultFragment3.this.adapter.getItem(position);
                LongVideoPlayerActivity.launchWithDetails(getActivity(), video.getId(), 22, false, video.getTitle(), video.getLength(), -1, video.getChannel_id(), video.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();

                // A pull reruns the first search, replacing all rows and pageParams.
                loadSearchResults();
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps the pull distance to progress past the 0.3 threshold: a pull of half the
                // header height gives (0.5 - 0.3) / 0.7, about 0.29.
                float realRatio = ((float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_THRESHOLD) / (1f - PULL_THRESHOLD);
                shootRefreshView.pullProgress(0, realRatio);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        // A search set before the view existed starts here, now that the adapter exists; if
        // setSearchParams comes later, it starts the search itself.
        if (keyword != null) {
            loadSearchResults();
        }

        return rootView;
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
    }

    @Override
    public void scrollToTop() {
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
     * Stores the query and searches at once only if the view exists; otherwise onCreateView starts
     * the search.
     */
    public void setSearchParams(String keyword, String searchSource) {
        this.keyword = keyword;
        this.searchSource = searchSource;
        if (adapter != null) {
            loadSearchResults();
        }
    }

    /**
     * Fetches the first page and replaces the rows and pageParams whatever was shown before.
     * Because pageParams then becomes a new object, a loadMore still in flight drops its answer.
     */
    public void loadSearchResults() {
        VideoApi.search(getAppContext(), keyword, searchSource, new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);

                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(YouListBean result) {

                // Stored first so that the next loadMore continues from this answer.
                pageParams = result.getParams();

                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                // A null video_list leaves the list empty instead of failing.
                if (result.getVideo_list() != null) adapter.getData().addAll(result.getVideo_list());
                adapter.notifyDataSetChanged();
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // An is_end of "0" means more pages follow; any other value ends load-more with
                // the end footer shown.
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }

            }


        });
    }

    /**
     * Fetches the next page and needs pageParams from an earlier success; the keyword and source
     * are written into that same object before it is sent.
     */
    public void loadMore() {
        //load next
        pageParams.setWords(keyword);
        pageParams.setSp(searchSource);
        // Keeps the object that was sent, so the answer can be matched against pageParams when it
        // arrives.
        final YouPageParamsBean sent = pageParams;
        VideoApi.searchMore(getAppContext(), pageParams, new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);

                // A failure also stops any refresh animation and puts the footer into its failed
                // state.
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(YouListBean result) {
                if (sent != pageParams) return; // a new search has answered since: this page is of the old one

                // The server's new parameters replace the sent ones, so the next loadMore asks for
                // the page after this one.
                pageParams = result.getParams();

                adapter.addData(result.getVideo_list());
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }

            }


        });
    }


    public class SearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {

        public SearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas,
                                   int layoutResId) {
            super(layoutResId, mDatas);

            setEnableLoadMore(true);
            // Load-more fires once the user scrolls within 6 rows of the end.
            setPreLoadNumber(6);
        }

        private void onMoreClicked(TextView titleView, View searchMore) {

            showPopupMenu(titleView);
        }

        @Override
        public void convert(final BaseViewHolder holder, YouSearchListItemBean item) {

            ImageView picView = holder.getView(R.id.pic);
            TextView lengthView = holder.getView(R.id.length);
            View playListView = holder.getView(R.id.playlist);
            View playListMoreView = holder.getView(R.id.playlist_more);
            TextView viewCount = holder.getView(R.id.view_count);
            TextView titleView = holder.getView(R.id.title);
            TextView channelView = holder.getView(R.id.channel);
            TextView publishView = holder.getView(R.id.publish);
            View searchMore = holder.getView(R.id.search_more);
            // Glide is bound to the app context, so the image request is not tied to this
            // fragment's lifecycle.
            Glide.with(SearchResultFragment3.this.getAppContext()).load(item.getPic()).into(picView);
            titleView.setText(ImageLoader.formatText(item.getTitle()));
            // The channel text is set on every bind, so recycled rows never keep an old name.
            channelView.setText(ImageLoader.formatText(item.getChannel_name()));

            // The popup is anchored to the row's title view, not to the tapped button.
            searchMore.setOnClickListener(view -> {
                showPopupMenu(titleView);
            });

            // An empty play_list_id marks a single video and anything else a playlist; both
            // branches set the visibility of the length and playlist views, which recycled rows
            // need.
            if(TextUtils.isEmpty(item.getPlay_list_id())) {
                //video
                lengthView.setVisibility(View.VISIBLE);
                playListView.setVisibility(View.GONE);
                lengthView.setText(item.getLength());
                // The publish text and view count are joined with " . " between them.
                publishView.setText(item.getPublish()+" . "+item.getView_count());
            } else {
                //play list
                lengthView.setVisibility(View.GONE);
                playListView.setVisibility(View.VISIBLE);

                viewCount.setText(item.getPlay_list_video_count());
                // The playlist's video count, followed by the label meaning videos.
                publishView.setText(item.getPlay_list_video_count() + "个视频");

                playListMoreView.setOnClickListener(view -> {
                });
            }
        }

        /**
         * Shows the search popup layout over the anchor, raised by the anchor's height, and dims
         * the window to 40% until the popup is dismissed.
         */
        private void showPopupMenu(View view) {

            PopupWindow popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

            WindowManager.LayoutParams params = SearchResultFragment3.this.getActivity().getWindow().getAttributes();
            params.alpha = 0.4f;
            SearchResultFragment3.this.getActivity().getWindow().setAttributes(params);

            View rootView =
                    LayoutInflater.from(SearchResultFragment3.this.getContext()).inflate(R.layout.you_search_popup, null);
            popupWindow.setContentView(rootView);
            popupWindow.showAsDropDown(view, 0, -view.getHeight());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = SearchResultFragment3.this.getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    SearchResultFragment3.this.getActivity().getWindow().setAttributes(params);
                }
            });

        }
    }

}
