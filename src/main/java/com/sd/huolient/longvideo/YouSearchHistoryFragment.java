/*
 * Shows the user's past search words in a paged list filled from VideoApi.getSearchHistory, 30 per
 * request. Pull-to-refresh asks for page 1 and replaces the list, while the adapter's load-more
 * callback asks for the page after those already held. Tapping a word opens YouSearchActivity with
 * it, so that screen starts on results and back closes it. The ShootRefreshView in the header
 * follows pull distance and is reset 500 ms after a request finishes.
 */
package com.sd.huolient.longvideo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouSearchHistoryItemBean;
import com.sd.huolient.homeui.MainActivity;

import java.util.List;

public class YouSearchHistoryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    public HistoryAdapter historyAdapter;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootView;

    /**
     * Share of the header height that a pull must pass before the shoot animation shows any
     * progress.
     */
    private static final float PULL_OFFSET_RATIO = 0.3F;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new HistoryAdapter(getContext(), null, R.layout.you_search_hint_item);
        historyAdapter.setLoadMoreView(new AdapterAnimation());
        // Bound to recyclerView, which calls loadMore as the list nears its end; the adapter is
        // set to fire six items early.
        historyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(YouSearchHistoryFragment.this);
            }
        }, recyclerView);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The tapped word becomes the launch keyword, so the new screen opens straight on
                // results.
                YouSearchActivity.launch(getActivity(), historyAdapter.getItem(position).getWords());
            }
        });
        recyclerView.setAdapter(historyAdapter);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        // createRefreshHeader also assigns shootView, which the pull listener below depends on.
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // 下拉超过头部高度的 30% 后才开始计算进度
                float offsetProgress = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                // With header height h: a pull of 0.3h gives 0, 0.65h gives 0.5 and h gives 1;
                // shorter pulls give negative values and longer ones exceed 1.
                offsetProgress = (offsetProgress - PULL_OFFSET_RATIO) / (1.0f - PULL_OFFSET_RATIO);
                shootView.pullProgress(0f, offsetProgress);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        return view;
    }

    private View createRefreshHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootView = header.findViewById(R.id.shoot_view);
        return header;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the list, bit 2 forwards the result to
        // the host, and 3 does both; the host must be a MainActivity for the cast.
        if ((resultCode & 1) == 1) {
            historyAdapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            MainActivity main = (MainActivity) getActivity();
            main.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page goes through the non-refresh path, so its number comes from the data
        // currently held.
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        // Called before the view exists, recyclerView is null, so nothing happens.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    public static void loadMore(YouSearchHistoryFragment fragment) {
        fragment.loadNextPage();
    }

    private void loadNextPage() {
        loadPage(false);
    }

    public void loadPage(final boolean refresh) {
        // Null until onCreateView builds the view, so calls made before that are dropped.
        if (historyAdapter == null) {
            return;
        }
        if (refresh) {
            // Puts the load-more footer back to its ready state before the list is reloaded from
            // page 1.
            historyAdapter.loadMoreComplete();
        }
        // 刷新时从第一页开始，否则请求下一页
        String pageNum = refresh ? "1"
                : new StringBuilder("").append(AppState.calculatePageCount(historyAdapter.getData()) + 1).toString();
        // Page size "30" must match the 30 tested in onSuccess, or paging stops early or never
        // ends.
        VideoApi.getSearchHistory(getAppContext(), pageNum, "30",
                new ApiCallback<BaseListBean<YouSearchHistoryItemBean>>(getAppContext()) {
                    @Override
                    public void onError(Throwable throwable, String msg) {
                        Log.e("mamz", "onError: e:" + throwable + " msg:" + msg);
                        // The spinner stops and the animation resets after 500 ms; the load-more
                        // footer is marked failed either way.
                        shootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                shootView.reset();
                            }
                        }, 500);
                        historyAdapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<YouSearchHistoryItemBean> result) {
                        if (refresh) {
                            // The list is emptied and refilled in place, so the adapter keeps its
                            // own data list.
                            historyAdapter.getData().clear();
                            historyAdapter.notifyDataSetChanged();
                            historyAdapter.getData().addAll(result.getList());
                            historyAdapter.notifyDataSetChanged();
                            shootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    shootView.reset();
                                }
                            }, 500);
                        } else {
                            // Appends the page after the rows already shown.
                            historyAdapter.addData(result.getList());
                        }
                        // Page fullness decides the next state. Exactly 30 items means another
                        // page may exist, while fewer, including zero, take the loadMoreEnd(false) branch.
                        if (result.getList().size() == 30) {
                            historyAdapter.loadMoreComplete();
                        } else {
                            historyAdapter.loadMoreEnd(false);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public class HistoryAdapter extends BaseQuickAdapter<YouSearchHistoryItemBean, BaseViewHolder> {

        public HistoryAdapter(Context context, List<YouSearchHistoryItemBean> mDatas, int layoutResId) {
            super(layoutResId, mDatas);
            setEnableLoadMore(true);
            // The next page is requested once scrolling reaches within six items of the end.
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchHistoryItemBean item) {
            ImageView typeImage = helper.getView(R.id.type);
            typeImage.setImageResource(R.mipmap.search_hint_hint);
            TextView wordView = helper.getView(R.id.words);
            wordView.setText(item.getWords());
        }
    }
}
