/*
 * Shows a vertical feed of posts with a banner header, pull-to-refresh and paged load-more.
 * onCreateView builds the adapter, refresh header and listeners, then asks for banners, and
 * onViewCreated asks for the first page. loadDynamics works out the page number from the posts
 * already held; its callback either replaces or appends, then tells the adapter whether another
 * page may follow. The banner callback stores the list and adds a header to the adapter, so the
 * adapter must exist before that response lands. Tapping a post opens that user's profile, and
 * tapping a banner fires a view intent on its URL.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.youth.banner.listener.OnBannerListener;
import com.bumptech.glide.Glide;
import app.anim.AdapterAnimation;
import app.base.BaseFragment;
import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.DynamicItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {
    /**
     * Share of the refresh header height that a pull must pass before the shoot animation shows
     * any progress; see the worked numbers in onPullDistance.
     */
    private static final float PULL_THRESHOLD = 0.3f;
    /**
     * Bit tested in resultCode by onActivityResult to redraw the list; bit 2 there forwards the
     * result to the host activity instead.
     */
    private static final int REFRESH_RESULT = 0x01;
    private RecyclerView recyclerView;
    private Banner banner;
    private RecyclerView bannerRecyclerView;
    /**
     * Filled by the banner callback; click positions index into it, so its order must match the
     * images given to the banner.
     */
    private List<BannerItem> banners;
    private List<BannerItem> pendingBanners;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeader;
    public DynamicAdapter adapter;
    private BannerListAdapter bannerAdapter;

    /**
     * Inflates a fresh banner layout on every call and sets it as the adapter header. The image
     * and title lists are built in the order of banners, which keeps a click position in step with
     * banners. A null banners list makes the for-each throw a NullPointerException.
     */
    private void initBanners() {
        View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.advertisment_banner, null);
        banner = bannerView.findViewById(R.id.banner);
        List<String> bannerImgs = new ArrayList<>();
        List<String> bannerTitles = new ArrayList<>();
        // The loop variable shadows the banner field, so inside the loop banner is the BannerItem
        // and not the Banner view.
        for (BannerItem banner : banners) {
            bannerImgs.add(banner.getPic());
            bannerTitles.add(banner.getText());
        }
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is the index into banners, the same order in which the images
                // were added above.
                Uri uri = Uri.parse(banners.get(position).getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        banner.setImages(bannerImgs)
                .setBannerTitles(bannerTitles)
                .setImageLoader(new BannerImageLoader())
                .start();
        adapter.setHeaderView(bannerView);
    }


    /**
     * Keeps the shoot view in refreshHeader, which the load callbacks later use to stop and reset
     * the animation, so this must run before any load result arrives.
     */
    private View createRefreshHeader() {
        View refreshHeaderContainer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeader = refreshHeaderContainer.findViewById(R.id.shoot_view);
        return refreshHeaderContainer;
    }

    /**
     * Append mode: asks for the page after those already held and keeps the current posts.
     */
    private void loadNextPage() {
        loadDynamics(false);
    }

    /**
     * On success stores the new list and rebuilds the header through refreshBannerView; errors are
     * ignored, so no banner header is added.
     */
    public void loadBanners() {
        VideoApi.getBannerList(getAppContext(), new ApiCallback<BannerList>(getAppContext()) {
            @Override
            public void onSuccess(BannerList data) {
                banners = data.getHuan_deng_list();
                refreshBannerView(DynamicFragment.this);
            }

            @Override
            public void onError(Throwable e, String msg) {

            }
        });
    }

    /**
     * With reload set, this asks for page 1 and replaces the list. Otherwise it asks for the page
     * after the pages already held and appends it.
     */
    public void loadDynamics(final boolean reload) {
        String page = "";
        if (reload) {
            page = "1";
        } else {
            // Asks for the page after the ones AppState.calculatePageCount counts in the current
            // data; for example, if it reports 2 pages, this requests "3".
            page = (AppState.calculatePageCount(adapter.getData()) + 1) + "";
        }
        // Page and page size go to the API as strings.
        VideoApi.getDynamicList(getAppContext(), page, AppState.PAGE_SIZE + "", new ApiCallback<BaseListBean<DynamicItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<DynamicItemBean> result) {
                if (reload) {
                    adapter.replaceData(result.getList());
                    // The spinner is stopped and the shoot view reset 500 ms after the new list is
                    // in place, not at once.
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
                // A full page means more may follow, so load-more stays on. A short or empty page
                // ends it, and passing true hides the end footer. For example, with a page size of
                // 20, 20 posts keep paging and 7 end it.
                if (result.getList().size() == AppState.PAGE_SIZE) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // Runs for reloads and appends alike: the refresh spinner is stopped after the
                // same 500 ms delay, and load-more is marked as failed.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Built with its own list before loadBanners runs, because the
        // banner callback adds its header to this adapter.
        adapter = new DynamicAdapter(getContext(), new ArrayList<>());
        // AdapterAnimation serves as the footer shown while the next page loads.
        adapter.setLoadMoreView(new AdapterAnimation());
        // Fires as the list nears its end, per the preload count set in DynamicAdapter. It goes
        // through loadNextPage, so it appends rather than reloading.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                reloadDynamics(DynamicFragment.this);
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter is reached through DynamicFragment.this because the callback's own
                // adapter parameter shadows the field.
                PersonalCenterActivity.start(getContext(), DynamicFragment.this.adapter.getItem(position).getUid());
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
                // Starts the shoot animation, then asks for page 1 with reload set, which replaces
                // the list.
                refreshHeader.refreshing();
                loadDynamics(true);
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
        // Only the banners are requested here; the first page of posts is asked for in
        // onViewCreated.
        loadBanners();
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

        // The first page is loaded in append mode, so the pull-to-refresh spinner is not started
        // and not stopped.
        loadNextPage();
    }

    @Override
    public void scrollToTop() {
        // Guards against a call before onCreateView has set the list.
        if (recyclerView == null)
            return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the list, and bit 2 hands the result to
        // the host, which is cast to MainActivity. Both can apply to the same result.
        if ((resultCode & REFRESH_RESULT) == REFRESH_RESULT) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid adapter that loads each banner's picture into R.id.img with Glide; the layout id is
     * supplied by the caller.
     */
    public static class BannerListAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {

        public BannerListAdapter(Context context, List<BannerItem> datas,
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
     * Binds one post card: avatar, name, text, time, online state, message type, sex and age
     * label, location and up to three tags. Rows are recycled, so each optional view is reset
     * before it is set.
     */
    public static class DynamicAdapter extends BaseQuickAdapter<DynamicItemBean, BaseViewHolder> {
        private Drawable maleIcon, femaleIcon;

        public DynamicAdapter(Context context, List<DynamicItemBean> list) {
            super(R.layout.dynamic_item, list);
            setEnableLoadMore(true);
            // Load-more is asked for once 6 rows remain before the end of the list.
            setPreLoadNumber(6);
            // The sex icons are loaded once per adapter and shared by every row.
            maleIcon = ImageLoader.getDrawable(context, R.mipmap.male_white);
            femaleIcon = ImageLoader.getDrawable(context, R.mipmap.female_white);
        }


        @Override
        public void convert(BaseViewHolder helper, DynamicItemBean item) {
            TextView labelView = helper.getView(R.id.label);
            TextView locationView = helper.getView(R.id.location);
            TextView tag1View = helper.getView(R.id.tag1);
            TextView tag2View = helper.getView(R.id.tag2);
            TextView tag3View = helper.getView(R.id.tag3);
            // TextUtils.isEmpty treats null as empty, so both a null and an empty avatar fall back
            // to the default head.
            if (!TextUtils.isEmpty(item.getAvatar()))
                ImageLoader.loadImage(mContext, item.getAvatar(), helper.getView(R.id.head));
            else {
                ((ImageView) helper.getView(R.id.head)).setImageResource(R.mipmap.personal_default_head);
            }
            ((TextView) helper.getView(R.id.user_name)).setText(item.getUsername());
            ((TextView) helper.getView(R.id.desc)).setText(item.getMsg());
            ((TextView) helper.getView(R.id.time)).setText(item.getCreate_at());
            View dotView = helper.getView(R.id.dot);
            TextView onlineTxtView = helper.getView(R.id.online);
            // A switch on a String throws a NullPointerException if the status is null. The dot's
            // visibility is set in every branch because rows are reused.
            switch (item.getIs_online()) {
                // "0" and any unknown status are shown as offline
                case "0":
                default:
                    dotView.setVisibility(View.GONE);
                    onlineTxtView.setText("离线");
                    break;
                case "1":
                    dotView.setVisibility(View.VISIBLE);
                    ImageLoader.setBackgroundTint(dotView, mContext.getResources().getColor(R.color.weChatGreen));
                    onlineTxtView.setText("在线");
                    break;
                case "2":
                    dotView.setVisibility(View.VISIBLE);
                    ImageLoader.setBackgroundTint(dotView, 0xFFF39800);
                    onlineTxtView.setText("忙碌");
                    break;
            }
            ((ImageView) helper.getView(R.id.message_type)).setImageDrawable(null);
            // The icon was cleared just above so a recycled row keeps no old icon; only type "0"
            // sets the video icon.
            switch (item.getMsg_type()) {
                case "0":
                    ((ImageView) helper.getView(R.id.message_type)).setImageResource(R.mipmap.push_message_video);
                    break;
            }
            // Values other than 1 and 2 show no icon.
            switch (item.getSex()) {
                // The label's background tint is set only for "1" and "2"; the default branch
                // clears the icon but leaves the tint as it was.
                case "1":
                    ImageLoader.setBackgroundTint(labelView, 0xFF5DC4F5);
                    labelView.setCompoundDrawables(maleIcon, null, null, null);
                    break;
                case "2":
                    ImageLoader.setBackgroundTint(helper.getView(R.id.label), 0xFFF779BC);
                    labelView.setCompoundDrawables(femaleIcon, null, null, null);
                    break;
                default:
                    labelView.setCompoundDrawables(null, null, null, null);
            }
            labelView.setText(item.getAge());
            // Hidden first so a recycled row loses any old location. The view is shown when either
            // part is present, and a missing part becomes empty: province "A" with a null city
            // shows "A ".
            locationView.setVisibility(View.GONE);
            if (item.getProvince() != null || item.getCity() != null) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText((item.getProvince() == null ? "" : item.getProvince()) + " " + (item.getCity() == null ? "" : item.getCity()));
            }
            // All three tags are hidden first. Sizes 1 to 3 show that many tags, each slot with
            // its own fixed tint; a size of 0 or more than 3 matches no case and shows none.
            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);
            tag3View.setVisibility(View.GONE);
            if (item.getTags() != null) {
                switch (item.getTags().size()) {
                    case 3:
                        tag1View.setText(item.getTags().get(0));
                        tag2View.setText(item.getTags().get(1));
                        tag3View.setText(item.getTags().get(2));
                        tag1View.setVisibility(View.VISIBLE);
                        tag2View.setVisibility(View.VISIBLE);
                        tag3View.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1View, 0xFFF3BB3E);
                        ImageLoader.setBackgroundTint(tag2View, 0xFF65C4B9);
                        ImageLoader.setBackgroundTint(tag3View, 0xFFAC6CF9);
                        break;
                    case 2:
                        tag1View.setText(item.getTags().get(0));
                        tag2View.setText(item.getTags().get(1));
                        tag1View.setVisibility(View.VISIBLE);
                        tag2View.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1View, 0xFFF3BB3E);
                        ImageLoader.setBackgroundTint(tag2View, 0xFF65C4B9);
                        break;
                    case 1:
                        tag1View.setText(item.getTags().get(0));
                        tag1View.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1View, 0xFFF3BB3E);
                        break;
                }
            }
        }
    }

    /**
     * Static helpers reached from the anonymous listeners. reloadDynamics appends the next page;
     * it does not reload page 1.
     */
    public static void reloadDynamics(DynamicFragment fragment) {
        fragment.loadNextPage();
    }

    /**
     * Inflates and sets a new banner header on each call.
     */
    public static void refreshBannerView(DynamicFragment fragment) {
        fragment.initBanners();
    }

    public static List getBanners(DynamicFragment fragment) {
        return fragment.banners;
    }

    /**
     * Assigns the raw list to the fragment and returns that same list.
     */
    public static List setBanners(DynamicFragment fragment, List banners) {
        return fragment.banners = banners;
    }
}
