package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Row that slides left to show its buttons: the content (R.id.show_content_view) comes first,
 * the buttons after it. A release snaps fully open past half the buttons' width, else closed.
 * Sliding works only while enabled.
 */
public class SlidingDeleteView extends HorizontalScrollView {
    private boolean enable = true;

    public SlidingDeleteView(Context context) {
        this(context, null);
    }

    public SlidingDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            reset();
        }
    }

    /** Closes the row at once. */
    public void reset() {
        scrollTo(0, 0);
    }

    private int menuWidth() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
            smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
