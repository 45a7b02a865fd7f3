/*
 * Base for the agent list screens. It builds the toolbar, a RecyclerView fed by the subclass
 * adapter, load-more paging, a pull-to-refresh header, and a bottom menu dialog. Subclasses supply
 * the adapter, the menu layout and loadPage. The first load and every load-more call use
 * loadPage(false), and a pull refresh uses loadPage(true). Because of this, a subclass must work
 * out the page from what the adapter already holds. It must also stop the refresh spinner, reset
 * the header and report the load-more result itself. Subclass onCreate code can use titleView and
 * the other views only after super.onCreate returns.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.update.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * 带刷新列表界面基类
 */
public abstract class AgentBaseActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView refreshHeaderView;
    public View emptyView;
    public View errorView;
    public TextView titleView;
    public BaseQuickAdapter adapter;
    private Dialog menuDialog;
    /**
     * The first 30% of the header height gives no progress. See onPullDistance.
     */
    private static final float PULL_OFFSET_RATIO = 0.3f;

    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }


    /**
     * Inflated with no parent. It sets refreshHeaderView, which the refresh listener later drives.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeaderView = view.findViewById(R.id.shoot_view);
        return view;
    }


    public abstract BaseQuickAdapter createAdapter();



    public abstract int getMenuLayoutId();

    /**
     * isRefresh true means reload from the first page and replace the list. false is used both for
     * the first load and for loading more.
     */
    public abstract void loadPage(boolean isRefresh);

    public void onAddChannel() {
    }

    /**
     * Static route used by the load-more listener. It ends up calling loadPage(false), the same
     * call as the first load.
     */
    public static void refreshData(AgentBaseActivity activity) {
        activity.loadFirstPage();
    }
    private void onAddClick(View view) {
        onAddChannel();
        menuDialog.dismiss();

    }

    private void onCustomerServiceClick(View view) {
        ImageLoader.openCustomerService(this);
        menuDialog.dismiss();
    }

    private void onCancelClick(View view) {
        menuDialog.dismiss();
    }

    private void loadFirstPage() {
        loadPage(false);
    }

    /**
     * The dialog is built once and then reused. The add_channel and customer_service buttons are
     * optional in the menu layout because both are null-checked. The cancel button is looked up
     * without a check, so every menu layout must contain it.
     */
    private void showMenu() {
        if (menuDialog == null) {
            menuDialog = ImageLoader.createDialog(this);
            View view = LayoutInflater.from(this).inflate(getMenuLayoutId(), null);
            View addButton = view.findViewById(R.id.add_channel);
            if (addButton != null) {
                addButton.setOnClickListener(v -> {
                    onAddChannel();

                    menuDialog.dismiss();
                });
            }

            View service = view.findViewById(R.id.customer_service);
            if (service != null) {
                service.setOnClickListener(v -> onCustomerServiceClick(v));
            }

            view.findViewById(R.id.cancel).setOnClickListener(v -> menuDialog.dismiss());
            menuDialog.setContentView(view);

        }
        menuDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must provide the toolbar, menu, hot_grid_view and swipe_refresh ids used
        // below.
        setContentView(R.layout.agent_money_record_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.mipmap.back_white);
        setToolbarBackClick();
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(Color.WHITE);
        findViewById(R.id.menu).setOnClickListener(v -> showMenu());

        recyclerView = findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = createAdapter();

        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setEnableLoadMore(true);
        // Load-more is requested when the list is within 5 items of its end.
        adapter.setPreLoadNumber(5);
        // Passing recyclerView lets the adapter watch scrolling for the load-more trigger.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                refreshData(AgentBaseActivity.this);

            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // createHeaderView also fills refreshHeaderView, which onRefresh and onPullDistance use.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHeaderView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Example with header height H: a pull of 0.3H gives 0, a pull of H gives 1, and
                // 0.65H gives (0.65 − 0.3) / 0.7 = 0.5. Pulls shorter than 0.3H give negative
                // values, which are passed on as they are.
                float percent = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                percent = (percent - PULL_OFFSET_RATIO) / (1f - PULL_OFFSET_RATIO);
                refreshHeaderView.pullProgress(0, percent);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        ImmersionBar.with(this)
                .titleBarMarginTop(R.id.title)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(0x0fffffff)
                .init();

        // Runs last, so the adapter and refresh views are all in place before any response
        // callback reaches them.
        loadFirstPage();
    }
}
