/*
 * Signs in, opens MainActivity and exercises the pager of its first tab against the local backend
 * server. The tests cover the default page, paging through the newest list, the player it opens
 * and the result that comes back, and the download menu item's membership gate. They also cover
 * the live page, pull-to-refresh, and the empty favourites message. Each test clears the three
 * cached video lists in AppState before and after it, so no list loaded by one test is seen by
 * another. Helpers give grids a fixed 480 by 800 measure and layout so that children exist and
 * scroll positions can be read.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.AppState;
import app.network.Backend;
import app.network.VideoApi;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.LongVideoPlayerTest;
import com.sd.huolient.playerui.TikTokActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The 美女 tab of MainActivity: its pager 收藏 / 发现 / 最新 / 电视 against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabTest {
    /**
     * Set by open; tests use it to read started activities, send menu clicks and find tab title
     * views.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Types 1 to 3 are the video lists cached in AppState; type 1 is the list the newest grid
        // shares, as the identity check below shows.
        for (int type = 1; type <= 3; type++) AppState.clearVideos(type);
    }

    @After
    public void tearDown() {
        for (int type = 1; type <= 3; type++) AppState.clearVideos(type);
        Backend.stop();
    }

    /** Logs in as the splash screen does (user info stored), then opens MainActivity on its first tab. */
    private HomeFragment open(String username, String password) throws Exception {
        LongVideoPlayerTest.signIn(username, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        // Fails here with a clear message rather than with a later NullPointerException in a
        // caller.
        throw new AssertionError("no HomeFragment");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(HomeFragment home, int index) {
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        // The unchecked cast lets each caller name the page type it expects; a wrong index
        // surfaces as a ClassCastException at the caller's assignment.
        return (T) ((SessionPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Measures and lays out a fragment's grid with EXACTLY specs of 480 by 800 pixels so that
     * RecyclerView creates and positions its children. Callers run it again after
     * scrollToPosition, because a scroll request only takes effect on the next layout pass.
     */
    public static RecyclerView lay(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.hot_grid_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Appends n public rows owned by uid 10002 with ids counting up from 100; the create_at
     * seconds field is the index, so for n = 30 the times run from 00:00:00 to 00:00:29.
     */
    private static void addVideos(int n) {
        for (int i = 0; i < n; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(100 + i));
            row.addProperty("uid", "10002");
            row.addProperty("is_public", "1");
            row.addProperty("create_at", String.format("2023-01-01 00:00:%02d", i));
            Backend.server.table("hot_videos").add(row);
        }
    }

    @Test
    public void opensOnDiscoverWithTheBackendsVideosAndPagesToTheEnd() throws Exception {
        addVideos(30);
        HomeFragment home = open("小雨", "123456");
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        // The pager opens on index 1, the random feed, not on the favourites page at index 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(home, 1) instanceof RandomVideoRequest);
        HotListFragment newest = page(home, 2);
        // The 6 seeded rows plus 30 added ones make 36 in the table; the first page holds 30 of
        // them.
        Backend.idleUntil(() -> newest.adapter.getData().size() == 30);
        assertEquals("7", newest.adapter.getData().get(0).getId());
        // The == check proves identity: the adapter and AppState share one list object, which the
        // player test relies on when it watches that list grow.
        assertTrue(AppState.getVideoList(1) == newest.adapter.getData());

        RecyclerView grid = lay(newest);
        assertTrue(grid.getChildCount() > 0);
        grid.scrollToPosition(29);
        lay(newest);
        // Scrolling to the last position makes the grid load the next page, which brings the
        // remaining 6 rows for a total of 30 + 6 = 36.
        Backend.idleUntil(() -> newest.adapter.getData().size() == 36);
        // Position 35 is the last row, and it carries id 100, the first row addVideos inserted.
        assertEquals("100", newest.adapter.getData().get(35).getId());

        // Its title: a first tap shows the page, a second scrolls it back to the top.
        View title = titled(main.getTabTopView(0), "最新");
        title.performClick();
        assertEquals(2, pager.getCurrentItem());
        // Before the second tap the grid is still scrolled away from the top, so the assertion
        // after that tap shows it was the tap that scrolled back.
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        title.performClick();
        // lay runs again because the scroll back to the top only applies at the next layout pass.
        assertEquals(0, ((GridLayoutManager) lay(newest).getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Searches depth first for a TextView whose text equals the given text and returns the first
     * match or null; the instanceof test in the loop condition stops the loop at once for views
     * that are not groups.
     */
    private static View titled(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = titled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tappingAVideoOpensThePlayerOnItAndItsResultRedrawsTheGrid() throws Exception {
        addVideos(30);
        HotListFragment newest = page(open("小雨", "123456"), 2);
        Backend.idleUntil(() -> newest.adapter.getData().size() == 30);
        List<HotVideoListItemBean> videos = AppState.getVideoList(1);
        // Position 2 is tapped so that finding the matching video at position 2 in the player
        // shows it opened on the tapped item rather than on the first one.
        lay(newest).findViewHolderForAdapterPosition(2).itemView.performClick();

        // The grid starts the player for a result, so the intent comes from the for-result queue
        // and is handed back through receiveResult below.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        TikTokActivity player = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        // Runs pending main-looper tasks so the player's pages are created and bound before the
        // page at position 2 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = player.findViewById(R.id.recycler);
        ViewGroup shown = (ViewGroup) pages.getLayoutManager().findViewByPosition(2);
        PlayerView view = null;
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (shown.getChildAt(i) instanceof PlayerView) view = (PlayerView) shown.getChildAt(i);
        }
        String uri = view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        // The URI is decoded first so that a percent-encoded URI still matches src as stored in
        // the list; the raw URI serves as the failure message.
        assertTrue(uri, java.net.URLDecoder.decode(uri, "UTF-8").endsWith(videos.get(2).getSrc()));

        // Paging to the end loads the next page into the list the grid shares; back in the grid it is redrawn.
        pages.scrollToPosition(29);
        // videos is the same object the grid's adapter holds, so its growth to 36 shows the player
        // appended the next page to the shared list.
        Backend.idleUntil(() -> videos.size() == 36);
        int[] redrawn = {0};
        // Registered only after the load, so only notifications from this point on are counted.
        newest.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        player.finish();
        // The player's result code and intent are handed to the main activity by hand; exactly one
        // full redraw of the grid must follow.
        shadowOf(main).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(1, redrawn[0]);
    }

    @Test
    public void theDownloadItemIsForAnnualMembersOnly() throws Exception {
        open("小雨", "123456");
        Backend.payMembership("30"); // a month's member
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Activities started during sign-in and payment were drained above, so the null check
        // below only sees what this click starts.
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("只有年会员才能批量下载", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A monthly member gets only the dialog; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        Backend.payMembership("198"); // a year's
        // The link the second click should open is the web download URL from the user info that
        // payMembership just stored.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.getUserInfo(main).getWeb_down_url()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers one activity that handles the link, so the package manager can resolve it when
        // the menu item builds its chooser.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(link, browser);
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the original view intent in EXTRA_INTENT; only its data URI is
        // compared.
        assertEquals(link.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void liveTabShowsStreamsUnderTheBanner() throws Exception {
        HomeFragment home = open("小雨", "123456");
        LiveFragment live = page(home, 3);
        // Waits for three items in the live adapter; the banner sits in the grid's first child and
        // the streams follow from the second.
        Backend.idleUntil(() -> live.adapter.getData().size() == 3);
        RecyclerView grid = lay(live);
        Banner banner = grid.getChildAt(0).findViewById(R.id.banner);
        // Waits until the banner's inner ViewPager has an adapter and a first page whose ImageView
        // already has a drawable, that is, until its first image has loaded.
        Backend.idleUntil(() -> {
            ViewPager images = (ViewPager) banner.getChildAt(0);
            return images.getAdapter() != null && images.getChildCount() > 0 && ((ImageView) images.getChildAt(0)).getDrawable() != null;
        });
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("舞蹈直播间", ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // The two columns under the banner are 2 dp + 2 dp apart.
        assertEquals(4, grid.getChildAt(2).getLeft() - grid.getChildAt(1).getRight());

        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first banner page opens the browser activity on the server's welcome page.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sd.huolient.browser.BrowserActivity", page.getComponent().getClassName());
        assertTrue(page.getDataString().endsWith("/page/welcome"));
        grid.getChildAt(1).performClick();
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertTrue(stream.getStringExtra("url").endsWith("/media/live/0.mp4"));
        // getBooleanExtra defaults to false, so the stream intent must carry isLive set to true.
        assertTrue(stream.getBooleanExtra("isLive", false));
    }

    @Test
    public void pullingRefreshesTheGridAndAFailedRefreshStillStopsTheSpinner() throws Exception {
        HotListFragment newest = page(open("小雨", "123456"), 2);
        // A fresh table gives 6 rows here; the one added row makes 7 after the refresh, with row
        // 100 last.
        Backend.idleUntil(() -> newest.adapter.getData().size() == 6);
        addVideos(1);
        pull(newest);
        Backend.idleUntil(() -> !newest.swipeRefreshLayout.isRefreshing());
        assertEquals(7, newest.adapter.getData().size());
        assertEquals("100", newest.adapter.getData().get(6).getId());

        // Points requests at loopback port 1 so the next refresh fails to connect; the spinner
        // must still stop and the 7 rows stay. The next test's Backend.start resets baseUrl.
        VideoApi.baseUrl = "http://127.0.0.1:1";
        pull(newest);
        Backend.idleUntil(() -> !newest.swipeRefreshLayout.isRefreshing());
        assertEquals(7, newest.adapter.getData().size());
    }

    /**
     * Drags from y 100 down to y 700 in ten moves of 60 px each over 120 ms of event time, then
     * lifts. It asserts the layout is refreshing, so a gesture that triggers no refresh fails here
     * rather than timing out in the later wait.
     */
    private static void pull(HotListFragment grid) {
        View layout = grid.swipeRefreshLayout;
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(grid.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void noFavouritesShowsTheEmptyMessage() throws Exception {
        // This user has no favourites, so the grid's single child is a ViewGroup whose first child
        // shows the empty message.
        HotListFragment favourites = page(open("莉莉", "lily888"), 0);
        RecyclerView grid = favourites.getView().findViewById(R.id.hot_grid_view);
        // lay sits inside the condition so each poll lays the grid out again; the empty view only
        // shows up as a child after such a pass.
        Backend.idleUntil(() -> lay(favourites).getChildCount() == 1 && grid.getChildAt(0) instanceof ViewGroup);
        assertEquals("您还没有任何收藏哦", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
