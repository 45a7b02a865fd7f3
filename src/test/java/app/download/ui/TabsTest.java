/*
 * Drives MainActivity's video, more and task tabs and YouHomePageActivity under Robolectric
 * against the Backend helper. setUp starts the backend and clears AppState's config, and tearDown
 * stops it. Each test logs in through Backend.logIn, or through signIn when the screen also needs
 * stored user info. tab() then builds a new MainActivity, moves its ViewPager and returns that
 * tab's fragment, while page() and find() reach nested fragments. Rows come from row(), which lays
 * a list out so holders exist. Adapters' data is read after waiting through Backend.idleUntil, and
 * some tests edit Backend.server's tables directly before the screen loads or reloads.
 */
package app.download.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParser;
import com.sd.huolient.R;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.YouHomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** The main screen's 视频, 更多 and 福利 tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Replaced on every tab() call, so title(), menu clicks and started-activity checks refer to
     * the MainActivity built last.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Clears the stored config before any activity is built.
        AppState.setConfig(RuntimeEnvironment.getApplication(), null); // as before the splash
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theVideoTabShowsEachCategoryAndATileOpensThePlayer() throws Exception {
        Backend.logIn("小雨", "123456");
        // Tab 1 holds the video pager, whose category pages are child fragments reached through
        // page().
        VideoPagerFragment pager = tab(1, VideoPagerFragment.class);
        RecyclerView dance = list(page(pager, TabTypeOne.class));
        // The first page is waited on directly. waitTitles does the same wait for the other two
        // pages and returns the titles as one string.
        Backend.idleUntil(() -> titles(dance).size() == 4);
        assertEquals("[猫咪跳舞, 韩舞翻跳合集, 爵士舞基础教学, 古典舞 水袖]", titles(dance).toString());
        assertEquals("[狗狗唱歌, 钢琴曲 卡农, 现场版 夜空中最亮的星, 吉他指弹入门]", waitTitles(list(page(pager, TabTypeTwo.class)), 4));
        assertEquals("[电影配乐赏析, 经典电影片段 回顾]", waitTitles(list(page(pager, TabTypeThree.class)), 2));

        // Row 1 of the dance page is y2. Its intent carries that video id and a channel name.
        row(dance, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sd.huolient.longvideo.LongVideoPlayerActivity", play.getComponent().getClassName());
        assertEquals("y2", play.getStringExtra("videoId"));
        assertEquals("舞蹈精选", play.getStringExtra("channel_name"));
    }

    @Test
    public void aPullReloadsTheCategoryFromItsFirstPageAndAFailedOneStopsTheSpinner() throws Exception {
        Backend.logIn("小雨", "123456");
        TabTypeOne dance = page(tab(1, VideoPagerFragment.class), TabTypeOne.class);
        Backend.idleUntil(() -> titles(list(dance)).size() == 4);
        // Inserted straight into the server's table after the first load, so only a reload can
        // show it.
        Backend.server.table("you_videos").add(JsonParser.parseString(
                "{video_id: 'y11', title: '新舞', length: '01:00', channel_id: 'c1', category: '1', publish: '2024-06-01', view_count: '1'}"));
        pull(dance.refreshLayout);
        Backend.idleUntil(() -> titles(list(dance)).size() == 5);
        // The new video is first after the pull, so the reload starts again from the first page
        // rather than appending.
        assertEquals("新舞", titles(list(dance)).get(0));

        MockWebServer gone = new MockWebServer();
        gone.start();
        gone.shutdown();
        // A server started and then shut down leaves a URL on which connections fail.
        VideoApi.baseUrl = gone.url("").toString().replaceAll("/$", "");
        pull(dance.refreshLayout);
        // The spinner must be on before the failure is handled and off after it. The five rows
        // stay as they were.
        assertTrue(dance.refreshLayout.isRefreshing());
        Backend.idleUntil(() -> !dance.refreshLayout.isRefreshing());
        assertEquals(5, titles(list(dance)).size());
    }

    /** The video tab's page title in the top bar. */
    private View title(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches tab 1's top view by text. found.get(0) throws if no view carries the text.
        activity.getTabTopView(1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void pull(View layout) {
        // One timestamp for all events. The finger goes down at y=100, makes ten moves of 60 px
        // every 10 ms, and lifts at y=700 at t+120, a 600 px drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 60 * i, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void theFavouritesPageListsTheUsersFavourites() throws Exception {
        Backend.logIn("小雨", "123456");
        VideoPagerFragment pager = tab(1, VideoPagerFragment.class);
        // Clicking the top-bar title switches the pager to the favourites page before page() looks
        // for it.
        title("收藏").performClick();
        RecyclerView favourites = list(page(pager, FavoriteFragment.class));
        assertEquals("[韩舞翻跳合集]", waitTitles(favourites, 1));
    }

    @Test
    public void theMoreGridTilesOpenTheirScreens() throws Exception {
        // signIn rather than logIn, so that AppState also holds the user info.
        signIn("小雨", "123456");
        RecyclerView grid = (RecyclerView) tab(2, MoreGridFragment.class).getView();
        // The expected screen for each tile index, compared by short class name.
        String[] screens = {"YouMoreSearchActivity", "YouMoreListActivity", "YouMoreListActivity", "YouMoreListActivity",
                "YouMoreSubActivity", "YouHomePageActivity", "DownloadActivity"};
        for (int i = 0; i < screens.length; i++) {
            row(grid, i).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The greedy ".*\\." strips everything up to the last dot, so
            // ".longvideo.YouMoreListActivity" becomes "YouMoreListActivity".
            assertEquals(screens[i], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // Tiles 1 to 3 share a screen, so tile 2 is also checked by its path extra and tile 5
            // by its uid extra.
            if (i == 2) assertEquals("/you_new_play", next.getStringExtra("path"));
            if (i == 5) assertEquals("10001", next.getStringExtra("uid"));
        }
        // The tile's label holds a line break.
        assertEquals("下载\n管理", ((TextView) row(grid, 6).findViewById(R.id.text)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.toolbar_search);
        assertEquals("com.sd.huolient.longvideo.YouSearchActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsRefusedMySubscriptionsAndTheDownloads() throws Exception {
        // No login here, so the grid is shown to a guest.
        RecyclerView grid = (RecyclerView) tab(2, MoreGridFragment.class).getView();
        for (int tile : new int[]{5, 6}) {
            row(grid, tile).performClick();
            // A refused tile starts nothing and shows a dialog instead. The dialog is dismissed
            // before the next tile is tried.
            assertNull(shadowOf(activity).getNextStartedActivity());
            Dialog gate = ShadowDialog.getLatestDialog();
            assertTrue(gate.isShowing());
            gate.dismiss();
        }
    }

    @Test
    public void theTasksTabListsTheBackendsTasksAfterTheInviteRows() throws Exception {
        Backend.logIn("小雨", "123456");
        TaskFragment tasks = tab(3, TaskFragment.class);
        RecyclerView list = list(tasks);
        // Six rows: the two invite rows, then four tasks from the backend.
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 6);
        assertEquals("[邀请新用户, 补填邀请码, 每日签到, 观看视频, 分享好友, 完善资料]", names(tasks).toString());

        // a backend task's button: its popup opens the task's page
        row(list, 3).findViewById(R.id.search_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView open = popup.getContentView().findViewById(R.id.action_channel);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The task's page opens as an ACTION_VIEW intent on the backend's own URL plus the task's
        // path.
        assertEquals(Backend.server.url() + "/page/watch", view.getDataString());

        // the invite row's button offers sharing, membership and the agent centre
        row(list, 0).findViewById(R.id.search_more).performClick();
        // Read again so that the invite row's new popup is used, not the task's.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.action_collect)).performClick();
        assertEquals("com.sd.huolient.homeui.MemberActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 补填邀请码: the dialog sends the code
        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("A10004");
        dialog.findViewById(R.id.ok).performClick();
        Backend.idleUntil(() -> "邀请码补填成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aKeywordInTheTaskSearchBoxListsOnlyMatchingTasks() throws Exception {
        Backend.logIn("小雨", "123456");
        TaskFragment tasks = tab(3, TaskFragment.class);
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 6);
        EditText box = activity.getTabTopView(3).findViewById(R.id.edit);
        box.setText("视频");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        // Three rows: both invite rows stay, plus the single task whose name contains the word.
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 3);
        assertEquals("[邀请新用户, 补填邀请码, 观看视频]", names(tasks).toString());

        // a word without tasks leaves the invite rows; cleared, the box lists each task once
        box.setText("没有的任务");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the two invite rows remain.
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 2);
        synchronized (Backend.server) { // drawn before the refresh is answered: the footer asks for more
            // Inside the block, the clear click starts the refresh and row() draws row 0.
            activity.getTabTopView(3).findViewById(R.id.clear_text).performClick();
            row(list(tasks), 0);
        }
        // Leaves time for both requests. The next two lines keep idling for another 500 ms so that
        // a late reply is still handled before the check.
        Thread.sleep(300); // the refresh's answer waits behind the footer's request
        long settled = System.currentTimeMillis() + 500;
        Backend.idleUntil(() -> System.currentTimeMillis() > settled);
        // The exact list is compared, so a task that appeared twice would fail the check.
        assertEquals("[邀请新用户, 补填邀请码, 每日签到, 观看视频, 分享好友, 完善资料]", names(tasks).toString());
    }

    @Test
    public void mySubscriptionsTileOpensMyChannelsAndVideos() throws Exception {
        YouHomePageActivity home = homePageOf("小雨", "123456");
        // Both lists are fragments in the home page's own manager, found by type.
        HotFragment channels = find(home.getSupportFragmentManager(), HotFragment.class);
        Backend.idleUntil(() -> channels.adapter.getData().size() == 1);
        assertEquals("舞蹈精选", channels.adapter.getData().get(0).getChannel_name());
        MoreListFragment videos = find(home.getSupportFragmentManager(), MoreListFragment.class);
        Backend.idleUntil(() -> videos.adapter.getData().size() == 1);
        row(list(videos), 0).performClick();
        assertEquals("y2", shadowOf(home).getNextStartedActivity().getStringExtra("videoId"));
        // one's own channels are not offered for subscribing
        assertEquals(View.GONE, popupOf(list(channels)).findViewById(R.id.action_collect).getVisibility());
    }

    @Test
    public void aFullPageOfTasksIsFollowedByTheNextPage() throws Exception {
        // Adds t5 to t31, 27 tasks, to the four the table already lists, 31 in all.
        for (int i = 5; i <= 31; i++) {
            Backend.server.table("tasks").add(JsonParser.parseString("{id: 't" + i + "', name: '任务" + i + "', intro: '', url: ''}"));
        }
        Backend.logIn("小雨", "123456");
        TaskFragment tasks = tab(3, TaskFragment.class);
        RecyclerView list = list(tasks);
        // 32 rows: the two invite rows and the first 30 tasks, leaving 任务31 for the next page.
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 32);
        // Scrolling to the last row and laying it out binds that row, after which the next page is
        // loaded.
        list.scrollToPosition(31);
        row(list, 31);
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 33);
        // The 31st task arrives as one more row, at adapter index 32.
        assertEquals("任务31", tasks.adapter.getData().get(32).getName());
    }

    @Test
    public void someoneElsesPageOffersSubscribingAndCollecting() throws Exception {
        // A second user signs in and opens the page of uid 10001.
        signIn("阿杰", "abc123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YouHomePageActivity.class).putExtra("uid", "10001");
        YouHomePageActivity home = Robolectric.buildActivity(YouHomePageActivity.class, open).setup().get();
        // Idled so the home page's fragments are added before find() runs.
        shadowOf(getMainLooper()).idle();
        HotFragment channels = find(home.getSupportFragmentManager(), HotFragment.class);
        Backend.idleUntil(() -> channels.adapter.getData().size() == 1);
        // On someone else's page the channel popup's collect item reads as subscribing.
        TextView subscribe = popupOf(list(channels)).findViewById(R.id.action_collect);
        assertEquals("订阅", subscribe.getText().toString());
        subscribe.performClick();
        Backend.idleUntil(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second users row's subs list gains c1 after the channels it already had.
        assertTrue(Backend.server.table("users").get(1).toString().contains("\"subs\":[\"c2\",\"c3\",\"c1\"]"));

        MoreListFragment videos = find(home.getSupportFragmentManager(), MoreListFragment.class);
        Backend.idleUntil(() -> videos.adapter.getData().size() == 1);
        View menu = popupOf(list(videos));
        // A video on someone else's page also offers the home action.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.action_home).getVisibility());
        menu.findViewById(R.id.action_collect).performClick();
        Backend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.server.table("users").get(1).toString().contains("\"you_fav\":[{\"video_id\":\"y2\""));
    }

    @Test
    public void anEmptyInviteCodeIsRefusedBeforeItIsSent() throws Exception {
        Backend.logIn("阿杰", "abc123");
        TaskFragment tasks = tab(3, TaskFragment.class);
        Backend.idleUntil(() -> tasks.adapter.getData().size() == 6);
        row(list(tasks), 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("  ");
        dialog.findViewById(R.id.ok).performClick();
        // Checked without any idle, so the refusal is shown before a request could be answered.
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithoutFavouritesIsToldSo() throws Exception {
        // A user with no favourites. The single row holds the empty message, which text() reads.
        Backend.logIn("莉莉", "lily888");
        VideoPagerFragment pager = tab(1, VideoPagerFragment.class);
        title("收藏").performClick();
        RecyclerView favourites = list(page(pager, FavoriteFragment.class));
        Backend.idleUntil(() -> text(row(favourites, 0)).contains("您还没有任何收藏哦"));
    }

    private static String text(View view) {
        // A TextView gives its text and a group gives its children's texts joined in order. Any
        // other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Logged in as the login screen leaves it (user info stored), MainActivity's 我的订阅 tile, the page it opens. */
    private YouHomePageActivity homePageOf(String username, String password) throws Exception {
        signIn(username, password);
        // Tile 5 is 我的订阅. The intent it starts is used to build the real home page.
        row((RecyclerView) tab(2, MoreGridFragment.class).getView(), 5).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        YouHomePageActivity home = Robolectric.buildActivity(YouHomePageActivity.class, open).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static void signIn(String username, String password) throws Exception {
        Backend.logIn(username, password);
        Context app = RuntimeEnvironment.getApplication();
        // Fetches the user info and stores it in AppState in the success callback.
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean info) {
                AppState.setUserInfo(app, info);
            }
        });
        // Waits until the callback has stored the info.
        Backend.idleUntil(() -> AppState.getUserInfo(app) != null);
    }

    /** The first row's more button clicked: the popup's content. */
    private static View popupOf(RecyclerView list) {
        row(list, 0).findViewById(R.id.search_more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** MainActivity on the given tab, and that tab's fragment. */
    private <T extends Fragment> T tab(int index, Class<T> type) {
        // A new MainActivity on every call, kept in the field for later checks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index);
        shadowOf(getMainLooper()).idle();
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T page(VideoPagerFragment pager, Class<T> type) {
        // Idled first so that the pager's child pages are attached.
        shadowOf(getMainLooper()).idle();
        return find(pager.getChildFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // The first fragment of the type is returned. If none matches, an AssertionError naming
        // the type is thrown.
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    private static RecyclerView list(Fragment page) {
        // Each page keeps its list under hot_grid_view.
        return page.getView().findViewById(R.id.hot_grid_view);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Items are cast to YouListItemBean, so only lists of that bean can be read here.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) titles.add(((YouListItemBean) o).getTitle());
        return titles;
    }

    private static String waitTitles(RecyclerView list, int count) throws Exception {
        Backend.idleUntil(() -> titles(list).size() == count);
        return titles(list).toString();
    }

    private static List<String> names(TaskFragment tasks) {
        List<String> names = new ArrayList<>();
        for (TaskItemBean t : tasks.adapter.getData()) names.add(t.getName());
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // At 4000 px tall this binds more rows than a screen-sized list. A position outside the
        // area has no holder, so itemView throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
