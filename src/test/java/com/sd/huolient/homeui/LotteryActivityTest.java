/*
 * Checks the fire-value screen and the lottery wheel against the local backend, with a user logged
 * in for each test. draw() waits for the prize list to load, clicks the wheel image, and runs the
 * looper in 500 ms steps until the result AlertDialog appears, then returns its message. The tests
 * compare that message with the outcome the backend was set up for. One test fixes the draw
 * through the prize weights in the server table; another uses a user whose draw is refused.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.network.Backend;

import com.google.gson.JsonElement;
import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LotteryActivityTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Spins the wheel and returns the message of the result dialog. */
    private static String draw(LotteryActivity activity) throws Exception {
        // The activity's prizeList field is read by reflection, and the click waits until that
        // field is set.
        Backend.idleUntil(() -> ReflectionHelpers.getField(activity, "prizeList") != null); // the wheel's prizes have loaded
        activity.findViewById(R.id.image).performClick();
        // Each check advances the looper 500 ms so the spin can run on; the loop ends once an
        // AlertDialog is the latest dialog.
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fireValueIsShownAndOpensTheWheel() throws Exception {
        Backend.logIn("小雨", "123456");
        FireActivity fire = Robolectric.buildActivity(FireActivity.class).setup().get();
        TextView value = fire.findViewById(R.id.fire_value);
        Backend.idleUntil(() -> value.length() > 0);
        // The logged-in user 小雨 has 35 fire points on the backend.
        assertEquals("35", value.getText().toString());
        assertEquals("每观看一个视频得1点火力值，每次抽奖消耗10点。", ((TextView) fire.findViewById(R.id.fire_qa)).getText().toString());
        fire.findViewById(R.id.to_lottery).performClick();
        assertEquals(LotteryActivity.class.getName(), shadowOf(fire).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultIsThePrizeTheBackendDrewAndJoinsMyPrizes() throws Exception {
        Backend.logIn("小雨", "123456");
        // Prize id "2" gets weight "1" and every other prize gets "0", so the draw is set up to
        // land on it; the message names that prize as 5元红包.
        for (JsonElement prize : Backend.server.table("prizes")) {
            prize.getAsJsonObject().addProperty("weight", "2".equals(prize.getAsJsonObject().get("id").getAsString()) ? "1" : "0");
        }
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertEquals("恭喜您抽中5元红包！奖品将会马上寄出。如果您还没有填写收件人相关信息，请到个人中心修改个人信息。", draw(activity));

        activity.findViewById(R.id.my_prize).performClick();
        // My prizes opens a plain Dialog; the check skips the result AlertDialog, which was the
        // latest dialog until then.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The list has two rows, and its first row reads 5元红包.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.prize_name);
        assertEquals("5元红包", name.getText().toString());

        activity.findViewById(R.id.rule).performClick();
        // The rule dialog is read straight after the click, with no looper step.
        Dialog rule = ShadowDialog.getLatestDialog();
        assertEquals("每次抽奖消耗10点火力值，奖品在“我的奖品”中查看。", ((TextView) rule.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aRefusedDrawStopsTheWheelOnNoWin() throws Exception {
        // The backend refuses 莉莉's draw: the wheel still stops, on the no-win message, and the
        // refusal reason appears as a toast.
        Backend.logIn("莉莉", "lily888");
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertEquals("非常遗憾，您这次没有中奖，希望下次好运。", draw(activity));
        assertEquals("火力值不足", ShadowToast.getTextOfLatestToast());
    }
}
