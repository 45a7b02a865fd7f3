/*
 * Each test hosts one index feed fragment in a bare FragmentActivity, waits until its grid has
 * bound a first cell, taps it, and checks which player activity the tap starts and with which
 * extras. The first test also builds that player from the captured intent and checks what its
 * ExoPlayer view is playing. The teardown logs out before stopping the server, so no test class
 * that runs afterwards inherits a session.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.network.Backend;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sd.huolient.R;
import com.sd.huolient.indexvideo.IndexVideoPlayerActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The index feeds: their grids from the backend, a cell opens its player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexFeedTest {

    @Before
    public void setUp() throws Exception {
        // Backend.start seeds a fresh server, points VideoApi.baseUrl at it and logs out, so each
        // test starts from the same rows in a signed-out state.
        Backend.start();
    }

    @After
    public void tearDown() {
        AppState.logout(RuntimeEnvironment.getApplication()); // no signed-in user left for the next test class
        Backend.stop();
    }

    @Test
    public void aCellOfTheFeedPlaysInTheIndexPlayer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view, and the grid looked up on
        // the next line, exist as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.hot_grid_view);
        // Pumps the main looper until the first child holds a download_name view, so the click
        // below lands on a bound cell rather than on an empty grid.
        Backend.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.download_name) != null);

        grid.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the click passed to startActivity without
        // launching anything, so the test builds that activity itself from it.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(IndexVideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<IndexVideoPlayerActivity> controller = Robolectric.buildActivity(IndexVideoPlayerActivity.class, open).setup();
        IndexVideoPlayerActivity player = controller.get();
        PlayerView view = player.findViewById(R.id.player);
        String src = view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        // The expected URI is the server URL, a fixed path and the id extra; for an id of 7 it
        // would end in /media/video/hv7.mp4.
        assertEquals(Backend.server.url() + "/media/video/hv" + open.getStringExtra("id") + ".mp4", src);
        assertTrue(view.getPlayer().getPlayWhenReady());
        controller.destroy(); // its player loops
    }

    @Test
    public void theMixedFeedListsTheUsersLongVideosAndOneOpensTheLongPlayer() throws Exception {
        // The mixed feed lists the logged-in user's long videos, so the test signs in first; the
        // expected title, videoId and isFav values come from that user's seeded rows.
        Backend.logIn("小雨", "123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YouMoreListFragment2()).commitNow();
        RecyclerView grid = host.findViewById(R.id.hot_grid_view);
        Backend.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.download_name) != null);
        assertEquals("韩舞翻跳合集", ((TextView) grid.getChildAt(0).findViewById(R.id.download_name)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(LongVideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("y2", open.getStringExtra("videoId"));
        // getBooleanExtra defaults to false here, so this passes only if the intent carries isFav
        // set to true.
        assertTrue(open.getBooleanExtra("isFav", false));
    }
}
