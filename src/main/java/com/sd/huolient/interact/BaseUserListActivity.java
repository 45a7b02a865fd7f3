/*
 * Shows a paged list of users fetched from an API path each subclass supplies, 30 rows per
 * request, and opens a user's personal center when a row is tapped. onCreate wires the toolbar, a
 * pull-to-refresh header with an animated view and the adapter, then requests the first page.
 * Pulling down calls loadData(true), which asks for page 1 and replaces the rows. Scrolling near
 * the end calls loadNextPage, whose page number comes from how many rows the adapter already
 * holds. Subclasses also choose the title and whether online-status dots appear.
 */
package com.sd.huolient.interact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.network.VideoApi;
import app.network.ApiCallback;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import java.util.List;

/**
 * 用户列表基类
 */
public abstract class BaseUserListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Its row count is the only record of how many pages are loaded; getPageCount reads it to pick
     * the next page.
     */
    public UserListAdapter adapter;
    public SuperSwipeRefreshLayout refreshLayout;
    public Toolbar toolbar;
    private static final float PULL_OFFSET = 0.3f;//下拉进度的起始偏移比例
    /**
     * Animated view inside the refresh header, set by createHeaderView; the pull callbacks and
     * loadData use it, so the header must exist before any pull.
     */
    public ShootRefreshView shootRefreshView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarBackClick();
        setToolbarTitle(getTitleText());
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.getPaint().setFakeBoldText(true);
        refreshLayout = findViewById(R.id.swipe_refresh);
        // createHeaderView also assigns shootRefreshView, so it runs before the listener that uses
        // that field is installed.
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header animation, then reloads from page 1; loadData stops refreshing
                // and resets the animation when the reply or error arrives.
                shootRefreshView.refreshing();
                loadData(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps pull distance to animation progress: the first 30% of the header height
                // gives zero or less, and the rest spans 0 to 1. A pull equal to the header height
                // gives offset 1 and scale (1 - 0.3) / 0.7 = 1; half the height gives (0.5 - 0.3)
                // / 0.7 ≈ 0.29.
                float offset = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float scale = (offset - PULL_OFFSET) / (1 - PULL_OFFSET);
                shootRefreshView.pullProgress(0, scale);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        recyclerView = findViewById(R.id.list);
        // Starts with no rows; shouldShowDot is read only here, so a subclass's answer holds for
        // the whole activity.
        adapter = new UserListAdapter(this, null, R.layout.service_list_item,shouldShowDot());
        // Binding the listener to recyclerView lets the adapter request the next page itself as
        // the list nears its end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the personal center for the uid of the row at the tapped position.
                PersonalCenterActivity.start(BaseUserListActivity.this,BaseUserListActivity.this.adapter.getItem(position).getUid());
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        initStatusBarDefault();
        // First load: with no rows held getPageCount is 0, so page "1" is requested.
        loadNextPage();
    }

    private View createHeaderView() {
        // Inflated without a parent; onCreate hands it to the refresh layout as its header.
        View refreshHeaderView = LayoutInflater.from(this).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = refreshHeaderView.findViewById(R.id.shoot_view);
        return refreshHeaderView;
    }

    // 列表回到顶部
    private void scrollToTop() {
        // Returns quietly if called before onCreate has found the list.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Toolbar text, read once in onCreate.
     */
    public abstract String getTitleText();

    /**
     * Whether online and busy rows show a tinted dot; passed to the adapter once.
     */
    public abstract boolean shouldShowDot();

    /**
     * Server path passed to VideoApi.getPagedList for every page request.
     */
    public abstract String getApiPath();

    /**
     * Counts pages held at 30 rows each, rounding a partial page up: 60 rows give 2, 45 rows give
     * 1 + 1 = 2, and 0 rows give 0.
     */
    public int getPageCount() {
        List<HomeInfoBean> dataList = adapter.getData();
        int size = dataList.size();
        if (size%30==0){
            return size/30;
        }
        return size/30+1;
    }

    public void loadNextPage() {
        loadData(false);
    }

    public void loadData(final boolean isRefresh) {
        // The conditional binds before the concatenation, so a refresh asks for "1" and otherwise
        // for the page after getPageCount; with 60 rows held that is "3". The page size "30" sent
        // below must match the 30 in getPageCount and in the full-page check.
        String nextPage = isRefresh?"1":"" + (getPageCount() + 1);
        VideoApi.getPagedList(getApplicationContext(), getApiPath(), nextPage, "30", new ApiCallback<BaseListBean<HomeInfoBean>>(getApplicationContext()) {

            @Override
            public void onError(Throwable th, String msg) {
                Log.e("mamz", "onError: e:" + th + " msg:" + msg);
                // Marks load-more as failed for refreshes and appends alike; only a refresh also
                // stops the header.
                adapter.loadMoreFail();
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                    shootRefreshView.reset();
                }
            }

            @Override
            public void onSuccess(BaseListBean<HomeInfoBean> result) {
                if(isRefresh){
                    // Replaces rather than appends, so later page numbers count from this reply
                    // alone.
                    adapter.replaceData(result.getList());
                    // The header keeps animating for 500 ms after the rows change, then refreshing
                    // stops and the animation resets.
                    shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    },500);
                }else {
                    // Appends, so the next page number grows with the row count.
                    adapter.addData(result.getList());
                }

                // Exactly 30 rows counts as a full page, so another may follow; any shorter page,
                // including an empty one, takes the loadMoreEnd(true) branch.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        });
    }

   /**
    * Binds HomeInfoBean rows; load-more is on and is requested when six rows remain before the
    * end.
    */
   public static class UserListAdapter extends BaseQuickAdapter<HomeInfoBean, BaseViewHolder> {
        /**
         * Gender icons loaded once in the constructor and reused for every row.
         */
        private Drawable maleIcon;
        private Drawable femaleIcon;
        private boolean mShowDot=false;

        public UserListAdapter(Context context, List<HomeInfoBean> mDatas,int layoutId,boolean showDot) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);

            maleIcon = ImageLoader.getDrawable(context, R.mipmap.male_white);
            femaleIcon = ImageLoader.getDrawable(context, R.mipmap.female_white);
            mShowDot = showDot;
        }

        @Override
        public void convert(BaseViewHolder helper, HomeInfoBean item) {
            TextView label=helper.getView(R.id.label);
            TextView location=helper.getView(R.id.location);
            TextView tag1=helper.getView(R.id.tag1);
            TextView tag2=helper.getView(R.id.tag2);
            TextView tag3=helper.getView(R.id.tag3);
            // A recycled row must not keep the previous user's location and tags.
            location.setVisibility(View.GONE);
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
            // A null or empty avatar URL shows the default head image instead of loading one.
            if (!TextUtils.isEmpty(item.getAvatar())) {
                ImageLoader.loadImage(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.head));
            }else {
                ((ImageView) helper.getView(R.id.head)).setImageResource(R.mipmap.personal_default_head);
            }
            TextView userName = helper.getView(R.id.user_name);
            userName.setText(item.getUsername());
            // A null or empty intro falls back to a fixed placeholder text.
            if (!TextUtils.isEmpty(item.getIntro())) {
                TextView desc = helper.getView(R.id.desc);
                desc.setText(item.getIntro());
            }else {
                TextView desc = helper.getView(R.id.desc);
                desc.setText("这家伙很懒，未填写简介");
            }
            View dot = helper.getView(R.id.dot);
            TextView onlineTxt = helper.getView(R.id.online);
            //在线 1  忙碌 2  其它为离线
            switch (String.valueOf(item.getIs_online())) {
                case "1":
                    // With dots off the dot is hidden and only the text changes.
                    if (mShowDot){
                        dot.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(dot, mContext.getResources().getColor(R.color.weChatGreen));
                    }else {
                        dot.setVisibility(View.GONE);
                    }

                    onlineTxt.setText("在线");
                    break;
                case "2":
                    if (mShowDot){
                        dot.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(dot,0xfff39800);
                        onlineTxt.setText("忙碌");
                    }else {
                        onlineTxt.setText("忙碌");
                    }

                    break;
                // Any other code hides the dot whatever mShowDot is.
                default:
                    dot.setVisibility(View.GONE);
                    onlineTxt.setText("离线");
                    break;
            }


            // Only "1" and "2" set the label's tint and icon; other values change neither.
            switch (item.getSex()) {
                case "1":
                    ImageLoader.setBackgroundTint(label, 0xff5dc4f5);
                    label.setCompoundDrawables(maleIcon, null, null, null);
                    break;
                case "2":
                    ImageLoader.setBackgroundTint(helper.getView(R.id.label), 0xfff779bc);
                    label.setCompoundDrawables(femaleIcon, null, null, null);
                    break;
            }
            // The label text is the age, set for every row whatever the sex.
            label.setText(item.getAge());
            // Shown when at least one of province or city is non-null, with only the parts present;
            // otherwise it stays hidden.
            if (item.getProvince() != null || item.getCity() != null) {
                location.setVisibility(View.VISIBLE);
                // Province "A" with no city gives "A "; both give "A B"; city "B" alone gives "B".
                location.setText((item.getProvince() != null ? item.getProvince() + " " : "") + (item.getCity() != null ? item.getCity() : ""));
            }
            if (item.getTags() != null) {
                // Lists of one to three show that many tags in order with fixed tints; an empty
                // list or one longer than three keeps all three tags hidden from the reset above.
                switch (item.getTags().size()) {
                    case 1:
                        tag1.setText(item.getTags().get(0));
                        tag1.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1, 0xfff3bb3e);
                        break;
                    case 2:
                        tag1.setText(item.getTags().get(0));
                        tag2.setText(item.getTags().get(1));
                        tag1.setVisibility(View.VISIBLE);
                        tag2.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1, 0xfff3bb3e);
                        ImageLoader.setBackgroundTint(tag2, 0xff65c4b9);
                        break;
                    case 3:
                        tag1.setText(item.getTags().get(0));
                        tag2.setText(item.getTags().get(1));
                        tag3.setText(item.getTags().get(2));
                        tag1.setVisibility(View.VISIBLE);
                        tag2.setVisibility(View.VISIBLE);
                        tag3.setVisibility(View.VISIBLE);
                        ImageLoader.setBackgroundTint(tag1, 0xfff3bb3e);
                        ImageLoader.setBackgroundTint(tag2, 0xff65c4b9);
                        ImageLoader.setBackgroundTint(tag3, 0xffac6cf9);
                        break;
                }
            }
        }
    }
}
