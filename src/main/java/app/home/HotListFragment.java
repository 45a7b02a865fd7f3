/*
 * Abstract grid of videos that subclasses tie to one server category and one AppState list via
 * getCategory and getSourceType. The adapter shows AppState's list for that source, and the page
 * to request next is derived from how many items that list holds. Data reaches the grid through
 * loadVideos, which runs on view creation and on scroll-to-end to append a page, and on
 * pull-to-refresh to replace everything with page 1. A refresh header with a shooting animation
 * tracks pull distance and is reset after each refresh result.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.widget.GridSpacingItemDecoration;
import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.playerui.TikTokActivity;

public  abstract class HotListFragment extends BaseFragment {

    /**
     * Bit flag tested in onActivityResult; bit value 2 is tested separately and forwarded to the
     * host activity.
     */
    private static final int REFRESH_RESULT = 0b01;
    private RecyclerView recyclerView;
    /**
     * Fraction of the header height a pull must pass before the header animation starts to show
     * progress.
     */
    private static final float PULL_OFFSET = 0.3f;
    public HotVideoAdapter adapter;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;

    /**
     * Category string sent to VideoApi.getPagedList for every page request.
     */
    public abstract String getCategory();

    /**
     * AppState source key; it picks both the list shown and the page count used to choose the next
     * page.
     */
    public abstract int getSourceType();

    /**
     * Also stores the animated view, which the refresh callbacks and load results drive later.
     */
    private View createRefreshHeader(){
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = root.findViewById(R.id.shoot_view);
        return root;
    }

    /**
     * A non-refresh load, so the next page is computed from the items already held.
     */
    private void loadMore() {
        loadVideos(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = root.findViewById(R.id.hot_grid_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dp2px(getContext(), 2.0F)));
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(),3));
        // The adapter is given AppState's list for this source, so items it adds are visible to
        // other screens, and the page count follows them.
        this.adapter = new HotVideoAdapter(getContext(), AppState.getVideoList(getSourceType()), R.layout.hot_grid_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Fires when the grid scrolls to its end, appending the next page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                HotListFragment.this.loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is passed along with the source key so the player opens at the
                // tapped item of the same list.
                TikTokActivity.launch(HotListFragment.this, 1, getSourceType(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
        // The header must be installed before the pull callbacks below run, because they use
        // shootRefreshView.
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                loadVideos(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Normalizes the pull distance to the header height and rescales it so the first
                // 30% gives no progress: with a 100px header, 30px gives 0, 65px gives 0.5 and
                // 100px gives 1. Pulls shorter than 30% yield negative values.
                float offset = distance/(float)getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);

                offset = (offset - PULL_OFFSET)/(1-PULL_OFFSET);
                shootRefreshView.pullProgress(0,offset);
            }
        });
        return root;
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
        // The first load runs as soon as the view exists; with an empty shared list it asks for
        // page 1, otherwise for the page after the items already held.
        loadMore();
    }

    @Override
    public void scrollToTop() {
        // Called by HomeFragment before this fragment's view may exist, hence the null check.
        if (this.recyclerView == null) {
            return;
        }
        this.recyclerView.scrollToPosition(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: for example, 3 triggers both the grid redraw and the
        // forward to MainActivity.
        if ((resultCode & REFRESH_RESULT) == REFRESH_RESULT) {
            adapter.notifyDataSetChanged();
        }

        // This forward casts the host to MainActivity, so it expects that host.
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadVideos(final boolean refresh) {
        // Before onCreateView there is no adapter and nothing to load into, so the call is
        // dropped.
        if (adapter == null) {
            return;
        }
        if (refresh) {
            // Clears any pending load-more state so the list's end state starts fresh after the
            // refresh.
            adapter.loadMoreComplete();
        }
        // A refresh always asks for page 1; otherwise the next page follows the held items, e.g.
        // 60 held items give 2 pages, so page 3 is requested.
        int nextPage = refresh ? 1 : AppState.getPageCount(getSourceType())+1;
        VideoApi.getPagedList(getAppContext(), getCategory(), nextPage + "", AppState.PAGE_SIZE + "", new ApiCallback<BaseListBean<HotVideoListItemBean>>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The header is reset half a second later, whether a refresh or a load-more
                // failed.
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                },500);
                // Puts the list's end in its failed state; the refresh header is handled
                // separately above.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> result) {
                if (refresh) {
                    // Clear and refill replace the shared list's contents with page 1, so page
                    // counting restarts from this result.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    },500);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 implies more may follow; any shorter page, including an empty
                // one, ends loading and shows the end view.
                if (result.getList().size() == AppState.PAGE_SIZE) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }
}
