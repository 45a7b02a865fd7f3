/*
 * Lays out a header above one content view and turns a downward drag at the content's top into a
 * pull offset that moves them. One field, offset, drives everything. onLayout places the header's
 * bottom edge offset px below the top, setOffset reports it to the listener, and animateTo eases
 * it to 0 or to the header height. onInterceptTouchEvent and onTouchEvent share startDrag to
 * detect a drag past the touch slop; on release onTouchEvent either starts a refresh or springs
 * back. While refreshing, canPull is false, so touches go to the content until
 * setRefreshing(false).
 */
package com.sd.huolient.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container: a header (setHeaderView) sits above the one content child. Pulling
 * down while the content is at its top drags the header in at half the finger's distance; letting
 * go once the whole header shows starts a refresh (onRefresh) and holds the header until
 * setRefreshing(false). With setTargetScrollWithLayout(true) the content moves down with it.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATE_MS = 200;

    public interface OnPullRefreshListener {
        void onRefresh();

        /** Current pull distance in px. */
        void onPullDistance(int distance);

        /** True once a release would refresh, false when it would not. */
        void onPullEnable(boolean enable);
    }

    private final FrameLayout headerContainer;
    private View target;
    private OnPullRefreshListener listener;
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    /**
     * Pixels of header currently in view: 0 when closed and headerHeight while refreshing.
     */
    private int offset;
    /**
     * Last value sent to onPullEnable. It is null until the first report, so the first setOffset
     * always sends one.
     */
    private Boolean pullEnable;
    private final int touchSlop;
    private float initialDownY;
    private boolean beingDragged;
    private ValueAnimator animator;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        // The header is added first; target() skips it to find the content.
        addView(headerContainer);
    }

    public void setHeaderView(View header) {
        headerContainer.removeAllViews();
        headerContainer.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (true) or hides (false) the refreshing header; onRefresh is not called. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Before the first measure headerHeight() is 0, so showing the header at that point
        // animates to 0.
        animateTo(refreshing ? headerHeight() : 0);
    }

    private int headerHeight() {
        return headerContainer.getMeasuredHeight();
    }

    private View target() {
        // Cached on first use as the first child that is not the header.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerContainer) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    private boolean canChildScrollUp() {
        return target() != null && target().canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target() != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // An unspecified height lets the header take its natural height, which headerHeight() then
        // reads as the pull needed to refresh.
        headerContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (target() != null) {
            int targetTop = top + (targetScrollWithLayout ? offset : 0);
            target.layout(left, targetTop, left + width, targetTop + target.getMeasuredHeight());
        }
        // The header's bottom sits offset px below the top padding, so exactly offset px of it
        // shows.
        headerContainer.layout(left, top + offset - headerHeight(), left + width, top + offset);
    }

    private boolean canPull() {
        return isEnabled() && !refreshing && !canChildScrollUp();
    }

    /** Follows DOWN and MOVE; true once the finger has gone down past the touch slop. */
    private boolean startDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialDownY = ev.getY();
            beingDragged = false;
        } else if (!beingDragged && ev.getY() - initialDownY > touchSlop) {
            // Moving the start point by the slop makes the offset begin at 0 instead of jumping.
            // For example, with slop 8, down at 100 and a move to 110, the start becomes 108 and
            // the offset is (110-108)*0.5 = 1.
            initialDownY += touchSlop;
            beingDragged = true;
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!canPull() || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            beingDragged = false;
            return false;
        }
        // Intercepts once the drag passes the slop, taking the rest of the gesture from the
        // content.
        return startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            if (startDrag(ev) && action == MotionEvent.ACTION_MOVE) {
                // The offset is half the finger's travel and never below 0, so dragging back up
                // closes the header but cannot push it past the top.
                setOffset((int) Math.max(0, (ev.getY() - initialDownY) * DRAG_RATE));
            }
            // Returning true, DOWN included, keeps the rest of the gesture coming here when no
            // child took it.
            return true;
        }
        if (beingDragged) {
            beingDragged = false;
            // A refresh starts only if the whole header shows and it has height. For example, with
            // a header of 120 and an offset of 130, the header animates from 130 to 120 and
            // onRefresh is called.
            if (offset >= headerHeight() && headerHeight() > 0) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                animateTo(0);
            }
        }
        return false;
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        // The new layout moves the header and the content to the new offset.
        requestLayout();
        if (listener == null) {
            return;
        }
        listener.onPullDistance(offset);
        boolean enable = offset >= headerHeight();
        // onPullEnable fires only when the answer changes, not on every move.
        if (pullEnable == null || pullEnable != enable) {
            pullEnable = enable;
            listener.onPullEnable(enable);
        }
    }

    private void animateTo(int to) {
        if (animator != null) {
            // Cancelling first keeps two animators from writing offset at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(ANIMATE_MS);
        animator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        animator.start();
    }
}
