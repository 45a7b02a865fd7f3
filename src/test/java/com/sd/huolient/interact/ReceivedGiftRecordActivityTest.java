/*
 * Checks the received-gifts screen against the test backend. Each test starts the backend and logs
 * in itself, and tearDown stops it afterwards. The first test waits until both the gift list and
 * the total income have arrived, because they come from separate answers. The second test stops
 * the backend so that a refresh fails, and passes only if that failure still turns the spinner
 * off.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.beans.ReceivedGiftItemBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceivedGiftRecordActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Reads a TextView's current text by id, for use inside idleUntil conditions and assertions.
     */
    private static String text(ReceivedGiftRecordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theReceivedGiftsAndTheirTotalShow() throws Exception {
        Backend.start();
        UserTests.logIn("小雨", "123456");
        ReceivedGiftRecordActivity activity = Robolectric.buildActivity(ReceivedGiftRecordActivity.class).setup().get();
        Backend.idleUntil(() -> activity.adapter.getData().size() == 2 && !text(activity, R.id.total_income).equals("0")); // the layout shows 0 until the statistics answer

        assertEquals("60.00", text(activity, R.id.total_income));
        // The first row's message combines the sender, a fixed verb and the gift with its count.
        assertEquals("大伟 送出 跑车x1", ((ReceivedGiftItemBean) activity.adapter.getData().get(0)).getMsg());
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        Backend.start();
        UserTests.logIn("小雨", "123456");
        ReceivedGiftRecordActivity activity = Robolectric.buildActivity(ReceivedGiftRecordActivity.class).setup().get();
        Backend.idleUntil(() -> activity.adapter.getData().size() == 2);
        // With the backend down, the loadPage(true) refresh below fails. idleUntil only ends once
        // the failure path has cleared refreshing.
        Backend.stop();
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.loadPage(true);
        Backend.idleUntil(() -> !activity.swipeRefreshLayout.isRefreshing());
        Backend.start();
    }
}
