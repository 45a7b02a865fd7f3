/*
 * Drives the withdrawal screen under Robolectric against the test backend. setUp starts the
 * backend, logs a seeded user in and loads her info into AppState, then builds the activity, so
 * the screen reads a balance that is already stored. Each test sets an amount, clicks withdraw and
 * checks the latest toast. tearDown stops the backend after every test.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import app.base.AppState;
import app.network.Backend;

import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonalWithdrawActivityTest {
    private PersonalWithdrawActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        UserTests.logIn("小雨", "123456");
        activity = Robolectric.buildActivity(PersonalWithdrawActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Sets the amount text first and then clicks, so the activity validates whatever string is in
     * the field at click time.
     */
    private void withdraw(String amount) {
        ((EditText) activity.findViewById(R.id.money)).setText(amount);
        activity.findViewById(R.id.withdraw).performClick();
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() throws Exception {
        // The seeded balance is 88.50, so an amount of 100 must be refused with a toast while the
        // screen stays open.
        assertEquals("当前帐户余额88.50元，", ((TextView) activity.findViewById(R.id.current_balance)).getText().toString());
        withdraw("100");
        assertEquals("提现金额不能大于用户余额", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void zeroIsRefusedAndTheWholeBalanceGoesThrough() throws Exception {
        withdraw("0");
        assertEquals("提现金额必须大于0", ShadowToast.getTextOfLatestToast());

        // withdraw_all fills the field with the whole balance. idleUntil then waits for the
        // backend's answer, which finishes the activity on success.
        activity.findViewById(R.id.withdraw_all).performClick();
        activity.findViewById(R.id.withdraw).performClick();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("申请提现成功，资金稍后会转入您的支付宝账号", ShadowToast.getTextOfLatestToast());
        // AppState still holds the info loaded in setUp, so it is fetched again before the balance
        // is checked against 0.00.
        UserTests.loadUserInfo();
        assertEquals("0.00", AppState.getUserInfo(activity).getMoney());
    }
}
