/*
 * Tests the channel screen: its header figures and paged list, and adding a sub-channel through
 * the menu's add dialog with an SMS code. setUp resets the static CountDownTimerHelper.finished
 * flag, which otherwise carries a countdown from one test into the next. open logs in and waits
 * for the percentage header, and addDialog returns null when the add entry opens no new dialog.
 * sendCode asks for a code for MOBILE and reads back what the backend sent.
 */
package com.sd.huolient.agent;

import static com.sd.huolient.agent.AgentListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.ChannelListItemBean;

import app.core.main.util.CountDownTimerHelper;
import app.network.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Channel management: the list, and adding a sub-channel with an SMS code through the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgentChannelTest {
    private static final String MOBILE = "13800000004";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // With the flag reset, the get-code button starts enabled. The last test relies on the
        // flag staying false across screens.
        CountDownTimerHelper.finished = true;
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private AgentChannelActivity open(String user, String password) throws Exception {
        Backend.logIn(user, password);
        AgentChannelActivity activity = Robolectric.buildActivity(AgentChannelActivity.class).setup().get();
        Backend.idleUntil(() -> text(activity, R.id.total_income_count).endsWith("%"));
        return activity;
    }

    /** The menu's add entry; the add dialog, or null when refused. */
    private static Dialog addDialog(AgentChannelActivity activity) {
        activity.findViewById(R.id.menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.add_channel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If tapping add opened nothing, the latest dialog is still the menu.
        return dialog == menu ? null : dialog;
    }

    /** Asks for a code for MOBILE; returns the code the stand-in sent. */
    private static String sendCode(Dialog dialog) throws Exception {
        ((TextView) dialog.findViewById(R.id.phone_number)).setText(MOBILE);
        dialog.findViewById(R.id.get_verify_code).performClick();
        // The button turning disabled marks an accepted request and a running countdown.
        Backend.idleUntil(() -> !dialog.findViewById(R.id.get_verify_code).isEnabled());
        return Backend.server.smsCode(MOBILE);
    }

    @Test
    public void channelAddedWithTheSentCodeIsListed() throws Exception {
        // Adds 35 users under channel 10001, uid 20000 to 20034, with each field's # replaced by
        // the two-digit row number.
        AgentListsTest.addRows("users", 35, "uid", "200#", "username", "渠道#", "channel_of", "10001", "create_at", "2024-01-01 00:00:#");
        AgentChannelActivity activity = open("小雨", "123456");
        // The first page holds 30 rows. The header total 36 is the 35 added plus the one seeded
        // channel.
        Backend.idleUntil(() -> activity.adapter.getData().size() == 30);
        assertEquals("36", text(activity, R.id.total_income));
        assertEquals("10%", text(activity, R.id.total_income_count));
        // Scrolling to the last item loads the next page, bringing all 36 rows.
        activity.recyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
        Backend.idleUntil(() -> activity.adapter.getData().size() == 36);

        Dialog dialog = addDialog(activity);
        String code = sendCode(dialog);
        // The button now shows the countdown seconds in parentheses.
        assertTrue(((TextView) dialog.findViewById(R.id.get_verify_code)).getText().toString().matches("获取验证码\\(\\d+s\\)"));
        ((TextView) dialog.findViewById(R.id.verify_code)).setText(code);
        dialog.findViewById(R.id.ok).performClick();

        // reloaded from page 1 with the new channel first (a load-more may follow at once)
        Backend.idleUntil(() -> text(activity, R.id.total_income).equals("37") && activity.adapter.getData().size() >= 30
                && "大伟".equals(((ChannelListItemBean) activity.adapter.getItem(0)).getUsername()));
        assertEquals("添加渠道成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        AgentChannelActivity activity = open("小雨", "123456");
        Dialog dialog = addDialog(activity);
        String code = sendCode(dialog);
        ((TextView) dialog.findViewById(R.id.verify_code)).setText(code.equals("1000") ? "1001" : "1000");
        dialog.findViewById(R.id.ok).performClick();
        Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The total stays at the one seeded channel.
        assertEquals("1", text(activity, R.id.total_income));
    }

    @Test
    public void secondLevelChannelMayNotAdd() throws Exception {
        AgentChannelActivity activity = open("莉莉", "lily888");
        // This account is a second-level channel, so adding is refused with a toast and no dialog
        // opens.
        assertEquals(null, addDialog(activity));
        assertEquals("二级渠道禁止发展", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopenedScreenResumesTheCountdown() throws Exception {
        AgentChannelActivity first = open("小雨", "123456");
        sendCode(addDialog(first));
        // The countdown started on the first screen outlives that screen.
        first.finish();

        AgentChannelActivity again = Robolectric.buildActivity(AgentChannelActivity.class).setup().get();
        Backend.idleUntil(() -> text(again, R.id.total_income_count).endsWith("%"));
        Dialog dialog = addDialog(again);
        // The new dialog's button turns disabled without being tapped, and the flag stays false,
        // so the countdown carried over.
        Backend.idleUntil(() -> !dialog.findViewById(R.id.get_verify_code).isEnabled());
        assertFalse(CountDownTimerHelper.finished);
        assertTrue(((TextView) dialog.findViewById(R.id.get_verify_code)).getText().toString().startsWith("获取验证码("));
    }
}
