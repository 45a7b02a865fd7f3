/*
 * Shows one tab of a user's videos in a three-column grid, with the adapter built on the list that
 * AppState.getVideoList returns for the tab type the subclass gives. onCreateView reads the "uid"
 * argument, builds the adapter and sets an empty view, and onViewCreated then asks for the next
 * page. loadData takes the page number from AppState.getPageCount, calls getPersonalVideoList on
 * the subclass's endpoint, and appends or replaces. A click opens TikTokActivity at the clicked
 * position. If the result carries the reload flag, the grid is redrawn and the host activity
 * refreshes all tabs. onDestroy clears that tab's stored videos.
 */
package app.personal;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.widget.GridSpacingItemDecoration;
import app.anim.AdapterAnimation;

import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.playerui.TikTokActivity;

public abstract class AbstractPersonalListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public PersonalVideoAdapter adapter;
    public static final int TYPE_PUBLIC = 1;

    /**
     * The id of the user whose videos are listed, read from the "uid" argument; loadData sends it
     * with every request.
     */
    private String userId;
    private View emptyView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle holding "uid", because equals is
        // called on userId further down.
        userId = getArguments().getString("uid");
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);

        // Spacing of 2 dp between the cells, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dp2px(getContext(), 2f)));
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(), 3));
        // The tab type picks the AppState list the adapter starts with, so data left in it for
        // that tab shows up at once.
        adapter = new PersonalVideoAdapter(getContext(), AppState.getVideoList(getTabType()), R.layout.hot_grid_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               // Passes this fragment, whose onActivityResult handles the reload flag, together
               // with the tab type and clicked position. The host activity must be a
               // PersonalCenterActivity for the cast to succeed.
               TikTokActivity.launch(AbstractPersonalListFragment.this, 1, getTabType(), position, ((PersonalCenterActivity)getActivity()).isSelfPage());
            }
        });
        recyclerView.setAdapter(adapter);
        emptyView = inflater.inflate(R.layout.peronal_video_list_empty, null);
        // When the listed user is not the current user, the empty view's description is replaced
        // with different text.
        if (!userId.equals(AppState.getUid(getAppContext()))) {
            ((TextView)emptyView.findViewById(R.id.description)).setText("没有更多作品了");
        }
        adapter.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the videos stored for this tab before the fragment is torn down, so a later
        // fragment for the same tab type does not start with them.
        AppState.clearVideos(getTabType());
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
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNextPage();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // flag 4 in the result code means the list changed in the player
        if ((resultCode & TikTokActivity.RESULT_RELOAD) == TikTokActivity.RESULT_RELOAD) {
            // Only the reload bit is tested, so a result code that carries it together with other
            // bits still triggers the redraw and the refresh of all tabs.
            adapter.notifyDataSetChanged();
            ((PersonalCenterActivity)getActivity()).refreshAll();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadNextPage() {
        loadData(false);
    }

    public abstract int getTabType();

    public abstract String getApiPath();

    /**
     * Needs onCreateView to have run first, since the request uses userId and the callbacks use
     * the adapter without a null check.
     */
    public void loadData(final boolean isRefresh) {
        // A refresh asks for page "1"; otherwise the page is AppState.getPageCount for this tab
        // plus one, so a count of 2 requests page "3".
        String pageNo = null;
        if (isRefresh) {
            pageNo = "1";
        } else {
            pageNo = "" +(AppState.getPageCount(getTabType()) + 1);
        }
        VideoApi.getPersonalVideoList(getAppContext(), getApiPath(), userId, pageNo, AppState.PAGE_SIZE + "", new ApiCallback<BaseListBean<PersonalVideoListItemBean>>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // There is no refresh header here, so on error the only step is the loadMoreFail call on the
                // adapter.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<PersonalVideoListItemBean> result) {
                if (isRefresh) {
                    // A refresh replaces the items via replaceData, while paging loads append them via addData.
                    adapter.replaceData(result.getList());
                } else {
                    adapter.addData(result.getList());
                }
                // A page with exactly AppState.PAGE_SIZE items keeps load-more open. A shorter
                // page ends it with loadMoreEnd(true), where the feed fragments pass false.
                if(result.getList().size() == AppState.PAGE_SIZE) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        });
    }
}
