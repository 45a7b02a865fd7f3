/*
 * Drives the agent centre, its exchange, account and menu dialogs, and the withdrawal screen
 * against the local Backend. setUp logs in the seeded agent and sets the first users row's
 * agent_balance to 120.00. openCentre builds the screen and waits until the income header shows
 * that balance. Small helpers click views and read dialog text or the short class name of the
 * activity started, and Backend.idleUntil waits out each asynchronous reply.
 */
package com.sd.huolient.agent;

import static com.sd.huolient.agent.AgentListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.UserInfoBean;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The agent centre (小雨, given an agent balance of 120.00 here; a VIP day costs 2), its dialogs and the withdrawal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgentCenterTest {
    private AgentCenterActivity centre;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("小雨", "123456");
        // The first users row is the logged-in agent here. The balance is stored as a string
        // matching the header text the tests wait for.
        Backend.server.table("users").get(0).getAsJsonObject().addProperty("agent_balance", "120.00");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private void openCentre() throws Exception {
        centre = Robolectric.buildActivity(AgentCenterActivity.class).setup().get();
        Backend.idleUntil(() -> text(centre, R.id.income).equals("120.00"));
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String started(int id) {
        centre.findViewById(id).performClick();
        // getShortClassName is relative to the package, hence the expected names start with
        // ".agent.".
        return shadowOf(centre).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Opens the exchange dialog, enters the day count and confirms. The dialog is returned so
     * callers can tell when a newer one replaces it.
     */
    private Dialog exchange(String days) {
        centre.findViewById(R.id.agent_my_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(days);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    @Test
    public void centreShowsTheAgentsFiguresAndOpensItsScreens() throws Exception {
        openCentre();
        assertEquals("30%", text(centre, R.id.income_count));
        assertEquals("0", text(centre, R.id.invite_count));
        assertEquals(".agent.AgentMoneyRecordActivity", started(R.id.agent_money_record));
        assertEquals(".agent.AgentInviteRecordActivity", started(R.id.sub_title_right));
        assertEquals(".agent.AgentChannelActivity", started(R.id.agent_channel_manage));
        assertEquals(".agent.AgentTermsActivity", started(R.id.agent_law_term));
    }

    @Test
    public void exchangeBuysVipDaysFromTheBalance() throws Exception {
        openCentre();
        // The offered day count depends on data loaded asynchronously, so the dialog is reopened
        // on every poll until it offers 60 days: 120.00 at 2 per day.
        Backend.idleUntil(() -> {
            centre.findViewById(R.id.agent_my_account).performClick();
            return shown(ShadowDialog.getLatestDialog(), R.id.duration).equals("当前账户余额可兑换60天会员");
        });
        Dialog asked = exchange("10");
        // Waits for a new dialog, the balance 100.00 (120.00 minus 10 days at 2 each) and
        // refreshed user info.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != asked && text(centre, R.id.income).equals("100.00")
                && AppState.getUserInfo(centre) != null);
        // Expected VIP end: today plus 10 days, formatted yyyy-MM-dd with Locale.US.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 10);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime());
        assertEquals("会员到期：" + day, shown(ShadowDialog.getLatestDialog(), R.id.duration));
        assertEquals(day, AppState.getUserInfo(centre).getVip_end());
    }

    @Test
    public void leavingBeforeTheExchangeAnswersShowsNoDialog() throws Exception {
        openCentre();
        Dialog asked = exchange("10");
        // The screen finishes before the reply arrives. Once the refreshed user info shows the
        // reply was handled, the latest dialog is still the exchange dialog, so no result dialog
        // was opened.
        centre.finish();
        Backend.idleUntil(() -> AppState.getUserInfo(centre) != null);
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exchangeAboveTheBalanceOrEmptyIsRefused() throws Exception {
        openCentre();
        // A blank entry is refused on the spot, so the toast is checked without waiting.
        exchange(" ");
        assertEquals("兑换天数不能为空", ShadowToast.getTextOfLatestToast());
        // 61 days would cost 122.00, more than the 120.00 balance. This refusal comes back from
        // the server, hence the wait, and the balance stays unchanged.
        exchange("61");
        Backend.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120.00", text(centre, R.id.income));
    }

    @Test
    public void accountPopupAndMenuLeadOn() throws Exception {
        openCentre();
        centre.findViewById(R.id.income).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        assertEquals("120.00", shown(account, R.id.income));
        assertEquals("10%", shown(account, R.id.channel_percent));
        assertEquals(".agent.AgentWithdrawActivity", startedFrom(account, R.id.withdraw));

        // The menu is opened afresh for each entry, and each entry is read from the latest dialog.
        centre.findViewById(R.id.menu).performClick();
        assertEquals(".agent.AgentNotesActivity", startedFrom(ShadowDialog.getLatestDialog(), R.id.agent_notes));
        centre.findViewById(R.id.menu).performClick();
        assertEquals(".agent.AgentWithdrawRecordActivity", startedFrom(ShadowDialog.getLatestDialog(), R.id.withdraw_record));
        centre.findViewById(R.id.close).performClick();
        assertTrue(centre.isFinishing());
    }

    private String startedFrom(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return shadowOf(centre).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void withdrawalWithinTheBalanceIsApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User info is fetched and stored in AppState before the withdrawal screen opens; the
        // screen then shows the balance and account.
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean info) {
                AppState.setUserInfo(app, info);
            }
        });
        Backend.idleUntil(() -> AppState.getUserInfo(app) != null);
        Activity screen = Robolectric.buildActivity(AgentWithdrawActivity.class).setup().get();
        Backend.idleUntil(() -> text(screen, R.id.current_balance).equals("当前帐户余额120.00元，"));
        assertEquals("xiaoyu@example.com", text(screen, R.id.zfb_account));
        TextView money = screen.findViewById(R.id.money);

        // "." is not a valid amount.
        money.setText(".");
        screen.findViewById(R.id.withdraw).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());

        // 120.01 is one cent above the 120.00 balance.
        money.setText("120.01");
        screen.findViewById(R.id.withdraw).performClick();
        assertEquals("提现金额不能大于用户余额", ShadowToast.getTextOfLatestToast());

        // Withdraw-all fills in the whole balance.
        screen.findViewById(R.id.withdraw_all).performClick();
        assertEquals("120.00", money.getText().toString());
        money.setText("20");
        screen.findViewById(R.id.withdraw).performClick();
        // An accepted withdrawal finishes the screen. The table then holds the seeded withdrawal
        // plus this one.
        Backend.idleUntil(screen::isFinishing);
        assertEquals(2, Backend.server.table("withdrawals").size());
    }
}
