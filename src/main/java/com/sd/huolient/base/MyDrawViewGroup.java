/*
 * A FrameLayout whose first child (contentView) can be dragged vertically through ViewDragHelper.
 * While it is dragged, the header view inside it (head_cover) grows or shrinks between its base
 * height and twice that height. Interception and touch handling are handed entirely to the helper,
 * and computeScroll keeps any settle animation going. onFinishInflate finds both views, and a
 * posted call then records the header's measured height as the base.
 */
package com.sd.huolient.base;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.customview.widget.ViewDragHelper;

import com.sd.huolient.R;

public class MyDrawViewGroup extends FrameLayout {
    /**
     * The first child of this layout; headView is looked up inside it.
     */
    public View contentView;
    public View headView;  //headView  就是头部

    public ViewGroup.LayoutParams headLayoutParams;
    private ViewDragHelper dragHelper;

    /**
     * Base header height; it starts at 188 and is replaced by the header's measured height once
     * updateHeadHeight runs.
     */
    private  int headHeight = 188;

    public MyDrawViewGroup(Context context) {
        super(context);
        initDragHelper();
    }

    public MyDrawViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public MyDrawViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    @RequiresApi(api = 21)
    public MyDrawViewGroup(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initDragHelper();
    }


    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        //尝试捕获子view  如果返回True   就捕获
        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            // Only contentView can be captured; other children never move.
            return child == contentView;
        }

        //修正应该拖动的  x 坐标
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {

            // Keeps left within 0..(parent width − child width), so a child as wide as this layout
            // always gets 0.
            if (left < 0) {
                left = 0;
            } else if (left > getMeasuredWidth() - child.getMeasuredWidth()) {
                left = getMeasuredWidth() - child.getMeasuredWidth();
            }
            return left;
        }

        //修正应该拖动的  y 坐标, 并在范围内调整头部高度
        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            Log.e("mamz","top=" + top);
            Log.e("mamz","dy=" + dy);
            Log.e("mamz","layoutParams.height=" + headLayoutParams.height);
            // The header changes only while the new height stays strictly between headHeight and
            // 2×headHeight. With headHeight 188, a height of 190 plus dy 10 becomes 200, but 370
            // plus 10 = 380 is not below 376, so it is skipped. From the base height only downward
            // drags (dy > 0) pass.
            if (headLayoutParams.height + dy > headHeight && headLayoutParams.height+dy<headHeight*2){


                headLayoutParams.height += dy;
                // Reapplying the params triggers a relayout at the new height.
                headView.setLayoutParams(headLayoutParams);


            }
            // Keeps top within 0..(parent height − child height); when the child is measured as
            // tall as this layout, the range collapses to 0, so only the header height changes.
            if (top < 0) {
                top = 0;
            } else if (top > getMeasuredHeight() - child.getMeasuredHeight()) {
                top = getMeasuredHeight() - child.getMeasuredHeight();
            }
            Log.e("mamz","after top=" + top);
            return top;
        }


        //手指释放的时候回调
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
        }

        //位置发生变化的时候回调
        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        //纵向拖动范围
        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A nonzero vertical range lets the helper count vertical movement toward its touch
            // slop when deciding to capture.
            return 188;
        }

        //横向拖动范围
        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A zero range means horizontal movement never counts toward capture.
            return 0;
        }



    };

    /**
     * Every constructor calls this so the helper exists before any touch arrives.
     */
    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }


    /*
    * 1.  确定需要捕获那个view    (tryCaptureView)
       2.  修正要移动到的位置    (clamXxx)
       3.  分发触摸事件给Helper  (重写onTouchEvent/onInterceptTouchEvent)
       4.  处理computeScroll     (配合判断computeScrollOffset)

    * */
    @Override
    public void computeScroll() {
        super.computeScroll();

        //是应该继续平滑移动的
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(MyDrawViewGroup.this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    // 拦截 完全 交给 DragHelper  来决定
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether to take the gesture away from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so this layout keeps receiving the rest of the gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * 获取 contentView 和 headView, 布局完成后记录头部高度
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

       
        // Requires at least one child, and that child must contain a view with id head_cover;
        // otherwise the lookups below fail.
        contentView = getChildAt(0);

        headView = contentView.findViewById(R.id.head_cover);

        headLayoutParams = headView.getLayoutParams();
        // post delays the read until the queued message runs, by which time the header has
        // normally been measured; until then headHeight stays 188.
        post(() -> updateHeadHeight());



    }
    /**
     * Stores the measured height as the base and as the current params height without calling
     * setLayoutParams, so only the resize range changes.
     */
    private void updateHeadHeight() {
        headHeight = headView.getMeasuredHeight();
        headLayoutParams.height = headHeight;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass places contentView at 0,0 filling this layout, so any drag offset is
        // replaced whenever a relayout happens, such as after a header resize.
        contentView.layout(0, 0, r - l, b - t);

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the content child with the same specs this layout received.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
    }


}
