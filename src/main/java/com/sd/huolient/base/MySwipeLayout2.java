/*
 * The layout handles touches itself. onInterceptTouchEvent takes the gesture from its children
 * once the finger has moved down past the touch slop. onTouchEvent then turns the distance into an
 * offset and decides what to do on release. While the layout is disabled or refreshing, or while
 * the host's toolbar is not fully expanded, both methods return false and the children keep every
 * touch. Refreshing stays set until the owner calls stopRefresh.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.sd.huolient.globalstatic.BaseActivity;

/**
 * Pull-down gesture over a collapsing page: it starts only while the host activity's toolbar
 * offset is 0 (fully expanded). onPull reports half the finger's distance; a release at 125 dp or
 * more refreshes (onRefresh, then stopRefresh when done), a shorter one cancels (onCancel).
 */
public class MySwipeLayout2 extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;
    /**
     * The threshold is compared after DRAG_RATE, so the finger must travel 250 dp; at density 3
     * that is 375 px of offset from 750 px of movement.
     */
    private static final float REFRESH_DP = 125f;

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPull(int offset);

        void onCancel();
    }

    private OnPullRefreshListener listener;
    private final int touchSlop;
    private float initialDownY;
    private boolean beingDragged;
    private boolean refreshing;
    private int offset;

    public MySwipeLayout2(Context context) {
        this(context, null);
    }

    public MySwipeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    private boolean canPull() {
        // A host that is not a BaseActivity never blocks the pull.
        return isEnabled() && !refreshing
                && !(getContext() instanceof BaseActivity && ((BaseActivity) getContext()).getToolbarOffset() != 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement beyond the slop counts, and once set the flag stays set
                // until the gesture ends.
                beingDragged = beingDragged || ev.getY() - initialDownY > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward movement clamps to 0; for example, moving 300 px down gives an offset of
                // 150.
                offset = (int) Math.max(0, (ev.getY() - initialDownY) * DRAG_RATE);
                if (listener != null) {
                    listener.onPull(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // The dp threshold is converted to pixels; at density 2 it is 250 px of offset.
                boolean refresh = offset >= REFRESH_DP * getResources().getDisplayMetrics().density;
                // The offset is reset so that a tap with no move in the next gesture cannot
                // trigger a refresh from this distance.
                offset = 0;
                if (listener == null) {
                    return true;
                }
                if (refresh) {
                    // Further pulls are blocked until stopRefresh is called.
                    refreshing = true;
                    listener.onRefresh();
                } else {
                    listener.onCancel();
                }
                return true;
        }
        // Other actions, such as extra pointers, are still consumed.
        return true;
    }
}
