/*
 * Shows a paged, pull-to-refresh list of the channels subscribed to by the user given to
 * setUserId, fetched from VideoApi 30 at a time. onCreateView builds the RecyclerView, adapter and
 * refresh header; the first page is then requested from onViewCreated or from setUserId, whichever
 * runs once both the view and a user id exist. loadData is the single fetch path: a refresh
 * replaces the list and winds down the header animation, while load-more appends and tells the
 * adapter whether more pages remain. Tapping a row opens the channel, and each row's more button
 * is wired to MoreClickListener, while showPopup offers opening or subscribing to a channel.
 */
package app.download.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.YouChannelActivity;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends BaseFragment {
    /**
     * Fraction of the header height that must be pulled before the shoot animation starts to
     * advance.
     */
    private static final float PULL_START_RATIO = 0.3f;
    private static final int START_PAGE = 1;
    private String userId;
    /**
     * Backing list handed to the adapter as its data; getPageCount derives the next page number
     * from its size, and row clicks index into it.
     */
    private List<YouSubItemBean> subItems = new ArrayList<>();
    /**
     * These three are created in onCreateView and createRefreshHeader, so they stay null until the
     * view exists.
     */
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;
    public ChannelAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fetches one page of subscribed channels for userId and merges it into the adapter, and does
     * nothing before onCreateView has made the adapter. A refresh always asks for page 1;
     * otherwise the page is one past getPageCount, e.g. 60 loaded items give page 3.
     */
    public void loadData(final boolean isRefresh) {
        if (adapter == null) {
            return;
        }
        // Clears any pending load-more state before the list is reloaded from page 1.
        if (isRefresh) {
            adapter.loadMoreComplete();
        }
        String page = isRefresh ? "1" : ("" + (getPageCount() + 1));
        // Page size; the success branch compares the returned count against this same 30 to decide
        // whether paging continues.
        String pageCount = "30";
        VideoApi.getSubscribedChannels(getAppContext(),  userId, page, pageCount , new ApiCallback<BaseListBean<YouSubItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<YouSubItemBean> result) {
                if (isRefresh) {
                    // A refresh replaces the contents instead of appending to them.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();

                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();

                    // Stopping the refresh and resetting the shoot view are posted on the shoot
                    // view to run 500 ms after the new data is shown.
                    shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500L);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 means another page may exist, so load-more stays enabled; a
                // shorter page, including an empty one, ends paging, and false keeps the
                // end-of-list footer visible.
                if (result.getList().size() == 30)
                    adapter.loadMoreComplete();
                else adapter.loadMoreEnd(false);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // On failure the header is wound down the same delayed way as after a refresh, and
                // the load-more footer switches to its failed state.
                shootRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500L);
                adapter.loadMoreFail();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is created here, so loadData and setUserId remain no-ops until this method
        // has run.
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChannelAdapter(getContext(), subItems, R.layout.you_sub_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Load-more fires near the end of the list, as set by the adapter's preload number, and
        // asks for the next page through the static bridge.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore(HotFragment.this);
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // position indexes subItems directly, so it must match the adapter's data order.
                YouSubItemBean info = (YouSubItemBean) getSubItems(HotFragment.this).get(position);
                YouChannelActivity.launch(getActivity(), info.getChannel_id(),info.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // createRefreshHeader also assigns shootRefreshView, which the refresh and pull callbacks
        // below rely on.
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                loadData(true);
            }

            @Override
            public void onPullDistance(int distance) {
                float ratio = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);

                // progress only starts once the header is pulled past the start ratio
                ratio = (ratio - PULL_START_RATIO) / (1.0f - PULL_START_RATIO);

                // Worked example: with a 100 px header, a 65 px pull gives 0.65, then (0.65 - 0.3)
                // / 0.7 = 0.5; a full 100 px pull gives 1, and pulls under 30 px come out
                // negative.
                shootRefreshView.pullProgress(0.0f, ratio);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        return view;
    }

    /**
     * Stores the user whose subscriptions are listed; if the view already exists the list loads
     * now, otherwise onViewCreated loads it. With an empty list getPageCount is 0, so this fetches
     * page 1.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (adapter != null) {
            loadNextPage();
        }
    }

    /**
     * Binds YouSubItemBean rows into the given item layout, with load-more enabled and triggered
     * once 6 items remain past the visible ones.
     */
    public class ChannelAdapter extends BaseQuickAdapter<YouSubItemBean, BaseViewHolder>
    {
        public final HotFragment fragment = HotFragment.this;

        public ChannelAdapter(Context context, List<YouSubItemBean> mDatas , int layoutRedId) {
            super(layoutRedId, mDatas);

            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }
        @Override
        public void convert(BaseViewHolder helper, YouSubItemBean item){
            ImageView imageView = helper.getView(R.id.avatar);
            TextView name = helper.getView(R.id.user_name);
            TextView fansCount = helper.getView(R.id.brief);
            // The placeholder is picked from the picture URL before the image load starts.
            int placeholder = ImageLoader.placeholderFor(mContext, item.getChannel_pic());
            ImageLoader.loadImage(mContext, item.getChannel_pic(), placeholder, imageView);

            name.setText(ImageLoader.formatText(item.getChannel_name()));

            View searchMore = helper.getView(R.id.search_more);
            // Every bind installs a fresh listener holding this row's item, replacing the one a
            // recycled view carried from an earlier row.
            searchMore.setOnClickListener(new MoreClickListener(this, searchMore, item));
        }
        /**
         * Routes to the fragment's showPopup with root as the anchor view.
         */
        public void showMorePopup( View root, YouSubItemBean bean, View v) {
            showPopupFor(HotFragment.this, root, bean);
        }
    }
    /**
     * These static bridges let the adapter and the anonymous listeners reach private instance
     * members of the fragment.
     */
    public static void onLoadMore(HotFragment hotFragment) {
        hotFragment.loadNextPage();
    }

    public static List getSubItems(HotFragment hotFragment) {
        return hotFragment.subItems;
    }

    public static void showPopupFor(HotFragment hotFragment, View view, YouSubItemBean bean) {
        hotFragment.showPopup(view, bean);
    }

    private View createRefreshHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = header.findViewById(R.id.shoot_view);
        return header;
    }
    private void loadNextPage() {
        loadData(false);
    }

    /**
     * Number of pages already held, rounding a partial page up: 30 items give 1, 45 give 2 (45 /
     * 30 = 1, plus 1 for the 15 left over), 0 gives 0.
     */
    private int getPageCount() {
        if (subItems.size() % 30 == 0)
            return subItems.size() / 30;
        else return subItems.size() / 30 + 1;
    }

    /**
     * Shows a menu anchored at v and dims the activity window to 0.4 alpha until the popup is
     * dismissed.
     */
    private void showPopup( View v, YouSubItemBean item) {
        PopupWindow popWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);
        root.findViewById(R.id.action_channel).setOnClickListener((View v2) -> {
            onChannelClick(item, popWindow, v2);
        });
        TextView subscribeView = root.findViewById(R.id.action_collect);
        // The subscribe entry and its divider are hidden when the listed user is the signed-in
        // account from AppState; userId is dereferenced here, so it must be set before a popup
        // opens.
        if (userId.equals(AppState.getUid(getAppContext()))) {
            root.findViewById(R.id.line1).setVisibility(View.GONE);
            subscribeView.setVisibility(View.GONE);
        } else {
            subscribeView.setText("订阅");
            subscribeView.setOnClickListener((View v2) -> {
                onSubscribeClick(item, popWindow, v2);
            });
        }
        popWindow.setContentView(root);
        // Drops the popup below the anchor, shifted 160 dp left and raised by the anchor's height
        // so its top lines up with the button's top.
        popWindow.showAsDropDown(v, -DensityUtils.dp2px(getAppContext(), 160f), -v.getHeight());
        // Restores full window opacity, undoing the 0.4 alpha set above.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params =  getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    private void onChannelClick(YouSubItemBean item, PopupWindow popup, View v) {
        YouChannelActivity.launch(getActivity(), item.getChannel_id(),item.getChannel_name());
        popup.dismiss();
    }

    /**
     * Subscribes to the row's channel and closes the popup at once without waiting for the reply;
     * success shows a toast and failure is only logged.
     */
    private void onSubscribeClick(YouSubItemBean item, PopupWindow popup, View v) {
        VideoApi.subscribeChannel(getAppContext(), item.getChannel_id(), item.getChannel_name(),
                item.getChannel_pic(),new ApiCallback<Object>(getAppContext()) {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.show("订阅成功");
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
        popup.dismiss();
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


    /**
     * Loads the first page when a user id arrived before the view existed; onCreateView has
     * already made the adapter, so loadData proceeds.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (! TextUtils.isEmpty(userId)) {
            loadNextPage();
        }
    }
    @Override
    public void scrollToTop() {
        // The list exists only after onCreateView.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is a bit set: 1 refreshes the list, 2 forwards the result to the activity
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        // For example resultCode 3 both refreshes the rows and forwards; the cast requires the
        // host activity to be MainActivity.
        if ((resultCode & 2) == 2) {
            ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
