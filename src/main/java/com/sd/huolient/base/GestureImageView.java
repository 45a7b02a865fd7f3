/*
 * An image view that moves and resizes itself by changing its frame bounds through setFrame rather
 * than through an image matrix. dragImage moves it by the finger's raw movement. handleZoom
 * compares the distance between two pointers from one move to the next and grows or shrinks the
 * frame by a fixed step. The class does not route its own touch events into these methods, so a
 * caller must pass the events in.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 描述:手势缩放
 */

public class GestureImageView extends AppCompatImageView {
    /**
     * Fraction of the current width and height added to or removed from each side on each zoom
     * step.
     */
    private float scaleStep = 0.05f;

    private float touchX;
    private float touchY;
    private float lastTouchX;
    private float lastTouchY;

    private float currentDistance;
    private float lastDistance;


    /**
     * state 0 grows the frame and state 1 shrinks it, by the same amount on every side. For
     * example, width 400 and step 0.05 give deltaX 20: growing yields a 440-wide frame, and
     * shrinking is allowed only while the width exceeds 20×2+50 = 90.
     */
    private void scaleImage(float multiple, int state) {
        int deltaX = (int) (getWidth() * multiple);
        int deltaY = (int) (getHeight() * multiple);
        switch (state) {
            case 0:
                //当图片宽度大于屏幕3倍时不再放大。
                if (getWidth() < getContext().getResources().getDisplayMetrics().widthPixels * 3) {
                    setFrame(getLeft() - deltaX, getTop() - deltaY, getRight() + deltaX, getBottom() + deltaY);
                }
                break;
            case 1:
                //宽度不大于两倍缩放量加50时不再缩小
                if (getWidth() > deltaX * 2 + 50) {
                    setFrame(getLeft() + deltaX, getTop() + deltaY, getRight() - deltaX, getBottom() - deltaY);
                }
                break;

        }
    }

    //拖拽图片
    public void dragImage(MotionEvent event) {
        // Raw screen coordinates are used because moving the view changes its local coordinate
        // space during the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Moves by the change since the previous event, then saves this position as the
                // new reference.
                translate((int) (touchX - lastTouchX), (int) (touchY - lastTouchY));
                lastTouchX = touchX;
                lastTouchY = touchY;
                break;
        }
    }


    //缩放图片
    public void handleZoom(MotionEvent event) {

        try {
            // With only one pointer down, index 1 is out of range; the catch below handles the
            // IllegalArgumentException thrown in that case.
            float deltaX = event.getX(1) - event.getX(0);
            float deltaY = event.getY(1) - event.getY(0);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    // Only the direction of the change matters, not its size: any increase is one
                    // grow step and any decrease is one shrink step. An unchanged distance returns
                    // without updating lastDistance.
                    float distance = currentDistance - lastDistance;
                    if (distance > 0) {
                        scaleImage(scaleStep, 0);
                    } else if (distance < 0) {
                        scaleImage(scaleStep, 1);
                    } else if (distance == 0) {
                        return;
                    }

                    lastDistance = currentDistance;
                    break;
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Shifts all four edges by the same delta, so the size stays unchanged.
     */
    public void translate(int deltaX, int deltaY) {

        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        setFrame(getLeft() + deltaX, getTop() + deltaY, getRight() + deltaX, getBottom() + deltaY);
    }


    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



}
