/*
 * Checks the membership screen against the local backend. Covers the price and payment tiles from
 * the config, an order that opens its pay page in TermsActivity, and how a failed or successful
 * payment result changes the shown expiry and the activity's result code. open() signs a user in
 * and builds the screen; pay() clicks the pay button and waits for the page it starts. Payment
 * results are fed in through PaymentManager.getInstance, which tearDown also calls before the
 * backend stops.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import app.base.AppState;
import app.network.Backend;
import app.pay.PaymentManager;

import com.sd.huolient.R;
import com.sd.huolient.user.TermsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberActivityTest {
    private MemberActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        // A failed result goes to PaymentManager after every test, whether or not that test paid.
        PaymentManager.getInstance(RuntimeEnvironment.getApplication()).notifyResult(false);
        Backend.stop();
    }

    private void open() throws Exception {
        SignedIn.as("阿杰", "abc123");
        activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
    }

    /**
     * Builds a fresh tile view from the grid's adapter at that position and reads its description.
     */
    private String tile(int grid, int position) {
        GridView view = activity.findViewById(grid);
        View tile = view.getAdapter().getView(position, null, view);
        return ((TextView) tile.findViewById(R.id.description)).getText().toString();
    }

    private Intent pay() throws Exception {
        activity.findViewById(R.id.pay_now).performClick();
        // A one-element array lets the lambda store the intent it found, because a local variable
        // a lambda captures must be effectively final.
        Intent[] started = new Intent[1];
        Backend.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void tilesShowTheConfigPricesAndAnOrderOpensItsPayPage() throws Exception {
        open();
        // There are eight membership tiles; position 2 is 25 yuan for two months, and position 7
        // is the permanent one at 398.
        assertEquals(8, ((GridView) activity.findViewById(R.id.member_type_grid)).getCount());
        assertEquals("25元（2个月）", tile(R.id.member_type_grid, 2));
        assertEquals("398元（永久）", tile(R.id.member_type_grid, 7));
        assertEquals("支付宝", tile(R.id.pay_grid, 1));
        GridView prices = activity.findViewById(R.id.member_type_grid), ways = activity.findViewById(R.id.pay_grid);
        // Clicking position 1 in each grid picks the second price and 支付宝, and the button then
        // shows the picked price, 198.
        prices.performItemClick(null, 1, 1);
        ways.performItemClick(null, 1, 1);
        assertEquals("立即支付198元", ((TextView) activity.findViewById(R.id.pay_now)).getText().toString());

        Intent page = pay();
        // This is the first order, so its id is 1, and the price stored for it on the server is
        // the 198 that was picked.
        assertEquals(Backend.server.url() + "/pay/page?order=1", page.getStringExtra(TermsActivity.EXTRA_URL));
        assertEquals("198", Backend.server.table("orders").get(0).getAsJsonObject().get("price").getAsString());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, page).setup().get();
        assertEquals("账户充值", ((TextView) terms.findViewById(R.id.toolbar_title)).getText().toString());
        // The pay page opens in TermsActivity's WebView on exactly the URL the order gave.
        assertEquals(page.getStringExtra(TermsActivity.EXTRA_URL), shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void anUnpaidOrderChangesNothingAPaidOneRefreshesTheExpiry() throws Exception {
        open();
        TextView expiry = activity.findViewById(R.id.member_expire_date);
        Backend.idleUntil(() -> expiry.length() > 0);
        // A user without membership sees 未开通 once the status loads.
        assertEquals("未开通", expiry.getText().toString());

        pay();
        // The failed result brings the failure toast, leaves the expiry unchanged and sets the
        // result code to RESULT_CANCELED.
        PaymentManager.getInstance(activity).notifyResult(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("未开通", expiry.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        pay();
        // The second order, id "2", is marked paid on the server before the success is reported.
        Backend.server.markPaid("2");
        PaymentManager.getInstance(activity).notifyResult(true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // No tile was clicked in this test, and the expected expiry is one month from today,
        // formatted yyyy-MM-dd in the US locale.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(month.getTime());
        // Each check advances the looper 100 ms, until the shown expiry reaches that date.
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return end.equals(expiry.getText().toString());
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppState.isVip(activity));
    }

    @Test
    public void closesWithoutTheConfig() throws Exception {
        Backend.logIn("阿杰", "abc123");
        // With the stored config cleared, the screen finishes at once and shows a toast.
        AppState.setConfig(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("目前充值遇到一点小问题，我们会尽快解决", ShadowToast.getTextOfLatestToast());
    }
}
