package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.base.AppState;
import app.network.Backend;
import app.personal.AbstractPersonalListFragment;

import com.google.gson.JsonObject;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.playerui.TikTokActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A video of one's own page opens the player as the owner's; what it gives back reloads the page's lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FireEntApplication.class)
public class PersonalGridTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppState.clearVideos(4);
        AppState.clearVideos(5);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void ownVideoOpensThePlayerAsTheOwnersAndItsResultReloadsThePage() throws Exception {
        Backend.logIn("小雨", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCenterActivity.start(host, "10001");
        PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AbstractPersonalListFragment videos = PersonalCenterActivity.getPagerAdapter(page).getFragment(0);
        Backend.idleUntil(() -> videos.adapter.getData().size() == 1);
        HomeTabTest.lay(videos).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("isSelf", false));
        assertEquals(4, intent.getIntExtra("sourceType", 0));
        TikTokActivity player = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject added = new JsonObject();
        added.addProperty("id", "100");
        added.addProperty("uid", "10001");
        added.addProperty("is_public", "1");
        added.addProperty("create_at", "2025-01-01 00:00:00");
        Backend.server.table("hot_videos").add(added);
        Backend.idleUntil(() -> shadowOf(player).getResultCode() != 0);
        player.finish();
        shadowOf(page).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Backend.idleUntil(() -> videos.adapter.getData().size() == 2);
        assertEquals("100", videos.adapter.getData().get(0).getId());
    }
}
