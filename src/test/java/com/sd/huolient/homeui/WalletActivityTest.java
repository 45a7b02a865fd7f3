/*
 * Checks the wallet screen. It first shows the balance cached in the stored user info and replaces
 * it with the backend's once started. Each entry opens its own screen or a chat whose EXTRA_USER
 * names the service. With activity checking on, the charge entry starts nothing, and without
 * stored user info the screen closes with a toast.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentWithdrawRecordActivity;
import com.sd.huolient.interact.PersonalWithdrawActivity;
import com.sd.huolient.interact.ReceivedGiftRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletActivityTest {
    /**
     * Set by each test before click is used.
     */
    private WalletActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Clicks the view and takes the intent it started; null when the click started nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheBackendBalanceAndOpensItsScreens() throws Exception {
        SignedIn.as("小雨", "123456");
        // Changing the first users row after SignedIn stored 88.50 lets the shown value tell the
        // cached balance from the backend's answer.
        Backend.server.table("users").get(0).getAsJsonObject().addProperty("money", "99.00");
        // Only create runs here, so the balance can be read before start and resume ask the
        // backend.
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).create();
        activity = wallet.get();
        TextView income = activity.findViewById(R.id.income);
        assertEquals("cached until the backend answers", "88.50", income.getText().toString());
        wallet.start().resume();
        Backend.idleUntil(() -> income.getText().toString().equals("99.00"));

        assertTrue(click(R.id.customer_service).getStringExtra("EXTRA_USER").contains("在线客服"));
        assertTrue(click(R.id.suggestion).getStringExtra("EXTRA_USER").contains("意见反馈"));
        assertEquals(AgentWithdrawRecordActivity.class.getName(), click(R.id.withdraw_detail).getComponent().getClassName());
        assertEquals(ReceivedGiftRecordActivity.class.getName(), click(R.id.receive_detail).getComponent().getClassName());
        assertEquals(PersonalWithdrawActivity.class.getName(), click(R.id.withdraw).getComponent().getClassName());
    }

    @Test
    public void chargeStartsNothingWhenNoScreenDeclaresItsAction() throws Exception {
        SignedIn.as("小雨", "123456");
        // With checkActivities on, Robolectric rejects intents that no declared activity handles;
        // the test expects the charge click to start nothing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertNull(click(R.id.charge));
    }

    @Test
    public void closesWithoutUserInfo() throws Exception {
        // A plain login stores no user info, and the test expects the screen to finish at once
        // with the error toast.
        Backend.logIn("小雨", "123456");
        activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("目前遇到一点小问题，我们会尽快解决", ShadowToast.getTextOfLatestToast());
    }
}
