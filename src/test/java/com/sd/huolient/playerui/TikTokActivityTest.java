/*
 * Tests TikTokActivity, the full-screen paging player, against the Backend test server. Each test
 * loads the first page of the hot list into AppState's SOURCE_HOT list, which the player reads,
 * then opens the player with TikTokActivity.launch from a fragment, for a result. The tests cover
 * four things: the single PlayerView moving to the settled page; the next page loading at the end
 * of the list with RESULT_REDRAW reported; comments stored in the tiktok_comments preferences; and
 * a tapped comment sent to the video's author. setUp clears the shared list and the stored
 * comments, so each test starts empty.
 */
package com.sd.huolient.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sd.huolient.R;
import com.sd.huolient.base.SlidingDeleteView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TikTokActivityTest {
    /**
     * The application context, used for API calls and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppState.clearVideos(AppState.SOURCE_HOT);
        // commit() writes synchronously, so the comments are gone before any player reads them.
        app.getSharedPreferences("tiktok_comments", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        AppState.clearVideos(AppState.SOURCE_HOT);
        Backend.stop();
    }

    /** The first page of the newest list, into the AppState list the grid shares with the player. */
    private List<HotVideoListItemBean> loadFirstPage() throws InterruptedException {
        // The callback result is held in an AtomicReference and waited for. The method returns
        // AppState's own list rather than the page, so pages the player appends later show up in
        // the caller's list.
        AtomicReference<List<HotVideoListItemBean>> page = new AtomicReference<>();
        VideoApi.getPagedList(app, "/hot_video/getList", "1", "30", new ApiCallback<BaseListBean<HotVideoListItemBean>>(app) {
            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> data) {
                page.set(data.getList());
            }
        });
        Backend.idleUntil(() -> page.get() != null);
        // setUp emptied the list, so this page starts at index 0.
        AppState.addVideos(AppState.SOURCE_HOT, page.get());
        return AppState.getVideoList(AppState.SOURCE_HOT);
    }

    /** Opened the way a grid opens it: launch from a fragment, for a result. */
    private TikTokActivity open(int position) {
        // A bare host with a view-less fragment, committed with commitNow so the fragment is
        // attached before launching from it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment grid = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(grid, "grid").commitNow();
        TikTokActivity.launch(grid, 1, AppState.SOURCE_HOT, position);
        // Takes the intent the host recorded for the fragment's for-result launch.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        TikTokActivity player = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        // Runs work the player posted during setup before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /**
     * Scans a page's direct children for the PlayerView. Only the current page holds it, so any
     * other page gives null.
     */
    private static PlayerView playerIn(View page) {
        ViewGroup group = (ViewGroup) page;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof PlayerView) return (PlayerView) group.getChildAt(i);
        }
        return null;
    }

    /**
     * Decodes the URL-encoded media URI so it compares with the raw getSrc value. Callers use
     * endsWith because the URI carries a server prefix.
     */
    private static String playing(PlayerView view) throws Exception {
        return URLDecoder.decode(view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString(), "UTF-8");
    }

    @Test
    public void opensAtTheTappedVideoAndPlaysIt() throws Exception {
        List<HotVideoListItemBean> videos = loadFirstPage();
        TikTokActivity player = open(3);
        RecyclerView pager = player.findViewById(R.id.recycler);

        PlayerView view = playerIn(pager.getLayoutManager().findViewByPosition(3));
        assertTrue(playing(view).endsWith(videos.get(3).getSrc()));
        assertTrue(view.getPlayer().getPlayWhenReady());

        // The next page settling moves the one player there.
        pager.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting an idle scroll state stands in for the swipe settling; this is the point where
        // the player moves.
        pager.getLayoutManager().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // assertSame checks that the same PlayerView instance was moved, not a new one made.
        assertSame(view, playerIn(pager.getLayoutManager().findViewByPosition(4)));
        assertTrue(playing(view).endsWith(videos.get(4).getSrc()));
        // With no page loaded, the result code stays 0 (RESULT_CANCELED).
        assertEquals(0, shadowOf(player).getResultCode());
    }

    @Test
    public void pagingPastTheEndLoadsTheNextPageAndTellsTheGridToRedraw() throws Exception {
        // Logs in so the uploads below are accepted.
        Backend.logIn("小雨", "123456");
        AtomicInteger added = new AtomicInteger();
        // Thirty uploads make the first page of 30 full, so position 29 is its last item.
        for (int i = 0; i < 30; i++) {
            VideoApi.sendVideo(app, "k" + i, Backend.server.url() + "/media/pic/k" + i + ".png", Backend.server.url() + "/media/video/k" + i + ".mp4", "1", "1", "1", "3", "1",
                    new ApiCallback<Object>(app) {
                        @Override
                        public void onSuccess(Object data) {
                            added.incrementAndGet();
                        }
                    });
        }
        Backend.idleUntil(() -> added.get() == 30);
        List<HotVideoListItemBean> videos = loadFirstPage();
        assertEquals(30, videos.size());

        TikTokActivity player = open(29);
        // Opening at the last item makes the player fetch the next page into the shared list (30 +
        // 6 = 36) and set RESULT_REDRAW for the grid.
        Backend.idleUntil(() -> videos.size() > 30);
        assertEquals(36, videos.size());
        assertEquals(TikTokActivity.RESULT_REDRAW, shadowOf(player).getResultCode());
    }

    @Test
    public void commentsAreAddedEditedDeletedAndKeptButTheAppsOwnDoNotSlide() throws Exception {
        loadFirstPage();
        TikTokActivity player = open(0);
        ListView list = player.findViewById(R.id.comment_list);
        // The app's own comments come first, from this resource array, so index system is the
        // user's first comment.
        int system = app.getResources().getStringArray(R.array.tiktok_system_comments).length;

        // This opens an input dialog, and answer() fills it in and confirms.
        player.findViewById(R.id.action).performClick();
        answer("好看");
        assertEquals("好看", list.getAdapter().getItem(system));
        // The edit button reopens the dialog pre-filled with that comment.
        list.getAdapter().getView(system, null, list).findViewById(R.id.edit_button).performClick();
        assertEquals("好看", input().getText().toString());
        answer("真好看");
        player.finish();

        // The user's comments come back in the next player.
        TikTokActivity next = open(0);
        ListView again = next.findViewById(R.id.comment_list);
        // One user comment is stored, holding the edited text and not a second entry.
        assertEquals(system + 1, again.getAdapter().getCount());
        assertEquals("真好看", again.getAdapter().getItem(system));
        // A down event at the origin: the app's comments return false, so they do not start a
        // slide, while the user's comment returns true.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        SlidingDeleteView apps = again.getAdapter().getView(0, null, again).findViewById(R.id.slidingview);
        SlidingDeleteView own = again.getAdapter().getView(system, null, again).findViewById(R.id.slidingview);
        assertFalse(apps.onTouchEvent(down));
        assertTrue(own.onTouchEvent(down));

        // Deleting the only user comment leaves the stored JSON array under comments as "[]".
        again.getAdapter().getView(system, null, again).findViewById(R.id.delete_button).performClick();
        assertEquals(system, again.getAdapter().getCount());
        assertEquals("[]", app.getSharedPreferences("tiktok_comments", Context.MODE_PRIVATE).getString("comments", null));
    }

    @Test
    public void tappingACommentSendsItToTheAuthorOfTheVideoInView() throws Exception {
        Backend.logIn("阿杰", "abc123");
        List<HotVideoListItemBean> videos = loadFirstPage();
        // Scans for the first video whose author id is 10001. The list must hold one, or get()
        // throws.
        int i = 0;
        while (!"10001".equals(videos.get(i).getUid())) i++;
        TikTokActivity player = open(i);
        ListView list = player.findViewById(R.id.comment_list);

        // Tapping the first comment sends its text as a message to the author of the video in
        // view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment).performClick();
        Backend.idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Switches to the receiving account and reads its sessions; the first session's newest
        // message must be the comment text.
        Backend.logIn("小雨", "123456");
        AtomicReference<List<SessionItemBean>> sessions = new AtomicReference<>();
        VideoApi.getSessionList(app, "1", "30", new ApiCallback<SessionBean>(app) {
            @Override
            public void onSuccess(SessionBean data) {
                sessions.set(data.getList());
            }
        });
        Backend.idleUntil(() -> sessions.get() != null);
        assertEquals(list.getAdapter().getItem(0), sessions.get().get(0).getNew_msg());
    }

    @Test
    public void aCommentIsNotSentWithoutALogin() throws Exception {
        // Nothing here logs in, so any toast other than the sent one shows that no message went
        // out.
        loadFirstPage();
        TikTokActivity player = open(0);
        ListView list = player.findViewById(R.id.comment_list);

        list.getAdapter().getView(0, null, list).findViewById(R.id.comment).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse("已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The dialog's custom view is the EditText itself, so the cast fails if the dialog carries
     * another view.
     */
    private static EditText input() {
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Types the text and confirms, then idles the main looper so the list has changed before the
     * caller asserts.
     */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        input().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
