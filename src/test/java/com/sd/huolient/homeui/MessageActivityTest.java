/*
 * Exercises the message screen against the seeded test backend. A logged-in user's session list is
 * rendered, the row's avatar opens the other user's page and the row itself opens the chat. After
 * every stored message is marked read, a pause and resume must refresh the row and hide its unread
 * badge. Backend.start and Backend.stop bracket each test, so each test begins with the backend
 * freshly started.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.Backend;

import com.google.gson.JsonElement;
import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My messages: the session list, chat and the other user's page (the app's own Application, which that page reads). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Looks the id up inside the given row rather than the activity, so each list row can be
     * checked on its own; the cast fails if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionsOpenTheChatAndTheUsersPageAndTheRowIsRefreshedAfterTheChat() throws Exception {
        Backend.logIn("小雨", "123456");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.message_type_list);
        // The sessions arrive asynchronously, and a RecyclerView with no window creates no child
        // views until it is measured and laid out, so each poll lays it out at 480 by 800 before
        // counting the two rows.
        Backend.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 2;
        });
        View row = list.getChildAt(0);
        assertEquals("莉莉", text(row, R.id.target_user_name));
        assertEquals("求舞蹈教程", text(row, R.id.last_msg));
        assertEquals("1", text(row, R.id.corner_red_dot));
        assertEquals("阿杰", text(list.getChildAt(1), R.id.target_user_name));

        // The avatar is clicked before the row because getNextStartedActivity removes the intent
        // it returns, so each click's intent must be read before the next click.
        row.findViewById(R.id.center_icon).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10003", page.getStringExtra("uid"));

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The session id joins the logged-in user's uid and the other user's uid, 10001 and 10003
        // here.
        assertEquals("10001_10003", chat.getStringExtra("EXTRA_SESSION_ID"));

        // read in the chat, then back
        for (JsonElement m : Backend.server.table("messages")) m.getAsJsonObject().addProperty("read", "1");
        // Pausing and resuming stands for coming back from the chat; the test expects the resume
        // to reload the sessions, after which the first row's badge, showing 1 before, is GONE.
        screen.pause().resume();
        Backend.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildAt(0).findViewById(R.id.corner_red_dot).getVisibility() == View.GONE;
        });
    }
}
