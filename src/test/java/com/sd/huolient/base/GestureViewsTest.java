/*
 * Calls the gesture views' own touch methods with synthetic MotionEvents. One test pinches a
 * CustomViewGroup and then drags a GestureImageView with single-finger moves. The other checks two
 * things: a MySwipeLayout built the way the inflater builds it does not intercept a plain down,
 * and a MyDrawViewGroup lays out its content in its own coordinates. setUp gives each test a fresh
 * activity to use as context.
 */
package com.sd.huolient.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pinch, drag and layout of the hand-made views, driven with MotionEvents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Two fingers on one line, span apart. */
    private static MotionEvent fingers(int action, float span, long time) {
        // Pointer 0 sits left of x=500 and pointer 1 sits right of it, half the span each way, so
        // a span of 400 puts them at x=300 and x=700 on y=500.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 + (i == 0 ? -span : span) / 2;
            coords[i].y = 500;
        }
        // Pointer count 2, with meta and button state 0, x and y precision 1, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger at a place on the screen, given in the coordinates of the view as it stands. */
    private static MotionEvent finger(int action, float rawX, float rawY, View view) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // offsetLocation shifts only the local x and y, so the event keeps the raw screen point
        // while its local point is relative to where the view stands when the event is made.
        event.offsetLocation(-view.getLeft(), -view.getTop());
        return event;
    }

    @Test
    public void aPinchSpreadsAfterOneFastStepInAndADragFollowsTheFinger() {
        CustomViewGroup group = new CustomViewGroup(activity);
        View photo = new View(activity);
        group.addView(photo);
        group.onFinishInflate();
        group.initPosition(0, 0, 1000, 1000, 0, 1000, true);
        // The action packs pointer index 1 above ACTION_POINTER_INDEX_SHIFT, so this is the second
        // finger going down with the fingers 400 apart.
        group.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 0));
        // 500 to 300 is a quick step in; each later span is about ten percent wider than the one
        // before (300, 330, 363, 400), with events 20 ms apart at times 20 through 100.
        float[] spans = {500, 300, 330, 363, 400};
        for (int i = 0; i < spans.length; i++) {
            group.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, spans[i], 20 * (i + 1)));
        }
        // The group was set up 1000 wide, so the photo passes that width only if the pinch has
        // spread it.
        assertTrue("spread after a fast step in: " + photo.getWidth(), photo.getWidth() > 1000);

        GestureImageView image = new GestureImageView(activity);
        image.layout(0, 0, 100, 100);
        // The down at raw x=10 and the moves to 20, 30 and 40 are each built after the previous
        // event moved the view, so getLeft() is read fresh every time.
        image.dragImage(finger(MotionEvent.ACTION_DOWN, 10, 10, image));
        for (int x = 20; x <= 40; x += 10) {
            image.dragImage(finger(MotionEvent.ACTION_MOVE, x, 10, image));
        }
        // The finger travelled 40 − 10 = 30, and the view's left edge, starting at 0, follows it
        // to 30.
        assertEquals(30, image.getLeft());
    }

    @Test
    public void anInflatedSwipeLayoutFindsItsChildAndAnOffsetDrawGroupKeepsItsChildInside() {
        // An anonymous subclass with an instance initializer, so the child exists and
        // onFinishInflate has run before any other call reaches the layout.
        MySwipeLayout swipe = new MySwipeLayout(activity) {
            {
                // What the inflater does: the children from the layout file, then onFinishInflate.
                addView(new View(getContext()));
                onFinishInflate();
            }
        };
        swipe.setScaledView(new View(activity));
        // A bare down at (10, 10) must not be intercepted, which leaves it to the child.
        assertFalse(swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        MyDrawViewGroup frame = new MyDrawViewGroup(activity);
        // The content field is set before addView, and that same view is then the frame's child
        // when it is laid out.
        frame.contentView = new View(activity);
        frame.addView(frame.contentView);
        frame.layout(50, 60, 350, 460);
        View content = frame.contentView;
        // The frame is 300 by 400, placed at (50, 60). Its content takes that whole size from (0,
        // 0), because child bounds are relative to the parent.
        assertEquals("0 0 300 400", content.getLeft() + " " + content.getTop() + " " + content.getRight() + " " + content.getBottom());
    }
}
