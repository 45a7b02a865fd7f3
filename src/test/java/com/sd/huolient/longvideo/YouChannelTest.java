/*
 * Drives the long-video channel screens under Robolectric against the Backend test server, with a
 * user signed in before each test and logged out after it. Each test launches a screen from a bare
 * FragmentActivity host, takes the Intent that launch recorded, builds the target activity from
 * it, and waits in Backend.idleUntil until the list or buttons show the server's answer. The
 * subscription tests chain three steps: the channel page, its subscribe/unsubscribe toggle, and
 * the newest-subscriptions screen. They therefore depend on the subscriptions the server already
 * holds for each account.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoPlayerTest.row;
import static com.sd.huolient.longvideo.LongVideoPlayerTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.network.Backend;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The channel page, its play lists and 最新订阅. */
@RunWith(RobolectricTestRunner.class)
public class YouChannelTest {
    /**
     * Launches go through this host so that its shadow records the started intents, which
     * started() then reads.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The subscription lists checked below belong to this account, and the third test switches
        // to another one.
        LongVideoPlayerTest.signIn("小雨", "123456");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppState.logout(RuntimeEnvironment.getApplication()); // no signed-in user left for the next test class
        Backend.stop();
    }

    /**
     * Takes the host's next recorded intent and checks that it targets the expected screen, so a
     * wrong launch fails here and not later. It then builds that activity from the same intent so
     * the extras reach it. Each call consumes one recorded launch.
     */
    private <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Counts the adapter's data items, not laid-out child views, so rows off screen are counted
     * too. The cast assumes the list uses a BaseQuickAdapter.
     */
    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /**
     * All three screens checked here use the hot_grid_view id for their list.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.hot_grid_view);
    }

    @Test
    public void theChannelListsItsPlayListsAndVideosAndAPlayListItsOwn() throws Exception {
        YouChannelActivity.launch(host, "c1", "舞蹈精选");
        YouChannelActivity channel = started(YouChannelActivity.class);
        RecyclerView videos = list(channel);
        Backend.idleUntil(() -> titles(videos).equals(Arrays.asList("舞蹈教学合集", "爵士舞基础教学", "韩舞翻跳合集", "古典舞 水袖")));

        // The first row is a play list, so the tap opens YouPlayListActivity rather than the
        // player. That list holds two of the channel's four videos.
        row(videos, 0).performClick();
        Intent open = shadowOf(channel).getNextStartedActivity();
        assertEquals(YouPlayListActivity.class.getName(), open.getComponent().getClassName());
        YouPlayListActivity playList = Robolectric.buildActivity(YouPlayListActivity.class, open).setup().get();
        RecyclerView inList = list(playList);
        Backend.idleUntil(() -> titles(inList).equals(Arrays.asList("爵士舞基础教学", "古典舞 水袖")));

        // The second play-list row is the video whose id the player must receive as y3.
        row(inList, 1).performClick();
        Intent play = shadowOf(playList).getNextStartedActivity();
        assertEquals(LongVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("y3", play.getStringExtra("videoId"));
    }

    @Test
    public void aSubscribedChannelShowsInTheNewestSubscriptions() throws Exception {
        YouChannelActivity.launch(host, "c4", "萌宠频道");
        YouChannelActivity channel = started(YouChannelActivity.class);
        // The two buttons form a toggle, and the checks expect exactly one of them visible at a
        // time.
        View sub = channel.findViewById(R.id.sub), unsub = channel.findViewById(R.id.unsub);
        // Also waiting for the video list means the channel has finished loading before the
        // subscribe tap.
        Backend.idleUntil(() -> sub.getVisibility() == View.VISIBLE && !titles(list(channel)).isEmpty());
        sub.performClick();
        Backend.idleUntil(() -> unsub.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sub.getVisibility());

        YouMoreSubActivity.start(host);
        RecyclerView subs = list(started(YouMoreSubActivity.class));
        // Two rows, newest first: the channel just subscribed, then the one the account already
        // had.
        Backend.idleUntil(() -> rows(subs) == 2);
        assertEquals("萌宠频道", LongVideoPlayerTest.text(row(subs, 0), R.id.user_name));
        assertEquals("舞蹈精选", LongVideoPlayerTest.text(row(subs, 1), R.id.user_name));
    }

    @Test
    public void anUnsubscribedChannelLeavesTheNewestSubscriptions() throws Exception {
        // Replaces the user from setUp with one who already has two subscriptions.
        LongVideoPlayerTest.signIn("阿杰", "abc123");
        YouMoreSubActivity.start(host);
        YouMoreSubActivity subs = started(YouMoreSubActivity.class);
        RecyclerView rows = list(subs);
        Backend.idleUntil(() -> rows(rows) == 2);
        assertEquals("音乐现场", LongVideoPlayerTest.text(row(rows, 1), R.id.user_name));
        // a row opens its channel
        row(rows, 1).performClick();
        // A tapped row opens its channel, passing the id under channel_id.
        Intent open = shadowOf(subs).getNextStartedActivity();
        assertEquals("c2", open.getStringExtra("channel_id"));
        YouChannelActivity channel = Robolectric.buildActivity(YouChannelActivity.class, open).setup().get();
        View sub = channel.findViewById(R.id.sub), unsub = channel.findViewById(R.id.unsub);
        // This channel is already subscribed, so the unsubscribe button appears once loading ends.
        Backend.idleUntil(() -> unsub.getVisibility() == View.VISIBLE);
        unsub.performClick();
        Backend.idleUntil(() -> sub.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unsub.getVisibility());

        // started() reads the host's next launch, which is this one, because the earlier launch
        // was consumed before.
        YouMoreSubActivity.start(host);
        RecyclerView after = list(started(YouMoreSubActivity.class));
        Backend.idleUntil(() -> rows(after) == 1);
        assertEquals("电影片段", LongVideoPlayerTest.text(row(after, 0), R.id.user_name));
    }
}
