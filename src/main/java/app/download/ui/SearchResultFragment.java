/*
 * Shows a list of search results, each either a single video or a playlist, for a request that a
 * subclass selects through getPageType, getRequestId and an optional extra parameter.
 * loadFirstPage fetches the first page and replaces all rows, while loadNextPage sends back the
 * pageParams token from the last response to get the following page and appends it. pageParams is
 * the state the two share, and because a first-page answer replaces it, late next-page answers can
 * be recognised and dropped. Each row is drawn by bindItem through the inner adapter, and its more
 * button opens a dimmed popup that either opens the channel or collects the video. Subclasses may
 * also change the layout manager and the row layout.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.anim.AdapterAnimation;

import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;
import com.sd.huolient.longvideo.YouChannelActivity;
import com.sd.huolient.longvideo.YouPlayListActivity;

import java.util.List;

public abstract class SearchResultFragment extends BaseFragment {
    public SearchResultAdapter adapter;
    private RecyclerView gridView;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootView;
    private List<YouSearchListItemBean> searchResults;
    /**
     * Paging token from the latest response; it is null until the first page arrives and is
     * replaced by every accepted first or next page.
     */
    public YouPageParamsBean pageParams = null;

    private View createRefreshHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);

        shootView = header.findViewById(R.id.shoot_view);

        return header;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);

        gridView = view.findViewById(R.id.hot_grid_view);
        gridView.setLayoutManager(createLayoutManager());

        adapter = new SearchResultAdapter(getContext(), searchResults, getItemLayoutId());
        adapter.setLoadMoreView(new AdapterAnimation());

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more always asks for the page after the current pageParams token; stale
                // answers are filtered inside loadNextPage.
                loadNextPage();
            }
        }, gridView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from this fragment's adapter, not from the callback parameter of
                // the same name.
                YouSearchListItemBean item = SearchResultFragment.this.adapter.getItem(position);

                // A row without a playlist id is a single video and opens the player with no
                // favourite flag and a type id of -1; any other row opens its playlist.
                if (TextUtils.isEmpty(item.getPlay_list_id())) {
                    LongVideoPlayerActivity.launchWithDetails(getActivity(), item.getId(), 22, false,
                            item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
                } else {
                    Log.e("mamz", "setOnClickListener");
                    YouPlayListActivity.launch(getActivity(), item.getPlay_list_id());
                }

            }
        });

        gridView.setAdapter(adapter);

        //下拉刷新
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootView.refreshing();
                loadFirstPage();
            }

            @Override
            public void onPullDistance(int currentDy) {
                final float moveHeight = currentDy;
                final float pullRefreshHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                // Progress starts once the pull passes PULL_RATIO of the header height, so with a
                // 120 px header a 78 px pull gives (0.65-0.3)/0.7 = 0.5.
                float fraction = (moveHeight / pullRefreshHeight - PULL_RATIO) / (1 - PULL_RATIO);
                shootView.pullProgress(0, fraction);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        // Without a request id the list stays empty until a pull-down refresh calls loadFirstPage.
        if (getRequestId() != null) loadFirstPage();

        return view;
    }

    /**
     * Single column by default; override it to show results as a grid.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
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
    }

    @Override
    public void scrollToTop() {
        if (gridView == null) return;
        gridView.scrollToPosition(0);
    }

    public abstract int getPageType();

    public abstract String getRequestId();
    /**
     * Optional extra request parameter; null unless a subclass supplies one.
     */
    public String getExtraParam() { return null; }

    /**
     * Fetches page one for the subclass's request id and replaces every row with it, also
     * resetting the pageParams token that later pages build on.
     */
    public void loadFirstPage() {
        VideoApi.fetchYouList(getPageType(), getAppContext(), getRequestId(), getExtraParam(),  new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                shootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootView.reset();
                    }
                }, 500);
                // Puts the footer into its failed state; the spinner is stopped after the same 500
                // ms delay used on success.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(YouListBean youListBean) {
                // The token is replaced before the rows, so a next-page answer still in flight now
                // finds a different pageParams and is dropped.
                pageParams = youListBean.getParams();
                adapter.getData().clear();
                adapter.notifyDataSetChanged();

                if (youListBean.getVideo_list() != null) adapter.getData().addAll(youListBean.getVideo_list());
                adapter.notifyDataSetChanged();
                shootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootView.reset();
                    }
                }, 500);

                // An is_end of "0" means more pages exist, so the footer keeps loading; any other
                // value, such as "1", ends paging and shows the end footer.
                if (youListBean.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }

            }
        });
    }


    public void loadNextPage() {
        // Keeps the token this request was sent with, so the answer can be compared with whatever
        // pageParams holds when it arrives.
        final YouPageParamsBean sent = pageParams;
        VideoApi.fetchYouListMore(getPageType(), getAppContext(), pageParams, new ApiCallback<YouListBean>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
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
            public void onSuccess(YouListBean youListBean) {
                if (sent != pageParams) return; // a refresh has answered since: this page is of the old list
                pageParams = youListBean.getParams();
                // Appends after the existing rows; the token advances only for answers that passed
                // the check above.
                adapter.addData(youListBean.getVideo_list());
                shootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootView.reset();
                    }
                }, 500);

                if (youListBean.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    public int getItemLayoutId() {
        return R.layout.you_search_result_item;
    }

    /**
     * Dismisses the popup at once without waiting for the answer; success shows a toast, while a
     * failure is only logged.
     */
    private void collectVideo(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        VideoApi.collectVideo(getAppContext(),
                item.getId(),
                item.getTitle(),
                item.getLength(),
                item.getChannel_id(),
                item.getChannel_name(),
                new ApiCallback<Object>(getAppContext()) {
                    @Override
                    public void onError(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.show("收藏成功");
                    }
                });
        popupWindow.dismiss();
    }

    private void openChannel(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        YouChannelActivity.launch(getActivity(), item.getChannel_id(), item.getChannel_name());

        popupWindow.dismiss();
    }


    /**
     * The clicked view passed as the last argument is not used; the popup anchors on the first
     * view.
     */
    private void onMoreClicked(View view, YouSearchListItemBean item, View moreButton) {
        showPopupMenu(view, item);
    }


    private void showPopupMenu(View view, YouSearchListItemBean item) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a tap outside or the back key
        // dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        // Dim the activity while the popup is shown
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The dimming of the activity window stays in place until the dismiss listener below sets
        // alpha back to 1.0.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        contentView.findViewById(R.id.action_channel).setOnClickListener(v -> {
            openChannel(item, popupWindow, v);
        });

        contentView.findViewById(R.id.action_collect).setOnClickListener(v -> {
            collectVideo(item, popupWindow, v);
        });

        popupWindow.setContentView(contentView);

        // The offsets shift the popup 160 dp to the left of the anchor and up by the anchor's
        // height, so its top lines up with the anchor's top rather than its bottom; for a 48 px
        // button it moves up 48 px.
        popupWindow.showAsDropDown(view,
                -DensityUtils.dp2px(getAppContext(), 160), -view.getHeight());

        // Every way of closing the popup ends here, including both actions, since each calls
        // dismiss, and full opacity is restored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Share of the header height that must be pulled before the shoot view shows progress.
     */
    private static final float PULL_RATIO = 0.3f;

    /**
     * Binds one row, and subclasses may override it because the adapter only delegates here. Row
     * views are reused, so every changing field is set on both branches.
     */
    public void bindItem(Context context, BaseViewHolder helper, YouSearchListItemBean item) {
        ImageView pic = helper.getView(R.id.pic);
        TextView length = helper.getView(R.id.length);
        View playlistContainer = helper.getView(R.id.playlist);
        TextView playlistVideoCount = helper.getView(R.id.view_count);
        TextView title = helper.getView(R.id.title);
        TextView channel = helper.getView(R.id.channel);
        TextView publish = helper.getView(R.id.publish);
        View moreButton = helper.getView(R.id.search_more);

        ImageLoader.loadImage(getAppContext(), item.getPic(),  ImageLoader.placeholderFor(getAppContext(), item.getId()), pic);
        title.setText(ImageLoader.formatText(item.getTitle()));

        // Cleared first because a recycled row may still show the previous item's channel.
        channel.setText("");
        if (!TextUtils.isEmpty(item.getChannel_name())) {
            channel.setText(ImageLoader.formatText(item.getChannel_name()));
        }
        moreButton.setOnClickListener(v -> onMoreClicked(moreButton, item, v));
        // Playlists hide the duration and show the video-count badge, and single videos do the
        // reverse; both visibilities are set each time so recycled rows are not left mixed.
        if (TextUtils.isEmpty(item.getPlay_list_id())) {
            length.setVisibility(View.VISIBLE);
            playlistContainer.setVisibility(View.GONE);
            length.setText(item.getLength());
            publish.setText(item.getPublish() + " . " + item.getView_count());

        } else {
            length.setVisibility(View.GONE);
            playlistContainer.setVisibility(View.VISIBLE);
            playlistVideoCount.setText(item.getPlay_list_video_count());
            publish.setText(item.getPlay_list_video_count() + "个视频");
        }
    }

    public class SearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {
        public SearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            // Load-more is on from the start, and setPreLoadNumber(6) fires it when six rows
            // remain before the end rather than at the last row.
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }
        @Override
        public void convert(final BaseViewHolder helper, final YouSearchListItemBean item) {

            bindItem(mContext, helper, item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the rows, and bit 2 forwards the result
        // to the host, which must be a MainActivity or the cast throws.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
