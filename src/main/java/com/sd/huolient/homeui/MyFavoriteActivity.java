/*
 * Shows the user's favourite videos in a three-column grid with paged loading. The adapter is
 * built on the video list that AppState keeps under key 2. Each request asks "/fav/getList" for 30
 * items on the page after AppState's page count for that key. Results are appended to the adapter,
 * paging stops after a short page, and onDestroy clears that AppState entry.
 */
package com.sd.huolient.homeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.home.HotVideoAdapter;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.widget.GridSpacingItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.globalstatic.BaseActivity;

public class MyFavoriteActivity extends BaseActivity {

    /**
     * This constant is not used. The page number comes from AppState.getPageCount(2) instead.
     */
    private final static int DEFAULT_PAGE = 1;

    private RecyclerView favoriteList;
    private HotVideoAdapter favoriteAdapter;

    /**
     * Called by the load-more listener to fetch the next page.
     */
    public static void reloadFavorites(MyFavoriteActivity context) {
        context.loadFavorites();
    }

    public static HotVideoAdapter getFavoriteAdapter(MyFavoriteActivity context) {
        return context.favoriteAdapter;
    }

    private void loadFavorites() {

        // The page number is AppState.getPageCount(2) + 1, sent as a string with a size of "30".
        VideoApi.getPagedList(getApplicationContext(), "/fav/getList", "" + (AppState.getPageCount(2) + 1), "30", new ApiCallback<BaseListBean<HotVideoListItemBean>>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                getFavoriteAdapter(MyFavoriteActivity.this).loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> page) {

                // Appends the page. Exactly 30 items keeps load-more active; any other count,
                // including an empty page, ends it with loadMoreEnd(true).
                getFavoriteAdapter(MyFavoriteActivity.this).addData(page.getList());
                if (page.getList().size() == 30) {
                    getFavoriteAdapter(MyFavoriteActivity.this).loadMoreComplete();
                } else {
                    getFavoriteAdapter(MyFavoriteActivity.this).loadMoreEnd(true);
                }


            }
        });
    }

    /**
     * Launches the screen with a plain intent; no extras are read.
     */
    public static void startFavoriteActivity(Activity activity) {
        Intent newIntent = new Intent(activity, MyFavoriteActivity.class);
        activity.startActivity(newIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);
        initStatusBarDefault();

        setToolbarTitle("收藏");

        setToolbarBackClick();

        favoriteList = findViewById(R.id.hot_grid_view);
        // Spacing of 2 dp, converted to pixels for this device.
        favoriteList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dp2px(this, 2.0f)));
        favoriteList.setLayoutManager(new GridLayoutManager(this, 3));


        // The adapter shows the list AppState holds under key 2, the same key the page number and
        // the onDestroy cleanup use.
        favoriteAdapter = new HotVideoAdapter(this, AppState.getVideoList(2), R.layout.hot_grid_item);

        favoriteAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                reloadFavorites(MyFavoriteActivity.this);
            }
        }, favoriteList);

        favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // The empty view appears while the adapter has no items and tells the user there are no
        // favourites yet.
        favoriteAdapter.setEmptyView(ImageLoader.createEmptyView(this, "您还没有任何收藏哦"));
        favoriteList.setAdapter(favoriteAdapter);

        loadFavorites();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {


        // Clears the AppState videos under key 2 before the activity is torn down.
        AppState.clearVideos(2);

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
