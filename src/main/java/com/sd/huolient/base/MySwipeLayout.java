/*
 * A ViewGroup meant to scale a separately supplied view (setScaledView) vertically while its first
 * child is pulled down from the top. Interception follows one active pointer and claims the
 * gesture once downward movement passes the touch slop, but only while the target cannot scroll
 * further up. Claimed events go through onTouchEvent to handleTouchMove, which as written returns
 * true and moves nothing. onLayout is empty, so this class positions no children.
 */
package com.sd.huolient.base;

import androidx.core.view.ViewCompat;
import androidx.core.view.MotionEventCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MySwipeLayout extends ViewGroup {

    private static final String TAG = "SuperSwipeRefreshLayout";

    /**
     * First child, set in the constructor and read again in onFinishInflate.
     */
    private View targetView; // 刷新的目标view
    /**
     * Base size in pixels used as the denominator when turning an offset into a scale.
     */
    private int targetSize = 315;

    private View scaleView;
    private int scaleViewHeight = 0;

    // SPECIFY THE BOUNDARY FOR VIEW SCALING.
    private int maxSize = 2 * targetSize;
    /**
     * The offset last passed to setScaledSize.
     */
    private int currentOffset;
    private float scale;

    private static final float DRAG_RATE = 2f;

    private static final int INVALID_POINTER = -1;
    private static final int DEFAULT_CIRCLE_SIZE = 70;

    private static final float SCALE_FACTOR = .5f;

    private boolean isBeingDragged;
    private int activePointerId = INVALID_POINTER;
    private int headerOffset = 0;
    private int touchSlop;
    private float initialMotionY; // 按下时屏幕的Y坐标
    private boolean ignoreTouch = false;

    public MySwipeLayout(Context context){
        this(context, null);
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        targetView = getChildAt(0);
    }

    /**
     * The constructor runs before the inflater adds the children, so the target is read again here.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        targetView = getChildAt(0);
    }

    /**
     * Returns -1 when the pointer id is not in this event; callers treat -1 as a signal to stop
     * handling.
     */
    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private void updateScaleViewHeight(){
        // getHeight is 0 before layout, which is why setScaledView posts this call.
        scaleViewHeight = scaleView.getHeight();
    }

    /**
     * When the pointer being followed lifts, the other of the first two pointers (index 1 or 0)
     * becomes the active one; initialMotionY keeps its old value.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }


    private boolean handleTouchMove(MotionEvent ev, int action){
        return  true;
    }


    private void setScaledSize(int offset) {
        currentOffset = offset;
        // scale = (offset + targetSize) / targetSize, so offset 0 gives 1.0 and offset 315 gives
        // 2.0. scaleView must be set through setScaledView before the first touch.
        scale = (float) (offset + targetSize) / targetSize;

        this.scaleView.setScaleY(scale);
    }

    /**
     * Returns true when targetView cannot scroll further up, i.e. when its content is at the top.
     */
    public boolean canChildScrollUp(){
        return !ViewCompat.canScrollVertically(targetView, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the target can still scroll up, every event goes to the child untouched.
        if (!canChildScrollUp()) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the scaled view to its natural size.
                setScaledSize(0);
                // 初始化活动点
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // 强制复位
                isBeingDragged = false;
                // 记录初始位置
                final float initialDownY = getMotionEventY(ev, activePointerId);
                if(initialDownY == -1){
                    return false;
                }
                initialMotionY = initialDownY;
                break;

            case MotionEvent.ACTION_MOVE:

                if (activePointerId == INVALID_POINTER) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }

                final float y = getMotionEventY(ev, activePointerId);
                if(y == -1){
                    return false;
                }

                //Auto calculate the start point by touchSlop.
                final float yDiff = y - initialMotionY;
                // Only downward movement past the slop starts a drag. With slop 24, a touch down
                // at 500 moving to 530 gives 30 > 24, so the gesture is intercepted; upward
                // movement never starts a drag.
                if (yDiff > touchSlop && !isBeingDragged){
                    isBeingDragged = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes it to
        // onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        // 手指按下时，有可能onInterceptTouchEvent没有被执行，系统没有获得拦截器，需要重置拦截器flag
        if (ignoreTouch && action == MotionEvent.ACTION_DOWN) {
            ignoreTouch = false;
        }

        // 如果允许触摸，并且不会被忽略，并且子view不能向上滑动
        if (isEnabled() && !ignoreTouch && canChildScrollUp()) { // 允许滑动
                handled = handleTouchMove(ev, action);
        }
        return handled;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void setScaledView(View scaledView){
        this.scaleView = scaledView;
        // Posting delays the height read until after the next layout pass.
        post(()-> updateScaleViewHeight());
    }
}
