/*
 * Drives the long-video player activity against the test backend, mostly through its VIP gate:
 * guests and non-members get a members-only dialog and no playback, while a member's video is
 * prepared through the backend's play host. setUp starts the backend, stores the app config in
 * AppState and resets the shared cache proxy. Tests that need a user call signIn, which logs out
 * first. Each player is opened from a plain FragmentActivity host through open or started, which
 * record the controller so that tearDown can destroy it before logging out and stopping the
 * backend. Static helpers lay out RecyclerViews and read row texts.
 */
package com.sd.huolient.longvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.AppState;
import app.download.ui.DownloadManager2;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;
import app.tiktok.list.VideoCache;
import lib.downloader.utils.DownloadRepository;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The long-video player behind its VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class LongVideoPlayerTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        config();
        // the player's cache proxy is made once per process: one per test, in this test's cache folder
        Field proxy = VideoCache.class.getDeclaredField("proxyCache");
        proxy.setAccessible(true);
        if (proxy.get(null) != null) ((HttpProxyCacheServer) proxy.get(null)).shutdown();
        proxy.set(null, null);
    }

    /** What the splash screen leaves: the config, and for a signed-in user the user info. */
    static void config() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback set the flag. idleUntil runs the backend
        // until onSuccess has stored the config.
        boolean[] done = new boolean[1];
        VideoApi.requestConfig(app, new ApiCallback<ConfigBean>(app) {
            @Override
            public void onSuccess(ConfigBean config) {
                AppState.setConfig(app, config);
                done[0] = true;
            }
        });
        Backend.idleUntil(() -> done[0]);
    }

    /**
     * Same flow as UserTests.logIn, except that AppState is cleared first and the info is stored
     * inside the callback. It returns only after onSuccess has run.
     */
    public static void signIn(String username, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.logout(app); // any earlier user's info would be sent with the request
        Backend.logIn(username, password);
        boolean[] done = new boolean[1];
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean info) {
                AppState.setUserInfo(app, info);
                done[0] = true;
            }
        });
        Backend.idleUntil(() -> done[0]);
    }

    @After
    public void tearDown() {
        for (ActivityController<LongVideoPlayerActivity> player : players) player.destroy(); // their players loop
        players.clear();
        AppState.logout(RuntimeEnvironment.getApplication()); // no signed-in user left for the next test class
        Backend.stop();
    }

    /** The player as a list row opens it (the channel page's and the more lists' launcher). */
    private final List<ActivityController<LongVideoPlayerActivity>> players = new ArrayList<>();

    /**
     * Launches with a fixed title and channel c1, then builds the activity from the intent the
     * host recorded. That title is what the favourites, downloads and played lists show later.
     */
    private LongVideoPlayerActivity open(String videoId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LongVideoPlayerActivity.launchWithDetails(host, videoId, 22, false, "爵士舞基础教学", "12:30", -1, "c1", "舞蹈精选");
        return started(host).get();
    }

    /**
     * Builds the player from the host's next started intent, so a launch call must come first, and
     * getNextStartedActivity consumes that intent. Every controller goes into players for
     * tearDown.
     */
    private ActivityController<LongVideoPlayerActivity> started(FragmentActivity host) {
        ActivityController<LongVideoPlayerActivity> player = Robolectric.buildActivity(LongVideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        players.add(player);
        return player;
    }

    /**
     * The ExoPlayer set on the activity's PlayerView. getPlayWhenReady on it tells whether the
     * gate let playback start.
     */
    private static SimpleExoPlayer player(LongVideoPlayerActivity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.player)).getPlayer();
    }

    @Test
    public void aMemberGetsTheVideoPreparedFromThePlayHost() throws Exception {
        signIn("小雨", "123456");
        assertFalse(player(open("y1")).getPlayWhenReady()); // not a member until she pays
        assertVipDialog("开通会员").dismiss();
        // After the membership payment, a second video is opened; its player must start.
        Backend.payMembership("30");
        LongVideoPlayerActivity activity = open("y3");
        SimpleExoPlayer player = player(activity);
        // The media URI points at the cache proxy, whose last path segment carries the source URL
        // encoded. Decoding it shows the play-host frame request for y3 with an empty host.
        Uri proxied = player.getCurrentMediaItem().playbackProperties.uri;
        assertEquals(Backend.server.url() + "/you_host/frame?video_id=y3&format_id=247&host=", Uri.decode(proxied.getLastPathSegment()));
        assertTrue(player.getPlayWhenReady());
        assertTrue(((PlayerView) activity.findViewById(R.id.player)).getUseController());
        // No new dialog is open, so the latest one is still the y1 dialog dismissed above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGuestAndANonMemberGetTheVipDialogAndNoPlayback() throws Exception {
        // With nobody signed in, the dialog's positive button offers login. After signIn, the same
        // video offers membership instead.
        LongVideoPlayerActivity guest = open("y1");
        assertVipDialog("去登录");
        assertFalse(player(guest).getPlayWhenReady());

        signIn("阿杰", "abc123");
        LongVideoPlayerActivity member = open("y1");
        AlertDialog dialog = assertVipDialog("开通会员");
        assertFalse(player(member).getPlayWhenReady());
        // closed with 取消, the player has no controls to start it
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(((PlayerView) member.findViewById(R.id.player)).getUseController());
        assertFalse(player(member).getPlayWhenReady());
        // Reopened because the first player was left cancelled. This time the dialog's back key
        // must finish the activity itself.
        member = open("y1");
        dialog = assertVipDialog("开通会员");
        // the dialog's back key closes the player
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(member.isFinishing());
    }

    @Test
    public void aLauncherIntentOutsideTheTaskRootFinishesAndIsDestroyedWithoutAPlayer() {
        // A launcher intent on an activity that is not the task root makes create finish it at
        // once. destroy then runs on that controller, which is not recorded in players.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LongVideoPlayerActivity.class);
        ActivityController<LongVideoPlayerActivity> player = Robolectric.buildActivity(LongVideoPlayerActivity.class, main);
        shadowOf(player.get()).setIsTaskRoot(false);
        assertTrue(player.create().get().isFinishing());
        player.destroy();
    }

    @Test
    public void aFavouriteShowsInTheNewestFavourites() throws Exception {
        signIn("小雨", "123456");
        LongVideoPlayerActivity activity = open("y1");
        ImageView heart = activity.findViewById(R.id.player_collect);
        heart.performClick();
        // The heart's drawable is read through its shadow; it changes to the highlighted mipmap
        // once the backend has answered.
        Backend.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect_highlight);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The favourites list is opened the same way as the players, from the host's recorded
        // intent, for /you_new_fav.
        YouMoreListActivity.start(host, "/you_new_fav", "最新收藏");
        YouMoreListActivity list = Robolectric.buildActivity(YouMoreListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("最新收藏", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.hot_grid_view);
        // Waits for two titles, then checks only that the opened video's title is among them, not
        // its position.
        Backend.idleUntil(() -> titles(rows).size() == 2);
        assertTrue(titles(rows).contains("爵士舞基础教学"));
    }

    @Test
    public void aFormatChosenInTheDownloadPopupShowsInTheDownloadManager() throws Exception {
        signIn("小雨", "123456");
        LongVideoPlayerActivity activity = open("y1");
        activity.findViewById(R.id.player_download).performClick();
        // The download popup's format view fills in after the backend answers, with one TextView
        // per format.
        YouDownloadView formats = ShadowDialog.getLatestDialog().findViewById(R.id.download_view);
        Backend.idleUntil(() -> formats.getChildCount() == 2);
        assertEquals("高清 720P", ((TextView) formats.getChildAt(0)).getText().toString());
        // a non-member is refused as the player refuses her, and nothing is queued
        formats.getChildAt(0).performClick();
        assertVipDialog("开通会员").dismiss();
        // Looked up by the video id and the same 22 that open passes. It stays null while the
        // download is refused.
        assertNull(DownloadRepository.findDownload("y1", "22"));
        Backend.payMembership("30");
        formats.getChildAt(0).performClick();
        // queued, its link fetched
        Backend.idleUntil(() -> DownloadRepository.findDownload("y1", "22") != null && !DownloadRepository.findDownload("y1", "22").getUrl().isEmpty());

        // in the downloading tab, or already in the downloaded one
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            ((ViewPager) downloads.findViewById(R.id.viewpager)).setCurrentItem(page);
            shadowOf(getMainLooper()).idle();
        }
        for (Fragment page : downloads.getSupportFragmentManager().getFragments()) {
            RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.download_recycler_view);
            if (list != null) for (int i = 0; i < ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size(); i++) names.add(text(row(list, i), R.id.download_name));
        }
        // Exactly one row across both tabs. Its name starts with the video title, and startsWith
        // allows for anything appended.
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("爵士舞基础教学"));
        DownloadManager2.getInstance().deleteDownload(DownloadManager2.getInstance().getDownloadId("y1", "22")); // none left running
    }

    @Test
    public void theRelatedPanelListsTheChannelsVideosFirstAndOneOpensThePlayer() throws Exception {
        signIn("小雨", "123456");
        LongVideoPlayerActivity activity = open("y1");
        activity.findViewById(R.id.more).performClick();
        YouVideoListView panel = ShadowDialog.getLatestDialog().findViewById(R.id.list_container);
        RecyclerView related = panel.findViewById(R.id.hot_grid_view);
        // Waits for nine rows; only the first three are checked, in order.
        Backend.idleUntil(() -> titles(related).size() == 9);
        // the same channel's, then the most viewed
        assertEquals(Arrays.asList("韩舞翻跳合集", "古典舞 水袖", "猫咪跳舞"), titles(related).subList(0, 3));

        // The third row's intent carries y9 and that row's own channel name, so the next player
        // gets the row's details, not the current video's.
        row(related, 2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("y9", next.getStringExtra("videoId"));
        assertEquals("萌宠频道", next.getStringExtra("channel_name"));
    }

    @Test
    public void theChannelButtonPausesAndOpensTheVideosChannel() throws Exception {
        signIn("小雨", "123456");
        LongVideoPlayerActivity activity = open("y1");
        // The channel page must start with the channel id c1 given by open, and the player must no
        // longer want to play.
        activity.findViewById(R.id.player_home).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("c1", channel.getStringExtra("channel_id"));
        assertFalse(player(activity).getPlayWhenReady());
    }

    @Test
    public void anotherServerReloadsBothStreamsFromIt() throws Exception {
        signIn("小雨", "123456");
        LongVideoPlayerActivity activity = open("y5");
        activity.findViewById(R.id.player_switch).performClick();
        // The switch popup's first child is the server list. Once three servers have loaded,
        // picking the third reloads the video with host h3 and resumes playback.
        RecyclerView servers = (RecyclerView) ((YouSwitchServerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_container)).getChildAt(0);
        Backend.idleUntil(() -> servers.getAdapter().getItemCount() == 3);
        row(servers, 2).performClick();
        Uri proxied = player(activity).getCurrentMediaItem().playbackProperties.uri;
        assertEquals(Backend.server.url() + "/you_host/frame?video_id=y5&format_id=247&host=h3", Uri.decode(proxied.getLastPathSegment()));
        assertTrue(player(activity).getPlayWhenReady());
    }

    @Test
    public void theHeartWaitsForTheChannelThenTogglesTheFavouriteOnTheBackend() throws Exception {
        signIn("小雨", "123456");
        // opened without channel data (LongVideoPlayerActivity.launch): the heart waits for the formats' channel
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launch passes only the id and 22, so the channel is unknown until the formats arrive. A
        // click before then only shows the loading toast.
        LongVideoPlayerActivity.launch(host, "y2", 22);
        LongVideoPlayerActivity activity = started(host).get();
        ImageView heart = activity.findViewById(R.id.player_collect);
        Backend.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect_highlight); // y2 is hers already
        heart.performClick();
        assertEquals("加载中，请稍候！", ShadowToast.getTextOfLatestToast());

        // Opening the download popup loads the formats here. Once its two formats show, the heart
        // toggles off and then on again.
        activity.findViewById(R.id.player_download).performClick();
        YouDownloadView formats = ShadowDialog.getLatestDialog().findViewById(R.id.download_view);
        Backend.idleUntil(() -> formats.getChildCount() == 2);
        heart.performClick();
        Backend.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect);
        heart.performClick();
        Backend.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect_highlight);
        // Reads the backend's users table directly: the first user record's first you_fav entry
        // must carry channel c1, which came from the formats.
        assertEquals("c1", Backend.server.table("users").get(0).getAsJsonObject().getAsJsonArray("you_fav").get(0).getAsJsonObject().get("channel_id").getAsString());
    }

    @Test
    public void aVideoWatchedToItsLengthShowsInTheNewestPlayed() throws Exception {
        signIn("小雨", "123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LongVideoPlayerActivity.launchWithDetails(host, "y3", 22, false, "古典舞 水袖", "05:40", -1, "c1", "舞蹈精选");
        ActivityController<LongVideoPlayerActivity> player = started(host);
        Backend.idleUntil(() -> player(player.get()).getDuration() > 0); // the stand-in's clip: 3 s
        // Sleeps in real time for the clip's duration plus 100 ms, so playback can run past its
        // end.
        Thread.sleep(player(player.get()).getDuration() + 100);
        // Destroyed here and removed from players, so tearDown does not destroy it a second time.
        player.pause().stop().destroy();
        players.remove(player);

        YouMoreListActivity.start(host, "/you_new_play", "最新播放");
        YouMoreListActivity list = Robolectric.buildActivity(YouMoreListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.hot_grid_view);
        Backend.idleUntil(() -> titles(rows).size() == 2);
        // The video just watched comes first, ahead of the other played title.
        assertEquals(Arrays.asList("古典舞 水袖", "爵士舞基础教学"), titles(rows));
    }

    /**
     * Walks the adapter's item count and reads each row's title. A missing holder triggers a
     * forced layout and a second lookup. Rows still without a holder or a title view are left out,
     * so the result can be shorter than the item count.
     */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) layout(list);
            holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    /**
     * Always lays the list out first. The holder at that position must then exist, or the call
     * throws a NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        // Measures at an exact 1080 by 4000 and lays out at that size, so the RecyclerView binds
        // holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the latest dialog is an open AlertDialog showing the members-only message with
     * the given positive label, login for a guest or membership for a non-member. It returns the
     * dialog so the caller can close it.
     */
    private static AlertDialog assertVipDialog(String offer) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("只有会员才能观看", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(offer, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }
}
