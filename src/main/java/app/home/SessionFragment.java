/*
 * Shows a paged list of chat sessions, optionally filtered by a search field that MainActivity
 * hosts in its top view for tab index 3, and opens a chat when a row is tapped. Every load goes
 * through loadSessions, which calls VideoApi.getSessionList. A refresh (pull-down, search submit,
 * clear button, first view creation) asks for page 1 and replaces the list, while the adapter's
 * load-more callback asks for the next page and appends it. onCreateView must build the adapter,
 * refresh header and search views before loadSessions does anything. The static accessors let the
 * anonymous listeners reach private fields.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AdapterAnimation;
import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;
import app.update.KeyboardUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.messageui.activity.ChatActivity;
import com.sd.huolient.interact.PersonalCenterActivity;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends BaseFragment {
    private static final int DEFAULT_PAGE_SIZE = 1;
    /**
     * Fraction of the header height that must be pulled before the header's progress rises above
     * zero; see onPullDistance.
     */
    private static final float PULL_THRESHOLD = 0.3F;
    private RecyclerView recyclerView;
    public SessionAdapter sessionAdapter;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeader;
    private EditText searchEdit;
    private View searchBar;
    private String searchKeyword;


    /**
     * This same list instance becomes the adapter's data, so the adapter's getData() and this
     * field hold the rows shown.
     */
    private List<SessionItemBean> sessionItems = new ArrayList<>();
    /**
     * Whether the search bar is shown; it starts hidden and is toggled by the toolbar search item.
     */
    private int searchVisibility = View.GONE;
    /**
     * Position of the last tapped session, -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    /**
     * Binds one session row: avatar, unread badge, last message, user name and time. Load-more is
     * enabled here, but the fragment supplies the listener.
     */
    public static class SessionAdapter
            extends BaseQuickAdapter<SessionItemBean, BaseViewHolder> {
        public SessionAdapter(List<SessionItemBean> datas) {
            super(R.layout.session_item, datas);
            setEnableLoadMore(true);
        }

        private void openUserProfile(SessionItemBean sessionBean, View view) {
            PersonalCenterActivity.start(mContext, sessionBean.getTarget().getUid());
        }

        @Override
        public void convert(BaseViewHolder helper, SessionItemBean item) {
            // The avatar listener is set on every bind with the current item, so a recycled row
            // never keeps the listener of a previous item.
            helper.getView(R.id.center_icon).setOnClickListener(
                    new AdapterSessionClickListener(this, item));
            // imageview
            ImageLoader.loadImage(mContext,
                    item.getTarget().getAvatar(),  helper.getView(R.id.center_icon));
            // The unread count arrives as text and is parsed, so it must be numeric or
            // Integer.valueOf throws NumberFormatException. Both branches set visibility because
            // rows are recycled, and a badge shown for one item would otherwise stay visible for
            // the next.
            if (Integer.valueOf(item.getUnread_count()) > 0) {
                ((TextView)helper.getView(R.id.corner_red_dot)).setText(item.getUnread_count());
                helper.getView(R.id.corner_red_dot).setVisibility(View.VISIBLE);
            }else {
                helper.getView(R.id.corner_red_dot).setVisibility(View.GONE);
            }
            // text
            ((TextView)helper.getView(R.id.last_msg)).setText(item.getNew_msg());
            ((TextView)helper.getView(R.id.target_user_name)).setText(item.getTarget().getUsername());
            ((TextView)helper.getView(R.id.latest_message_time)).setText(item.getTime());
        }

        public void openPersonalCenter(SessionItemBean sessionBean, View view) {
            PersonalCenterActivity.start(mContext, sessionBean.getTarget().getUid());
        }
    }

    /**
     * Stores the position and returns it unchanged; passing 4 sets selectedPosition to 4 and
     * returns 4.
     */
    public static int setSelectedPosition(
            SessionFragment fragment, int position) {
        fragment.selectedPosition = position;
        return position;
    }

    /**
     * Used by the load-more listener to fetch the page after those already loaded and append it.
     */
    public static void refreshData(SessionFragment fragment) {
        fragment.loadNextPage();
    }

    public static EditText getSearchEdit(SessionFragment fragment) {
        return fragment.searchEdit;
    }

    public static RecyclerView getRecyclerView(SessionFragment fragment) {
        return fragment.recyclerView;
    }

    /**
     * Inflates with no parent and keeps the shoot view in refreshHeader. The pull callbacks and
     * load results drive that view, so this must run before any pull or load completes.
     */
    private View createRefreshHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeader = header.findViewById(R.id.shoot_view);
        return header;
    }


    private void clearSearch(View view) {
        searchEdit.setText("");
        loadSessions(true);
    }

    private void loadNextPage() {
        loadSessions(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_you_toolbar, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, @androidx.annotation.Nullable Bundle bundle) {
        Log.e("mamz","task fragment onCreateView");
        View root = layoutInflater.inflate(R.layout.fragment_hot, viewGroup, false);
        recyclerView = root.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sessionAdapter = new SessionAdapter(sessionItems);
        sessionAdapter.setLoadMoreView(new AdapterAnimation());
        // When the list nears its end the adapter calls this, and the next page is requested
        // through loadSessions(false).
        sessionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                SessionFragment.refreshData(SessionFragment.this);
            }
        }, recyclerView);
        sessionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Remembers the tapped row, then opens the chat with that session's id and target
                // user.
                selectedPosition = position;
                ChatActivity.start(getActivity(), sessionAdapter.getItem(position).getSid(), sessionAdapter.getItem(position).getTarget());
            }
        });

        recyclerView.setAdapter(sessionAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll moves focus from the search field to the list and hides the keyboard;
                // this is skipped when no search field was found.
                if (SessionFragment.getSearchEdit(SessionFragment.this) != null) {
                    SessionFragment.getRecyclerView(SessionFragment.this).requestFocus();
                    KeyboardUtils.hideKeyboard(SessionFragment.this.getContext(),
                            SessionFragment.getSearchEdit(SessionFragment.this));
                }
            }
        });
        refreshLayout = root.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header animation, then reloads page 1. The loadSessions callbacks
                // stop the animation 500 ms after the result arrives.
                refreshHeader.refreshing();
                loadSessions(true);
            }
            @Override
            public void onPullDistance(int distance) {
                // With a header height of 100 px, a 30 px pull gives ratio 0.3 and progress 0, and
                // a 100 px pull gives progress 1.0. Pulls under 30 px give negative progress, and
                // pulls past 100 px give more than 1.
                float ratio = ((float) distance) /
                        ((float) getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height));
                float progress = (ratio - SessionFragment.PULL_THRESHOLD) / 0.7F;
                refreshHeader.pullProgress(0.0f, progress);
            }
            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        // set editaction listener
        searchBar = ((MainActivity) getActivity()).getTabTopView(3);
        // If searchBar is null, searchEdit stays null: loadSessions then sends an empty keyword,
        // and the toolbar search item only falls through to the superclass.
        if (searchBar != null) {
            searchEdit = searchBar.findViewById(R.id.edit);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Editor actions other than search that come with no key event are left
                    // unhandled.
                    if (keyEvent == null && actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }

                    // IME_ACTION_SEARCH (3) or KEYCODE_ENTER (66) counts as submit. Only key-up
                    // (ACTION_UP, 1), or the search action with no key event, reloads, but both
                    // down and up are consumed.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            loadSessions(true);
                            KeyboardUtils.hideKeyboard(SessionFragment.this.getContext(),
                                    SessionFragment.getSearchEdit(SessionFragment.this));
                        }
                        return true;
                    }
                    return false;
                }
            });
            // clear text button listener
            searchBar.findViewById(R.id.clear_text).setOnClickListener(view -> {
                // Emptying the text and reloading page 1 drops the filter.
                searchEdit.setText("");
                loadSessions(true);
            });
        }

        // Needed so onCreateOptionsMenu is called and the toolbar search item appears.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.toolbar_search) {
            if (searchBar == null) return super.onOptionsItemSelected(menuItem);
            // Toggles between GONE and VISIBLE, starting from GONE, so the first tap shows the
            // bar; hiding it also closes the keyboard.
            if(searchVisibility == View.GONE){
                searchVisibility = View.VISIBLE;
            }else {
                searchVisibility = View.GONE;
                KeyboardUtils.hideKeyboard(getContext(),
                        this.searchEdit);
            }
            searchBar.setVisibility(searchVisibility);

        }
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
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle bundle) {
        Log.e("mamz","task fragment onViewCreated");
        super.onViewCreated(view, bundle);
        // The first load runs once the views exist, so the adapter check in loadSessions passes.
        loadSessions(true);
    }
    @Override
    public void scrollToTop() {
        // scrollToTop may be called before onCreateView has built the list.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the list and bit 2 forwards the result to
        // MainActivity. For example, resultCode 3 does both and 0 does neither.
        if ((resultCode & 1) == 1) {
            sessionAdapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void loadSessions(boolean isRefresh) {
        // Returns without sending a request until onCreateView has built the adapter.
        if (sessionAdapter == null)  {
            return;
        }
        if (isRefresh) {
            // Resets the adapter's load-more state before reloading, so an earlier end or failure
            // doesn't keep blocking load-more.
            sessionAdapter.loadMoreComplete();
        }

        // A refresh asks for page "1"; otherwise the next page is one more than
        // AppState.calculatePageCount of the loaded items, so a count of 2 requests "3". Page and
        // size are sent as strings.
        String page = isRefresh ? "1" : new StringBuilder().append(AppState.calculatePageCount(sessionAdapter.getData()) + 1).toString();
        // request
        searchKeyword = searchEdit == null ? "" : searchEdit.getText().toString();
        VideoApi.getSessionList(getAppContext(), searchKeyword, page, AppState.PAGE_SIZE + "", new ApiCallback<SessionBean>(getAppContext()) {
            @Override
            public void onSuccess(SessionBean result) {
                if (isRefresh) {
                    // A refresh replaces the whole list instead of appending. The header reset is
                    // delayed 500 ms so the animation stays visible briefly.
                    sessionAdapter.getData().clear();
                    sessionAdapter.notifyDataSetChanged();
                    sessionAdapter.getData().addAll(result.getList());
                    sessionAdapter.notifyDataSetChanged();
                    refreshHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            refreshHeader.reset();
                        }
                    }, 500);
                } else {
                    // Load-more appends the page with addData, which also notifies the adapter.
                    sessionAdapter.addData(result.getList());
                }
                // PAGE_SIZE must match the page size sent in the request above. Only an exactly full
                // page takes the first branch.
                if (result.getList().size() == AppState.PAGE_SIZE) {
                    sessionAdapter.loadMoreComplete();
                } else {
                    // A short page ends paging, so load-more is no longer requested; passing false
                    // keeps the end view shown.
                    sessionAdapter.loadMoreEnd(false);
                }


            }

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // On failure the refresh header is still reset after 500 ms and load-more is
                // marked failed, so neither the pull animation nor the footer stays in a loading
                // state.
                refreshHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshHeader.reset();
                    }
                }, 500);
                sessionAdapter.loadMoreFail();
            }
        });

    }

}
