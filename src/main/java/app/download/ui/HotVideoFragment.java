/*
 * Shows one video category as a two-column grid that pages through the server 30 items at a time,
 * with the category chosen by the subclass through getTypeId and getTypeName. The initial load in
 * onViewCreated and each load-more request ask for the page after AppState's stored count, while a
 * pull-down refresh asks for page 1. All of these paths go through loadList, whose callback fills
 * the adapter and settles both the refresh header and the load-more footer. Row taps look up the
 * video in the AppState list for the same type id and open the player.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.anim.AdapterAnimation;

import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import java.util.List;

public abstract class HotVideoFragment extends BaseFragment {
    private static final int REFRESH_FLAG = 1;

    public DownloadListAdapter adapter;
    private RecyclerView hotGridView;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootView;
    private static final float PULL_RATIO = 0.3f;

    /**
     * Inflated without a parent because the refresh layout adopts it as its header; the shoot view
     * is kept so the refresh and load callbacks can animate and reset it.
     */
    private View createRefreshHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);

        shootView = header.findViewById(R.id.shoot_view);

        return header;
    }
    /**
     * Loads the page after the stored page count, not page 1; it serves both the first load and
     * load-more.
     */
    private void reload() {
        loadList(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);

        hotGridView = view.findViewById(R.id.hot_grid_view);
        hotGridView.setLayoutManager(new MyGridLayoutManager(getContext(), 2));

        // Rows start from the AppState list kept for this type id, and the click handler below
        // indexes that same list by adapter position, so the two must stay in the same order.
        adapter = new DownloadListAdapter(getContext(), AppState.getVideoList(getTypeId()), R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                HotVideoFragment.reloadFrom(HotVideoFragment.this);
            }
        }, hotGridView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<YouListItemBean> videos = AppState.getVideoList(getTypeId());
                YouListItemBean item = videos.get(position);

                // The favourite flag is true only when is_fav equals the string "1"; any other
                // value, null included, gives false.
                LongVideoPlayerActivity.launchWithDetails(getActivity(), item.getVideo_id(), 22,
                        "1".equals(item.getIs_fav()),
                        item.getTitle(), item.getLength(), getTypeId(), item.getChannel_id(), item.getChannel_name());
            }
        });

        hotGridView.setAdapter(adapter);

        //下拉刷新
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootView.refreshing();
                loadList(true);
            }

            @Override
            public void onPullDistance(int currentDy) {
                final float moveHeight = currentDy;
                final float pullRefreshHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                // Progress counts from PULL_RATIO of the header height: with a 100 px header, a 30
                // px pull gives 0, 65 px gives (0.65-0.3)/0.7 = 0.5 and 100 px gives 1; shorter
                // pulls go negative and are passed on as they are.
                float fraction = (moveHeight / pullRefreshHeight - PULL_RATIO) / (1 - PULL_RATIO);
                shootView.pullProgress(0, fraction);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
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

        // The first load runs only once the view exists, because loadList returns early while the
        // adapter is still null.
        reload();
    }

    @Override
    public void scrollToTop() {
        if (hotGridView == null) return;
        hotGridView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the rows and bit 2 hands the result to
        // the host, so 3 does both and 0 does neither; the host must be a MainActivity or the cast
        // throws.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadList(final boolean isRefresh) {
        if (adapter == null) return;
        if (isRefresh) {
            // A refresh first resets the load-more footer, so a failed or ended state left from
            // the old list does not block paging on the new one.
            adapter.loadMoreComplete();
        }

        // Page numbers are sent as strings: a refresh asks for "1", otherwise the page after
        // AppState's count for this type, so a count of 2 requests "3".
        String page = isRefresh ?  "1" : ""+(AppState.getPageCount(getTypeId()) + 1);

        VideoApi.fetchVideoList(getAppContext(), getTypeName(), page, "30", new ApiCallback<BaseListBean<YouListItemBean>>(getAppContext()) {

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // After 500 ms the spinner is hidden and the shoot view reset, whether the failed
                // request was a refresh or a next page.
                shootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouListItemBean> baseListBean) {
                if (isRefresh) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();

                    adapter.getData().addAll(baseListBean.getList());
                    adapter.notifyDataSetChanged();
                    shootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(baseListBean.getList());
                }

                // A full page of 30 means more may follow, so load-more stays on; a shorter page
                // ends paging. For example, 12 items stop it, while a last page of exactly 30
                // costs one more request that comes back short.
                if (baseListBean.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    public abstract int getTypeId();
    public abstract String getTypeName();

    public static void reloadFrom(HotVideoFragment fragment) {
        fragment.reload();
    }
}
