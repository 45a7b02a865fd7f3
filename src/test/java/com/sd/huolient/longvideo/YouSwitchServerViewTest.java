/*
 * Tests YouSwitchServerView, whose first child is a RecyclerView of servers loaded from the
 * Backend test server and which shows a refresh control when loading fails. A plain Activity hosts
 * the view so it attaches and lays out. The first test checks that the current host is marked and
 * that a tap reports only a different host. The second test stops the server so the first load
 * fails, then restarts it and taps retry.
 */
package com.sd.huolient.longvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.Backend;

import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The player's server list on the RefreshView overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YouSwitchServerViewTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void listsTheServersAndReportsOnlyAnotherOne() throws Exception {
        // The listener and the current host are set before the view is attached, so the first
        // bound rows already mark h2.
        YouSwitchServerView view = new YouSwitchServerView(activity);
        List<String> chosen = new ArrayList<>();
        view.setOnItemClickListener(chosen::add);
        view.setCurrentHost("h2");
        activity.setContentView(view);
        RecyclerView list = (RecyclerView) view.getChildAt(0);
        // Three laid-out children means all rows are bound and can be read by index.
        Backend.idleUntil(() -> list.getChildCount() == 3);

        assertEquals(View.VISIBLE, list.getVisibility());
        TextView second = list.getChildAt(1).findViewById(R.id.switch_server);
        assertEquals("线路二", ((TextView) list.getChildAt(1).findViewById(R.id.pay_user)).getText().toString());
        assertEquals("当前", second.getText().toString());
        assertEquals("切换", ((TextView) list.getChildAt(0).findViewById(R.id.switch_server)).getText().toString());

        // Tapping row 1, the current h2, reports nothing; tapping row 2 reports h3, so exactly one
        // entry is collected.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals(1, chosen.size());
        assertEquals("h3", chosen.get(0));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // Stops the server before the view is built, so its first load fails.
        Backend.stop();
        YouSwitchServerView view = new YouSwitchServerView(activity);
        activity.setContentView(view);
        View retry = view.findViewById(R.id.refresh);
        Backend.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());

        // The server must be running again before the retry tap, or the second load would fail
        // too.
        Backend.start();
        retry.performClick();
        RecyclerView list = (RecyclerView) view.getChildAt(0);
        Backend.idleUntil(() -> list.getChildCount() == 3);
        assertTrue(retry.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
    }
}
