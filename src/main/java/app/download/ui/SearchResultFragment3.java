package app.download.ui;

import a.b.o0;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.animation.AdapterAnimation;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import c.f.a.d_2;
import c.g.a.b.a.c_2;
import c.g.a.b.a.e_2;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import common.util.LogUtils;

import java.util.List;

/**
 * Shows search results for one keyword and source. A fresh search replaces the list, and later
 * pages are appended using the paging parameters the server returned.
 */
public class SearchResultFragment3 extends BaseFragment {

    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootRefreshView;

    private String keyword;
    private String searchSource;

    /**
     * Fraction of the header height the user must pull before the refresh animation starts to
     * advance.
     */
    private static final float PULL_THRESHOLD = 0.3f;

    private List<YouSearchListItemBean> items;

    private RecyclerView recyclerView;
    public SearchResultAdapter adapter;

    /**
     * Null until the first search succeeds. Each successful response overwrites it with the
     * server's paging parameters.
     */
    private YouPageParamsBean pageParams = null;

    private View createHeaderView() {
        View header = LayoutInflater.from(i()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) header.findViewById(R.id.shoot_view);
        return header;
    }

    @Override
    public void A0(Menu menu, MenuInflater menuInflater) {

        super.A0(menu, menuInflater);
    }

    @o0
    @Override
    public View B0(@a.b.m0 LayoutInflater inflater, @o0 ViewGroup container,
                   @o0 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);


        recyclerView = rootView.findViewById(R.id.hot_grid_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(q());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(q(), items, R.layout.you_search_result_item);
        adapter.p1(new AdapterAnimation());
        adapter.u1(new c_2.m() {
            @Override
            public void a() {
                loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new c_2.k_2() {
            @Override
            public void a(c_2 adapter, View view, int position) {
                YouSearchListItemBean video = SearchResultFragment3.this.adapter.b0(position);
                LongVideoPlayerActivity.launchWithDetails(i(), video.getId(), 22, false, video.getTitle(), video.getLength(), -1, video.getChannel_id(), video.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                shootRefreshView.startRefresh();

                loadSearchResults();
            }

            @Override
            public void onPullDistance(int progress) {
                // Maps pull distance to progress that starts at PULL_THRESHOLD. With a 100px
                // header, a 30px pull gives 0, 65px gives (0.65 - 0.3) / 0.7 = 0.5, and 100px
                // gives 1. Shorter pulls give negative values and longer ones exceed 1.
                float realRatio = ((float) progress / J().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_THRESHOLD) / (1f - PULL_THRESHOLD);
                shootRefreshView.setPullProgress(0, realRatio);
            }

            @Override
            public void onPullEnable(boolean reverse) {
            }
        });

        // Searches here only when setSearchParams ran before the view existed. If it runs later,
        // it searches itself because the adapter is then set, so either order triggers one search.
        if (keyword != null) {
            loadSearchResults();
        }

        return rootView;
    }

    @Override
    public void C0() {

        super.C0();
    }

    @Override
    public boolean L0(MenuItem item) {
        return super.L0(item);
    }

    @Override
    public void N0() {

        super.N0();
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void W0(@a.b.m0 View view, @o0 Bundle savedInstanceState) {
        super.W0(view, savedInstanceState);
    }

    @Override
    public void scrollToTop() {
        // Can be called before the view is created.
        if (recyclerView == null) {
            return;
        }
        recyclerView.I1(0);
    }

    @Override
    public void s0(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit value 1 redraws the list and bit value 2 forwards
        // the result. Both may be set at once, e.g. 3.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }

        // The cast throws if that object is not a MainActivity.
        if ((resultCode & 2) == 2) {
            ((MainActivity) i()).onActivityResult(requestCode, resultCode, data);
        }

        super.s0(requestCode, resultCode, data);
    }

    public void setSearchParams(String keyword, String searchSource) {
        this.keyword = keyword;
        this.searchSource = searchSource;
        // Before the view exists only the fields are stored; the view creation path starts the
        // search.
        if (adapter != null) {
            loadSearchResults();
        }
    }

    public void loadSearchResults() {
        VideoApi.search(getAppContext(), keyword, searchSource, new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                LogUtils.logError("onError: e:", e, " msg:", msg, "mamz");

                // Both outcomes end the pull-to-refresh state half a second later on the header
                // view's queue, so the animation stops even when the request fails.
                LogUtils.checkNotNull(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                adapter.F0();
            }

            @Override
            public void onSuccess(YouListBean stringBaseApiRes) {

                pageParams = stringBaseApiRes.getParams();

                // A new search replaces the previous results rather than adding to them.
                adapter.N().clear();
                adapter.notifyDataSetChanged();
                adapter.N().addAll(stringBaseApiRes.getVideo_list());
                adapter.notifyDataSetChanged();
                LogUtils.checkNotNull(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // Only the exact string "0" takes the first branch; any other value, such as "1",
                // takes the second.
                if (stringBaseApiRes.getIs_end().equals("0")) {
                    adapter.C0();
                } else {
                    adapter.E0(false);
                }

            }


        });
    }

    /**
     * Requests the page after the last one loaded. Keyword and source are written into the
     * server's paging parameters so the follow-up request matches the current search.
     */
    public void loadMore() {
        //load next
        pageParams.setWords(keyword);
        pageParams.setSp(searchSource);
        VideoApi.searchMore(getAppContext(), pageParams, new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                LogUtils.logError("onError: e:", e, " msg:", msg, "mamz");

                LogUtils.checkNotNull(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                adapter.F0();
            }

            @Override
            public void onSuccess(YouListBean stringBaseApiRes) {

                // Kept for the next page request.
                pageParams = stringBaseApiRes.getParams();

                // Appends to the existing rows instead of replacing them.
                adapter.k(stringBaseApiRes.getVideo_list());
                LogUtils.checkNotNull(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                if (stringBaseApiRes.getIs_end().equals("0")) {
                    adapter.C0();
                } else {
                    adapter.E0(false);
                }

            }


        });
    }


    public class SearchResultAdapter extends c_2<YouSearchListItemBean, e_2> {

        public SearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas,
                                   int layoutResId) {
            super(layoutResId, mDatas);

            d1(true);
            v1(6);
        }

        private void onMoreClicked(TextView titleView, View searchMore) {

            showPopupMenu(titleView);
        }

        /**
         * Rows are reused, so each branch sets the visibility of both the length view and the
         * playlist view. An empty play_list_id means a single video, anything else a playlist.
         */
        @Override
        public void A(final e_2 holder, YouSearchListItemBean item) {

            ImageView picView = holder.k(R.id.pic);
            TextView lengthView = holder.k(R.id.length);
            View playListView = holder.k(R.id.playlist);
            View playListMoreView = holder.k(R.id.playlist_more);
            TextView viewCount = holder.k(R.id.view_count);
            TextView titleView = holder.k(R.id.title);
            TextView channelView = holder.k(R.id.channel);
            TextView publishView = holder.k(R.id.publish);
            View searchMore = holder.k(R.id.search_more);
            d_2.D(SearchResultFragment3.this.getAppContext()).v(item.getPic()).v1(picView);
            titleView.setText(ImageLoader.formatText(item.getTitle()));
            channelView.setText(ImageLoader.formatText(item.getChannel_name()));

            // The popup is anchored at the title, not at the tapped button.
            searchMore.setOnClickListener(view -> {
                showPopupMenu(titleView);
            });

            if(TextUtils.isEmpty(item.getPlay_list_id())) {
                //video
                lengthView.setVisibility(View.VISIBLE);
                playListView.setVisibility(View.GONE);
                lengthView.setText(item.getLength());
                publishView.setText(item.getPublish()+" . "+item.getView_count());
            } else {
                //play list
                lengthView.setVisibility(View.GONE);
                playListView.setVisibility(View.VISIBLE);

                viewCount.setText(item.getPlay_list_video_count());
                publishView.setText(item.getPlay_list_video_count() + "个视频");

                playListMoreView.setOnClickListener(view -> {
                });
            }
        }

        /**
         * Dims the whole window to 40% opacity while the popup shows and restores full opacity
         * when it is dismissed.
         */
        private void showPopupMenu(View view) {

            PopupWindow popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable with a background, so a tap outside or back closes
            // the popup and fires the dismiss listener.
            popupWindow.setFocusable(true);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

            WindowManager.LayoutParams params = SearchResultFragment3.this.i().getWindow().getAttributes();
            params.alpha = 0.4f;
            SearchResultFragment3.this.i().getWindow().setAttributes(params);

            View rootView =
                    LayoutInflater.from(SearchResultFragment3.this.q()).inflate(R.layout.you_search_popup, null);
            popupWindow.setContentView(rootView);
            // A negative y offset of the anchor's height makes the popup cover the anchor instead
            // of hanging below it.
            popupWindow.showAsDropDown(view, 0, -view.getHeight());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = SearchResultFragment3.this.i().getWindow().getAttributes();
                    params.alpha = 1f;
                    SearchResultFragment3.this.i().getWindow().setAttributes(params);
                }
            });

        }
    }

}
