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
import android.widget.EditText;
import android.widget.ImageView;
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

import c.b.a.a.a_2;
import c.g.a.b.a.c_2;
import c.g.a.b.a.e_2;

import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.homeui.TestActivity;
import com.sd.huolient.interact.PersonalCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Session list screen with pull-to-refresh, paged loading of 30 sessions per request, and a search
 * bar taken from the main activity's tab header.
 */
public class SessionFragment extends BaseFragment {
    private static final int DEFAULT_PAGE_SIZE = 1;
    private static final float PULL_THRESHOLD = 0.3F;
    private RecyclerView recyclerView;
    public SessionAdapter sessionAdapter;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeader;
    private EditText searchEdit;
    private View searchBar;
    private String searchKeyword;


    private List<SessionItemBean> sessionItems = new ArrayList<>();
    /**
     * The search bar starts hidden and is shown or hidden by the toolbar search item.
     */
    private int searchVisibility = View.GONE;
    private int selectedPosition = -1;
    /**
     * Binds one conversation row: avatar, unread badge, last message, peer name and time.
     */
    public static class SessionAdapter
            extends c_2<SessionItemBean, e_2> {
        public SessionAdapter(List<SessionItemBean> datas) {
            super(R.layout.session_item, datas);
            d1(true);
        }

        private void openUserProfile(SessionItemBean sessionBean, View view) {
            PersonalCenterActivity.start(H, sessionBean.getTarget().getUid());
        }

        @Override
        public void A(e_2 helper, SessionItemBean item) {
            helper.k(R.id.center_icon).setOnClickListener(
                    new AdapterSessionClickListener(this, item));
            // imageview
            ImageLoader.loadAvatar(H,
                    item.getTarget().getAvatar(),  (ImageView) helper.k(R.id.center_icon));
            // The unread count arrives as a string, so a null or non-numeric value throws here,
            // and zero or less hides the badge.
            if (Integer.valueOf(item.getUnread_count()) > 0) {
                ((TextView)helper.k(R.id.corner_red_dot)).setText(item.getUnread_count());
                helper.k(R.id.corner_red_dot).setVisibility(View.VISIBLE);
            }else {
                helper.k(R.id.corner_red_dot).setVisibility(View.GONE);
            }
            // text
            ((TextView)helper.k(R.id.last_msg)).setText(item.getNew_msg());
            ((TextView)helper.k(R.id.target_user_name)).setText(item.getTarget().getUsername());
            ((TextView)helper.k(R.id.latest_message_time)).setText(item.getTime());
        }

        public void openPersonalCenter(SessionItemBean sessionBean, View view) {
            PersonalCenterActivity.start(H, sessionBean.getTarget().getUid());
        }
    }

    /**
     * Static accessors used by the listeners. setSelectedPosition returns the value it stored.
     */
    public static int setSelectedPosition(
            SessionFragment SessionFragment, int i) {
        SessionFragment.selectedPosition = i;
        return i;
    }

    public static void refreshData(SessionFragment SessionFragment) {
        SessionFragment.refresh();
    }

    public static EditText getSearchEdit(SessionFragment mySessionFragment) {
        return mySessionFragment.searchEdit;
    }

    public static RecyclerView getRecyclerView(SessionFragment mySessionFragment) {
        return mySessionFragment.recyclerView;
    }

    /**
     * Inflated without a parent. It also keeps the shoot view so the refresh callbacks can animate
     * it.
     */
    private View createRefreshHeader() {
        View inflate = LayoutInflater.from(i()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeader = (ShootRefreshView) inflate.findViewById(R.id.shoot_view);
        return inflate;
    }


    private void clearSearch(View view) {
        searchEdit.setText("");
        loadSessions(true);
    }

    private void refresh() {
        loadSessions(false);
    }

    @Override
    public void A0(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_you_toolbar, menu);
        super.A0(menu, menuInflater);
    }
    @a.b.o0
    @Override
    public View B0(@a.b.m0 LayoutInflater layoutInflater, @a.b.o0 ViewGroup viewGroup, @a.b.o0 Bundle bundle) {
        Log.e("mamz","task fragment onCreateView");
        View inflate = layoutInflater.inflate(R.layout.fragment_hot, viewGroup, false);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(q()));
        sessionAdapter = new SessionAdapter(sessionItems);
        sessionAdapter.p1(new AdapterAnimation());
        // The load-more trigger fetches the next page instead of reloading from page 1.
        sessionAdapter.u1(new c_2.m() {
            @Override
            public void a() {
                SessionFragment.refreshData(SessionFragment.this);
            }
        }, recyclerView);
        // Remembers the tapped row before the next screen opens.
        sessionAdapter.setOnItemClickListener(new c_2.k_2() {
            @Override
            public void a(c_2 baseQuickAdapter, View view, int i) {
                selectedPosition = i;
                SessionFragment.this.g2(new Intent(SessionFragment.this.i(), TestActivity.class));
            }
        });

        recyclerView.setAdapter(sessionAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@a.b.m0 RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
            }

            @Override
            public void onScrolled(@a.b.m0 RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                // Any scroll takes focus from the search field and hides the keyboard. This is
                // skipped when no search bar was found.
                if (SessionFragment.getSearchEdit(SessionFragment.this) != null) {
                    SessionFragment.getRecyclerView(SessionFragment.this).requestFocus();
                    KeyboardUtils.hideKeyboard(SessionFragment.this.q(),
                            SessionFragment.getSearchEdit(SessionFragment.this));
                }
            }
        });
        refreshLayout = (SuperSwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHeader.refreshing();
                loadSessions(true);
            }
            @Override
            public void onPullDistance(int i) {
                // The pull ratio is distance over header height, and progress starts at 30% of it.
                // With a 200 px header and a 100 px pull, the ratio is 0.5 and progress is (0.5 -
                // 0.3) / 0.7 ≈ 0.29. It goes negative below 60 px and passes 1 beyond 200 px.
                float dimensionPixelSize = ((float) i) /
                        ((float) J().getDimensionPixelSize(R.dimen.pull_refresh_header_height));
                float progress = (dimensionPixelSize - SessionFragment.PULL_THRESHOLD) / 0.7F;
                refreshHeader.pullProgress(0.0f, progress);
            }
            @Override
            public void onPullEnable(boolean z) {
            }
        });

        // set editaction listener
        searchBar = ((MainActivity) i()).getTabTopView(3);
        // Search is wired only if the main activity gives a header view for tab 3.
        if (searchBar != null) {
            searchEdit = (EditText) searchBar.findViewById(R.id.edit);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int ac, KeyEvent keyEvent) {
                    // Editor actions that come with no key event are left unhandled.
                    if (keyEvent == null) {
                        return false;
                    }

                    // IME_ACTION_SEARCH (3) or KEYCODE_ENTER (66) counts as submit. Only key-up
                    // (ACTION_UP, 1) reloads, but both down and up are consumed.
                    if ((ac == 3) || (keyEvent.getKeyCode() == 66)) {
                        if (keyEvent.getAction() == 1) {
                            loadSessions(true);
                            KeyboardUtils.hideKeyboard(SessionFragment.this.q(),
                                    SessionFragment.getSearchEdit(SessionFragment.this));
                        }
                        return true;
                    }
                    return false;
                }
            });
            // clear text button listener
            searchBar.findViewById(R.id.clear_text).setOnClickListener((View.OnClickListener) view -> {
                searchEdit.setText("");
                loadSessions(true);
            });
        }

        R1(true);
        return inflate;
    }

    @Override
    public void C0() {
        super.C0();
    }

    @Override
    public boolean L0(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.toolbar_search) {
            // Toggles the search bar. Hiding it also dismisses the keyboard.
            if(searchVisibility == View.GONE){
                searchVisibility = View.VISIBLE;
            }else {
                searchVisibility = View.GONE;
                KeyboardUtils.hideKeyboard(q(),
                        this.searchEdit);
            }
            searchBar.setVisibility(searchVisibility);

        }
        return super.L0(menuItem);
    }

    @Override
    public void N0() {
        super.N0();
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void W0(@a.b.m0 View view, @a.b.o0 Bundle bundle) {
        Log.e("mamz","task fragment onViewCreated");
        super.W0(view, bundle);
        // The first load waits until the view exists, because loadSessions does nothing until the
        // adapter has been created in the view step.
        loadSessions(true);
    }
    @Override
    public void scrollToTop() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }
        recyclerView.I1(0);
    }
    @Override
    public void s0(int i, int i2, Intent intent) {
        // The result code is read as bit flags: bit 1 redraws the list and bit 2 forwards the
        // result to the main activity. A code of 3 does both.
        if ((i2 & 1) == 1) {
            sessionAdapter.notifyDataSetChanged();
        }
        if ((i2 & 2) == 2) {
            ((MainActivity) i()).onActivityResult(i, i2, intent);
        }
        super.s0(i, i2, intent);
    }


    public void loadSessions(boolean isRefresh) {
        // With no adapter yet there is nothing to load into, so the call is dropped.
        if (sessionAdapter == null)  {
            return;
        }
        if (isRefresh) {
            sessionAdapter.C0();
        }

        // The page number is 1 on refresh. Otherwise it is one past AppState.calculatePageCount of
        // the items already held. Page numbers and the size of 30 are sent as strings.
        String itemPercent = isRefresh ? "1" : new StringBuilder().append(AppState.calculatePageCount(sessionAdapter.N()) + 1).toString();
        // request
        VideoApi.getSessionList(getAppContext(), itemPercent, "30", new ApiCallback<SessionBean>(getAppContext()) {
            @Override
            public void onSuccess(SessionBean result) {
                // A refresh replaces the whole list. The header is reset 500 ms later rather than
                // at once.
                if (isRefresh) {
                    sessionAdapter.N().clear();
                    sessionAdapter.notifyDataSetChanged();
                    sessionAdapter.N().addAll(result.getList());
                    sessionAdapter.notifyDataSetChanged();
                    a_2.T(refreshHeader).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            refreshHeader.reset();
                        }
                    }, 500);
                } else {
                    sessionAdapter.k(result.getList());
                }
                // This 30 must match the page size sent in the request above. Only an exactly full
                // page takes the first branch.
                if (result.getList().size() == 30) {
                    sessionAdapter.C0();
                } else {
                    sessionAdapter.E0(false);
                }


            }

            @Override
            public void onError(Throwable e, String msg) {
                a_2.V(
                        "onError: e:", e, " msg:",
                        msg, "mamz");
                // Errors also stop the refresh indicator, with the same 500 ms delay as on
                // success.
                a_2.T(refreshHeader).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshHeader.reset();
                    }
                }, 500);
                sessionAdapter.F0();
            }
        });

    }

}
