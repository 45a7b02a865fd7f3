/*
 * Tests the record lists built on AgentBaseActivity: commission, invite and withdrawal records,
 * with their header figures and rows, loading the next page of 30, the commission detail popup,
 * and a failed pull-to-refresh. addRows appends rows to Backend tables before a screen opens.
 * openAndPage opens a screen, waits for the first page and header, scrolls to the end for page 2,
 * then back to the top so cell can read bound rows. addRows and text are also used by the other
 * agent tests.
 */
package com.sd.huolient.agent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sd.huolient.R;

import app.network.Backend;
import app.network.VideoApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The record lists on AgentBaseActivity: header figures, rows, the next page of 30. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgentListsTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("小雨", "123456");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** n rows of a table, older than the seed's: key/value pairs, "#" replaced by the row number. */
    static void addRows(String table, int n, String... fields) {
        for (int i = 0; i < n; i++) {
            JsonObject row = new JsonObject();
            // Row 7 turns "200#" into "20007". %02d pads to two digits only, so row 100 onward
            // gives three.
            for (int f = 0; f < fields.length; f += 2) row.addProperty(fields[f], fields[f + 1].replace("#", String.format("%02d", i)));
            Backend.server.table(table).add(row);
        }
    }

    /** Opens the list, waits for its first page of 30, checks the header, then loads page 2. */
    static <T extends AgentBaseActivity> T openAndPage(Class<T> screen, int total, String left, String right) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // All three must hold at once: exactly 30 rows and both header values.
        Backend.idleUntil(() -> activity.adapter.getData().size() == 30 && text(activity, R.id.total_income_count).equals(right)
                && text(activity, R.id.total_income).equals(left));
        // Scrolling to the last item loads the next page, up to the expected total.
        activity.recyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
        Backend.idleUntil(() -> activity.adapter.getData().size() == total);
        activity.recyclerView.scrollToPosition(0);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so this waits
        // until row 0 is bound again.
        Backend.idleUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String cell(AgentBaseActivity activity, int position, int id) {
        return ((TextView) activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void commissionRecordsPageAndOpenTheirDetail() throws Exception {
        addRows("incomes", 35, "uid", "10001", "from_uid", "10002", "price", "10", "percent", "30", "income", "3.00", "create_at", "2024-01-01 00:00:#");
        // The 37 rows are the 35 added plus 2 seeded. The 35 added at 3.00 each make 105.00 of the
        // 173.40 total.
        AgentMoneyRecordActivity activity = openAndPage(AgentMoneyRecordActivity.class, 37, "173.40", "37");
        assertEquals("莉莉", cell(activity, 0, R.id.pay_user));
        assertEquals("¥59.40", cell(activity, 0, R.id.income));

        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("小雨", ((TextView) popup.findViewById(R.id.channel)).getText().toString());
        assertEquals("30%", ((TextView) popup.findViewById(R.id.percentage)).getText().toString());
        // ¥198 is the first row's 59.40 at 30%: 59.40 / 0.30 = 198.
        assertEquals("¥198", ((TextView) popup.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void inviteRecordsShowWhoInvitedEachUser() throws Exception {
        addRows("users", 35, "uid", "200#", "username", "新用户#", "from_uid", "10001", "create_at", "2024-01-01 00:00:#");
        AgentInviteRecordActivity activity = openAndPage(AgentInviteRecordActivity.class, 37, "37", "0");
        // On this screen the second column's title switches to the inviter label.
        assertEquals("邀请人", text(activity, R.id.list_title2));
        assertEquals("莉莉", cell(activity, 0, R.id.pay_user));
        assertEquals("小雨", cell(activity, 0, R.id.income));
    }

    @Test
    public void withdrawalRecordsPage() throws Exception {
        addRows("withdrawals", 35, "uid", "10001", "zfb", "xiaoyu@example.com", "money", "1.00", "type", "0", "create_at", "2024-01-01 00:00:#");
        // 36 = 35 added + 1 seeded; 85.00 = 35 × 1.00 + the seeded 50.00 shown in the first row.
        AgentWithdrawRecordActivity activity = openAndPage(AgentWithdrawRecordActivity.class, 36, "85.00", "36");
        assertEquals("xiaoyu@example.com", cell(activity, 0, R.id.pay_user));
        assertEquals("¥50.00", cell(activity, 0, R.id.income));
    }

    @Test
    public void failedRefreshStopsTheSpinner() throws Exception {
        AgentWithdrawRecordActivity activity = Robolectric.buildActivity(AgentWithdrawRecordActivity.class).setup().get();
        Backend.idleUntil(() -> activity.adapter.getData().size() == 1);
        // Points requests at port 1 on the loopback address so the refresh request fails.
        VideoApi.baseUrl = "http://127.0.0.1:1";
        View layout = activity.swipeRefreshLayout;
        // A synthetic pull: down at y 100, ten moves of 60 px ending at y 700, then up, a drag
        // long enough to start the refresh.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(activity.swipeRefreshLayout.isRefreshing());
        Backend.idleUntil(() -> !activity.swipeRefreshLayout.isRefreshing());
        // One more second of looper time lets delayed work run; the failed refresh must leave the
        // one row in place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.adapter.getData().size());
    }
}
