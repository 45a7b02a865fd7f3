/*
 * Checks how the prize wheel reports its result. A wheel is built from three Gson-parsed prizes,
 * set spinning and run for two seconds of looper time, then given a prize id. The listener
 * collects every reported result in results. Waits use idleFor on the main looper's clock, so no
 * test sleeps.
 */
package com.sd.huolient.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.huolient.beans.PrizeItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PieViewTest {
    /**
     * The wheel's listener fills this list; JUnit makes a new instance for each test, so every
     * test starts with it empty.
     */
    private final List<PrizeItemBean> results = new ArrayList<>();

    private PieView spinningWheel() {
        PieView wheel = new PieView(RuntimeEnvironment.getApplication());
        // The JSON keys and strings are unquoted or single-quoted; Gson's fromJson reads in
        // lenient mode and accepts them.
        wheel.setData(new Gson().fromJson("[{id:'7',name:'手机'},{id:'8',name:'耳机'},{id:'9',name:'红包'}]",
                new TypeToken<List<PrizeItemBean>>() { }.getType()));
        wheel.setListener(results::add);
        wheel.startRotate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return wheel;
    }

    @Test
    public void spinsUntilThePrizeIdArrivesThenReportsThatPrize() {
        PieView wheel = spinningWheel();
        // Two seconds in, the wheel is still turning with no id, so nothing has been reported.
        assertEquals("no result before the id is known", 0, results.size());
        wheel.setPrizeId("8");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, results.size());
        assertEquals("耳机", results.get(0).getName());
    }

    @Test
    public void anIdWithoutSegmentIsReportedAsThatId() {
        PieView wheel = spinningWheel();
        wheel.setPrizeId("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Id "0" matches none of the segments 7, 8 and 9, yet a result still comes back, holding
        // that id and no name.
        assertEquals("0", results.get(0).getId());
        assertNull(results.get(0).getName());
    }

    @Test
    public void releaseDropsTheResult() {
        PieView wheel = spinningWheel();
        wheel.setPrizeId("7");
        // release() is called before the looper moves on, so the spin never gets to report prize
        // 7.
        wheel.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, results.size());
    }
}
