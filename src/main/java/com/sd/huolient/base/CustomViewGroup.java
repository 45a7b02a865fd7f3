/*
 * Hosts one child view that can be dragged along a single axis and pinch-zoomed, while it is kept
 * covering a bound rectangle. initPosition sets the child's position, size, axis and bound. After
 * that, the fields left, top, childWidth and childHeight are the child's frame; the drag callback
 * and the scale listener change them, and relayout applies them. Touches are taken from the
 * children: two-finger events go to the scale detector, and single-finger events go to the drag
 * helper except within 300 ms after a pinch.
 */
package com.sd.huolient.base;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class CustomViewGroup extends ViewGroup {
  /**
   * Replaced by this group's real size once the runnable posted in init runs.
   */
  public int viewWidth = 1920, viewHeight = 2560;
  private int savedWidth = 0, savedHeight = 0;
  private int childWidth = 0, childHeight = 0;
  private int lastDownX = 0, lastDownY = 0;
  /**
   * Origin of the child's frame in this group's coordinates; layoutChild reads these, not the
   * child's own position.
   */
  private int left = 0, top = 0;
  private View child;
  private ViewDragHelper dragHelper;
  private ScaleGestureDetector scaleDetector;

  private boolean measured = false;
  private long lastScaleTime = 0;
  private float lastScale = 1;
  private float scale = 1;
  /**
   * Bound rectangle the child must keep covering; set by initPosition and enforced by clampTop and
   * clampLeft.
   */
  private int boundLeft;
  private int boundTop;
  private int boundWidth;
  private int boundHeight;
  private boolean vertical;
  private int dragRange;
  private OriginCallBack originCallBack;

  public CustomViewGroup(Context context) {
    super(context);
    init(context);
  }

  public CustomViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void layoutChild() {
    child.layout(left, top, left + childWidth, top + childHeight);
  }

  private void applyChildSize() {
    int widthMeasureSpec =
        MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
    int heightMeasureSpec =
        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
    child.measure(widthMeasureSpec, heightMeasureSpec);
  }

  private void updateViewSize() {
    viewHeight = this.getHeight();
    viewWidth = this.getWidth();
  }

  /**
   * Only the first pass derives the size from the layout params and the parent spec; later passes
   * keep the current size, which may be zoomed.
   */
  private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
    if (!measured) {
      LayoutParams lp = child.getLayoutParams();
      childWidth = MeasureSpec.getSize(
          getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width));
      childHeight = MeasureSpec.getSize(
          getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
      savedWidth = childWidth;
      savedHeight = childHeight;
    }
    applyChildSize();
  }

  private void relayout() {
    applyChildSize();
    layoutChild();
    ViewCompat.postInvalidateOnAnimation(this);
  }

  /**
   * Zeroes the child's frame until layoutChild next places it.
   */
  private void resetChildTransform() {
    child.setAlpha(1);
    child.setLeft(0);
    child.setRight(0);
    child.setTop(0);
    child.setBottom(0);
  }

  private void init(Context context) {
    dragHelper = ViewDragHelper.create(this, new DragCallback());
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    post(() -> updateViewSize());
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  /**
   * Every event is intercepted, so the child itself never receives touches.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return true;
  }

  public Rect getCurrentPosition() {
    Rect rect = new Rect();
    rect.left = child.getLeft();
    rect.right = child.getRight();
    rect.top = child.getTop();
    rect.bottom = child.getBottom();
    return rect;
  }

  /**
   * Only the first child is handled, so the group needs one inflated child before any measure or
   * touch.
   */
  @Override public void onFinishInflate() {
    super.onFinishInflate();
    child = getChildAt(0);
  }

  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    layoutChild();
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureSelf(widthMeasureSpec, heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
        resolveSizeAndState(heightSize, heightMeasureSpec, 0));
    // The first pass marks measuring as done, so later passes keep childWidth and childHeight.
    if (!measured) {
      childWidth = child.getMeasuredWidth();
      resetChildTransform();
      measured = true;
    }
  }

  private void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
    measureContent(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // If a pinch ends at time t, one finger at t+200 ms goes to the plain View handler, and at
    // t+400 ms it goes to the drag helper.
    if (event.getPointerCount() == 1) {
      // ignore single-finger drags right after a pinch ends
      if (System.currentTimeMillis() - lastScaleTime > 300){
      } else {
        return super.onTouchEvent(event);
      }
    } else if (event.getPointerCount() == 2) {
      // Two-finger events reach only the scale detector, never the drag helper.
      scaleDetector.onTouchEvent(event);
      return true;
    } else {
      return super.onTouchEvent(event);
    }
    // Taken before the event is processed. If the first down lands outside the child, the false
    // answer means the rest of that gesture is not delivered here.
    boolean ret = dragHelper.isViewUnder(child, (int) event.getX(), (int) event.getY());
    try {
      dragHelper.processTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * No clamping is done here; the child is laid out exactly as given. In vertical mode the
   * horizontal bound is the child's own left and width, and targetTop and targetHeight bound it
   * vertically; otherwise targetTop and targetHeight serve as the horizontal bound. For example,
   * top 0, height 2000 and target 500 and 1000 let top move between -500 and 500 once dragged.
   */
  public void initPosition(int left, int top, int width, int height, int targetTop,
      int targetHeight, boolean vertical) {
    this.left = left;
    this.top = top;
    this.childWidth = width;
    this.childHeight = height;
    this.vertical = vertical;

    if (vertical) {
      boundLeft = left;
      boundWidth = width;

      boundTop = targetTop;
      boundHeight = targetHeight;

    } else {
      boundLeft = targetTop;
      boundWidth = targetHeight;

      boundTop = top;
      boundHeight = height;
    }
    dragRange = 100;
    layoutChild();
  }

  private void setOriginCallBack(OriginCallBack originCallBack) {
    this.originCallBack = originCallBack;
  }

  public class DragCallback extends ViewDragHelper.Callback {
    private DragCallback() {
    }

    @Override public boolean tryCaptureView(View child, int pointerId) {
      return child == CustomViewGroup.this.child;
    }

    @Override public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
    }

    /**
     * The stored field is what relayout applies after the move; the returned value is the base
     * callback's.
     */
    @Override public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
      CustomViewGroup.this.left = left;
      clampLeft();
      return super.clampViewPositionHorizontal(child, left, dx);
    }

    @Override public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
      CustomViewGroup.this.top = top;
      clampTop();
      return super.clampViewPositionVertical(child, top, dy);
    }

    @Override public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
      relayout();
    }

    @Override public void onViewDragStateChanged(int state) {
      super.onViewDragStateChanged(state);
    }

    @Override public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
      super.onViewReleased(releasedChild, xvel, yvel);
    }

    /**
     * Only the locked axis reports a range, 100 px, to the drag helper.
     */
    @Override public int getViewHorizontalDragRange(@NonNull View child) {
      if (vertical) {
        return 0;
      }
      return dragRange;
    }

    @Override public int getViewVerticalDragRange(@NonNull View child) {
      if (vertical) {
        return dragRange;
      }
      return 0;
    }
  }

  public static interface OriginCallBack {
    void onOriginChanged();
  }

  public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleListener() {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      Log.e("mamz", "curScale=" + scale);
      // When scale lies outside 0.8..3, that event is skipped: the child size and lastScale are
      // left unchanged.
      scale = lastScale * detector.getScaleFactor();
      Log.e("mamz", "curScale2=" + scale);
      if (scale > 3){
        return true;
      }
      if (scale<0.8){
        return true;
      }
      int preWidth = childWidth;
      int preHeight = childHeight;
      // The compound assignment truncates to int: a width of 1000 times 1.15 gives 1150.
      childWidth *= scale;
      childHeight *= scale;

      // keep the child between 1x and 3x of the bound along the locked axis, preserving aspect ratio
      if (vertical) {
        // Example: with bound width 1000, a previous size of 1000 by 2000 scaled to 3300 wide
        // becomes 3000 by 6000.
        if (childWidth > boundWidth * 3) {
          childWidth = boundWidth * 3;
          childHeight = boundWidth * 3 * preHeight / preWidth;
        }
        if (childWidth < boundWidth) {
          childWidth = boundWidth;
          childHeight = boundWidth * preHeight / preWidth;
        }
      } else {
        if (childHeight > boundHeight * 3) {
          childWidth = boundHeight * 3 * preWidth / preHeight;
          childHeight = boundHeight * 3;
        }
        if (childHeight < boundHeight) {
          childWidth = boundHeight * preWidth / preHeight;
          childHeight = boundHeight;
        }
      }
      // Moving the origin back by half the growth keeps the centre fixed: a child 200 px wider
      // moves left by 100 before clamping.
      int widthDiff = childWidth - preWidth;
      int heightDiff = childHeight - preHeight;
      top -= heightDiff / 2;
      clampTop();
      left -= widthDiff / 2;
      clampLeft();

      relayout();
      return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      // Starts the 300 ms hold-off on single-finger drags.
      lastScaleTime = System.currentTimeMillis();
    }
  }

  /**
   * Keeps top at or above boundTop and the bottom at or below the bound's bottom. For example,
   * bound 500..1500 and height 2000 allow top from -500 to 500. When the child is shorter than the
   * bound, the second check wins, so a child 800 high ends with top 700.
   */
  private void clampTop() {
    if (top > boundTop) {
      top = boundTop;
    }
    if (top + childHeight < boundTop + boundHeight) {
      top = boundTop + boundHeight - childHeight;
    }
  }

  /**
   * Same rule horizontally, using boundLeft and boundWidth.
   */
  private void clampLeft() {
    if (left > boundLeft) {
      left = boundLeft;
    }
    if (left + childWidth < boundLeft + boundWidth) {
      left = boundLeft + boundWidth - childWidth;
    }
  }
}
