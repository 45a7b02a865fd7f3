/*
 * Shows live channels in a two-column grid with a banner header, pull-to-refresh and paged
 * load-more. A channel tap opens PlayerActivity in live mode, and a banner tap opens
 * BrowserActivity. Unlike the feed fragment, the banner header is inflated at once in
 * onCreateView; the banner response only fills in its images through refreshBanners. The grid
 * adapter is built on the items field, and pageCount reads that list with PAGE_SIZE to choose the
 * next page.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.listener.OnBannerListener;
import com.bumptech.glide.Glide;
import app.anim.AdapterAnimation;
import app.base.BaseFragment;
import app.update.DensityUtils;
import app.network.ApiCallback;
import app.network.VideoApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.browser.BrowserActivity;
import com.sd.huolient.homeui.MainActivity;
import com.sd.messageui.activity.PlayerActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment {
    private final static float PULL_THRESHOLD = 0.3f;
    /**
     * Sent as the page size, and also the count that marks a page as full in pageCount and in the
     * load callback.
     */
    private static final int PAGE_SIZE = 100;
    private RecyclerView recyclerView;
    private Banner banner;
    private RecyclerView bannerRecyclerView;
    private List<BannerItem> banners;
    private List<BannerItem> pendingBanners;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeader;
    public TvGridAdapter adapter;
    /**
     * The list the grid adapter is built with; pageCount reads its size.
     */
    private List<BannerItem> items = new ArrayList<>();
    private LiveBannerAdapter bannerGridAdapter;

    /**
     * Fills the banner view that initBanners created, so that must run first. The image and title
     * lists keep the order of banners, which the click handler relies on.
     */
    private void refreshBanners() {
        {
            List<String> bannerImgs = new ArrayList<>();
            List<String> bannerTitles = new ArrayList<>();
            for (BannerItem banner : banners) {
                bannerImgs.add(banner.getPic());
                bannerTitles.add(banner.getText());
            }
            banner.setImages(bannerImgs)
                    .setBannerTitles(bannerTitles)
                    .setImageLoader(new BannerImageLoader())
                    .start();
        }
    }

    /**
     * Inflates the header and wires clicks to open BrowserActivity with the banner's URL as data;
     * the images arrive later through refreshBanners.
     */
    private void initBanners() {
        View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.advertisment_banner, null);
        banner = bannerView.findViewById(R.id.banner);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.setData(Uri.parse(banners.get(position).getUrl()));
                startActivity(intent);
            }
        });
        adapter.setHeaderView(bannerView);
    }

    private View createRefreshHeader() {
        View refreshHeaderContainer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeader = refreshHeaderContainer.findViewById(R.id.shoot_view);
        return refreshHeaderContainer;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = root.findViewById(R.id.hot_grid_view);
        // Adds 2 dp of spacing per side, applied by GridSpaceDecoration.
        recyclerView.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(getContext(), 2.0F)));
        // Two spans, which GridSpaceDecoration's odd/even split assumes.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TvGridAdapter(getContext(), items);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                reloadLives(LiveFragment.this);
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("url", LiveFragment.this.adapter.getItem(position).getUrl());
                intent.putExtra("isLive", true);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout = root.findViewById(R.id.swipe_refresh);
        View header = createRefreshHeader();
        refreshLayout.setHeaderView(header);
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHeader.refreshing();
                loadLives(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // progress starts once the pull passes the threshold share of the header height
                float percent = (((float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height)) - PULL_THRESHOLD) / (1 - PULL_THRESHOLD);
                refreshHeader.pullProgress(0, percent);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        loadBanners();
        // refreshBanners, run from the banner callback, needs the banner view that this call sets.
        initBanners();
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
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNextPage();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null)
            return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same bit-flag use as the feed fragment: bit 1 redraws the grid, and bit 2 forwards the
        // result to MainActivity.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // number of pages loaded so far, a partly filled page counting as one
    public int pageCount() {
        // Example: 200 items gives 200 % 100 = 0, so 2 pages. 250 items gives 50, so 2 + 1 = 3.
        if (items.size() % PAGE_SIZE == 0) {
            return items.size() / PAGE_SIZE;
        } else {
            return items.size() / PAGE_SIZE + 1;
        }
    }

    private void loadNextPage() {
        loadLives(false);
    }

    public void loadBanners() {
        VideoApi.getBannerList(getAppContext(), new ApiCallback<BannerList>(getAppContext()) {
            @Override
            public void onSuccess(BannerList data) {
                banners = data.getHuan_deng_list();
                refreshBannerView(LiveFragment.this);
            }

            @Override
            public void onError(Throwable e, String msg) {

            }
        });
    }

    public void loadLives(final boolean reload) {
        String page = "";
        if (reload) {
            page = "1";
        } else {
            // With 200 items held this asks for page "3"; with 250 it asks for "4".
            page = (pageCount() + 1) + "";
        }
        // Before a reload, any end or fail state left by load-more is cleared, so paging can start
        // again after the refresh.
        if (reload)
            adapter.loadMoreComplete();
        VideoApi.getLiveList(getAppContext(), page, PAGE_SIZE + "", new ApiCallback<BaseListBean<BannerItem>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<BannerItem> result) {
                if (reload) {
                    adapter.replaceData(result.getList());
                    refreshHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            refreshHeader.reset();
                        }
                    }, 500L);
                } else {
                    adapter.addData(result.getList());
                }
                if (result.getList().size() == PAGE_SIZE) {
                    adapter.loadMoreComplete();
                } else {
                    // false keeps the end footer visible, unlike the feed fragment, which hides
                    // it.
                    adapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The spinner is stopped after the delay for both reload and load-more failures,
                // and load-more is marked as failed.
                refreshHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshHeader.reset();
                    }
                }, 500L);
                adapter.loadMoreFail();
            }
        });
    }

    public static class GridSpaceDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpaceDecoration(int space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The cell's index past the banner header picks the side: even gets spacing on the right, odd on
            // the left. Two neighbours at 2 dp each leave 4 dp between them, and every cell also
            // gets the spacing below.
            switch ((parent.getChildAdapterPosition(view) - 1) % 2) {
                case 0:
                    outRect.right = spacing;
                    break;
                case 1:
                    outRect.left = spacing;
                    break;
            }
            outRect.bottom = spacing;
        }
    }

    /**
     * Shows only each channel's text; load-more is asked for once 10 rows remain.
     */
    public static class TvGridAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {
        public TvGridAdapter(Context context, List<BannerItem> list) {
            super(R.layout.tv_grid_item, list);
            setEnableLoadMore(true);
            setPreLoadNumber(10);
        }


        @Override
        public void convert(BaseViewHolder helper, BannerItem item) {
            ((TextView) helper.getView(R.id.text)).setText(item.getText());
        }
    }

    /**
     * Loads each banner picture into R.id.img with Glide; the layout id is supplied by the caller.
     */
    public static class LiveBannerAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {

        public LiveBannerAdapter(Context context, List<BannerItem> datas,
                                 int layoutId) {
            super(layoutId, datas);
        }

        @Override
        public void convert(BaseViewHolder helper, BannerItem item) {
            ImageView imageView = helper.getView(R.id.img);
            Glide.with(mContext).load(item.getPic()).into(imageView);
        }
    }

    /**
     * Appends the next page; it does not reload page 1.
     */
    public static void reloadLives(LiveFragment fragment) {
        fragment.loadNextPage();
    }

    /**
     * Refills the existing banner view instead of inflating a new header.
     */
    public static void refreshBannerView(LiveFragment fragment) {
        fragment.refreshBanners();
    }

    public static List getBanners(LiveFragment fragment) {
        return fragment.banners;
    }

    public static List setBanners(LiveFragment fragment, List banners) {
        return fragment.banners = banners;
    }
}
