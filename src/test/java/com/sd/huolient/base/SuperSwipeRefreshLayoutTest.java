/*
 * Checks the pull-down refresh layout by dispatching scripted vertical drags through it and
 * recording what its pull listener reports. setUp gives the layout the inflated header and one
 * content child whose upward scroll is controlled by contentScrolled. It then attaches the layout
 * to an activity and idles the looper so it is laid out before any drag. Each drag runs 500 ms of
 * looper time afterwards, so the spring-back or hold animation has finished before the assertions
 * read the recorded distances, enable flags and refresh count.
 */
package com.sd.huolient.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.sd.huolient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuperSwipeRefreshLayoutTest {
    private SuperSwipeRefreshLayout layout;
    /**
     * Every distance passed to onPullDistance, in order; the last one is where the header came to
     * rest.
     */
    private final List<Integer> distances = new ArrayList<>();
    /**
     * Every value passed to onPullEnable, in order.
     */
    private final List<Boolean> enables = new ArrayList<>();
    private int refreshes;
    /**
     * When true, the content reports that it can still scroll up (direction < 0).
     */
    private boolean contentScrolled;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SuperSwipeRefreshLayout(activity);
        layout.setHeaderView(LayoutInflater.from(activity).inflate(R.layout.pull_down_refresh_header, null));
        layout.addView(new View(activity) {
            @Override
            public boolean canScrollVertically(int direction) {
                return direction < 0 && contentScrolled;
            }
        });
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onPullDistance(int distance) {
                distances.add(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                enables.add(enable);
            }
        });
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float dy) {
        // All events share one down time t; the moves come 10 ms apart from t+10 to t+100, and the
        // up comes at t+120.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i sits dy*i/10 below the start, so for dy = 300 the finger passes 130, 160, …
            // 400 and lifts at 400.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * get throws on an empty list, so this is only called after a drag that produced distances.
     */
    private int last() {
        return distances.get(distances.size() - 1);
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        int header = layout.getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        // The drag covers exactly one header height.
        drag(header);
        // At least one reported distance lies strictly between 0 and the header height, so the
        // header moved but did not end at the hold position.
        assertTrue(distances.stream().anyMatch(d -> d > 0 && d < header));
        assertEquals(0, refreshes);
        assertEquals(0, last());
        assertFalse(enables.contains(true));
    }

    @Test
    public void pullPastHeaderRefreshesOnceAndHoldsUntilDone() {
        int header = layout.getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        // Three header heights gives one refresh, and the header is held at exactly its own
        // height.
        drag(header * 3);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        assertTrue(enables.contains(true));
        assertEquals(header, last());

        // A second long drag while the refresh runs must not call onRefresh again.
        drag(header * 3);
        assertEquals("no second refresh while one runs", 1, refreshes);

        // Ending the refresh springs the header back to 0, and the last enable report is false.
        layout.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, last());
        assertEquals(Boolean.FALSE, enables.get(enables.size() - 1));
    }

    @Test
    public void noPullWhileContentIsScrolledDown() {
        // With the content scrolled down, the same long drag produces no pull at all, not even a
        // distance report.
        contentScrolled = true;
        drag(layout.getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) * 3);
        assertEquals(0, refreshes);
        assertTrue(distances.isEmpty());
    }
}
