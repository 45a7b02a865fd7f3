/*
 * Shows a two-column grid of video items that pages in from a list endpoint chosen by the subclass
 * through getApiPath, with pull-to-refresh and load-more. onCreateView builds the grid, calls
 * initAdapter before attaching the adapter, and wires the refresh layout, whose listener animates
 * the shoot header and calls loadData(true); onViewCreated then asks for the first page. loadData
 * passes the id of the last loaded item as the cursor for a page of 30, then either replaces or
 * appends the items and ends load-more when a page comes back short. The adapter, refresh layout
 * and header view are public fields that subclasses reuse, and subclasses may override loadData
 * and initAdapter.
 */
package app.feed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.anim.AdapterAnimation;
import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.IndexVideoListItemBean;
import com.sd.huolient.indexvideo.IndexVideoPlayerActivity;

public abstract class AbstractListFragment extends BaseFragment {

    /**
     * Fraction of the header height that must be pulled before the header's progress moves off
     * zero; onPullDistance maps the remaining part of the pull onto 0 to 1.
     */
    private static final float PULL_HEADER_RATIO = 0.3f;
    public RecyclerView recyclerView;
    /**
     * Declared as a raw BaseQuickAdapter, but loadData and the item click listener cast it to
     * IndexVideoAdapter, so a subclass that builds another adapter type in initAdapter also has to
     * override loadData, as YouMoreListFragment2 does.
     */
    public BaseQuickAdapter adapter;
    public SuperSwipeRefreshLayout refreshLayout;
    /**
     * Assigned by createHeaderView during onCreateView; the refresh listener and every load
     * callback use it without a null check.
     */
    public ShootRefreshView headerView;

    /**
     * Inflates the header with no parent and, as a side effect, stores its shoot view in
     * headerView.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        headerView = view.findViewById(R.id.shoot_view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(), 2));
        // recyclerView is assigned just above because initAdapter hands it to
        // setOnLoadMoreListener; calling initAdapter first would register a null view.
        initAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The header stays in its refreshing state until a loadData callback posts the
                // stop-and-reset step 500 ms later, on success or failure.
                headerView.refreshing();
                loadData(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Example: with a 100 px header height, a 65 px pull gives offset 0.65 and percent
                // (0.65 - 0.3) / 0.7 = 0.5; a 20 px pull gives a negative percent, which is passed
                // on as is.
                final float offset = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);

                // progress only starts once the header is pulled past the ratio
                float percent = (offset - PULL_HEADER_RATIO) / (1.f - PULL_HEADER_RATIO);
                headerView.pullProgress(0, percent);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

        });
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is still empty at this point, so loadData sends a null lastId and gets the
        // first page.
        loadNextPage();
    }

    @Override
    public void scrollToTop() {
        // Guards against calls before onCreateView has created the grid.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    public void loadNextPage() {
        loadData(false);
    }

    public abstract String getApiPath();

    public void loadData(final boolean isRefresh) {
        // Before onCreateView has run there is no adapter, and the call does nothing.
        if (adapter == null) return;
        if (isRefresh) {
            // A refresh first marks any pending load-more as finished, so the footer does not stay
            // in its loading state while the list is replaced.
            adapter.loadMoreComplete();
        }
        // lastId stays null for a refresh or an empty list; otherwise it is the id of the last
        // item, for example the item at index 29 when 30 items are loaded.
        String lastId = null;
        if (!isRefresh) {
            if (adapter.getData() != null && adapter.getData().size() > 0) {
                lastId = ((IndexVideoAdapter) adapter).getItem((adapter.getData().size() - 1)).getId();
            }
        }
        // The page size is sent as the string "30", and the same number decides at the end of
        // onSuccess whether more pages are expected.
        VideoApi.getIndexVideoList(getAppContext(), getApiPath() , lastId, "30", new ApiCallback<BaseListBean<IndexVideoListItemBean>>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The 500 ms delay also runs when a paging request fails, where it stops a refresh
                // indicator that is not showing.
                headerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        headerView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<IndexVideoListItemBean> result) {
                // On refresh the contents are replaced inside the same list object returned by getData()
                // instead of being appended.
                if (isRefresh) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    headerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            headerView.reset();
                        }
                    }, 500);
                } else {
                    // A paging load appends the new items after the existing ones.
                    adapter.addData(result.getList());
                }
                // Only a full page of exactly 30 keeps load-more open. A page of 12 ends it, and a
                // last page that happens to hold exactly 30 items leads to one more request, which
                // comes back short and ends it.
                if(result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    public void initAdapter() {
        // The initial list is null, so the adapter starts with no items until the first loadData
        // callback fills it.
        adapter = new IndexVideoAdapter(getContext(), null, R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());
        // The adapter calls this when the user scrolls near the end of the list, which then
        // requests the next page through loadNextPage.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the clicked item through the fragment's adapter field and passes its id,
                // src and pic to the player activity.
                IndexVideoPlayerActivity.launch(getActivity(), ((IndexVideoAdapter)AbstractListFragment.this.adapter).getItem(position).getId()
                        , ((IndexVideoAdapter)AbstractListFragment.this.adapter).getItem(position).getSrc()
                        , ((IndexVideoAdapter)AbstractListFragment.this.adapter).getItem(position).getPic());
            }
        });

    }
}
