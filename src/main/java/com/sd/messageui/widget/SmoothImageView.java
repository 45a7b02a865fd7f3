/*
 * Animates the image from a thumbnail's screen rectangle to its own bounds. setOriginalInfo
 * records that rectangle, and transformIn sets a flag and requests layout. The next onLayout that
 * has a non-zero size scales and offsets the view onto the rectangle. It then animates back to
 * normal scale and position over 300 ms.
 */
package com.sd.messageui.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image viewer that grows from the thumbnail's place on screen (setOriginalInfo) to its own
 * bounds when transformIn is called.
 */
public class SmoothImageView extends AppCompatImageView {
    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    /**
     * Set by transformIn and cleared in the first onLayout where the view has a size, so each call
     * runs the animation once.
     */
    private boolean transformPending;

    public SmoothImageView(Context context) {
        super(context);
    }

    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalX = locationX;
        originalY = locationY;
    }

    /** Runs the grow animation once the view has its size. */
    public void transformIn() {
        transformPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layouts that happen before the view has a size keep the request pending.
        if (!transformPending || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        transformPending = false;
        // With no recorded size, the flag is still cleared and the view appears without animation.
        if (originalWidth <= 0 || originalHeight <= 0) {
            return;
        }
        int[] onScreen = new int[2];
        getLocationOnScreen(onScreen);
        // Pivot at the top-left corner, so scaling keeps that corner fixed and the translation
        // alone places it. Example: a 200x150 thumbnail at (40, 300) and a 1080x810 view at (0, 0)
        // start at scale about 0.185 with offset (40, 300).
        setPivotX(0);
        setPivotY(0);
        setScaleX(originalWidth / (float) getWidth());
        setScaleY(originalHeight / (float) getHeight());
        setTranslationX(originalX - onScreen[0]);
        setTranslationY(originalY - onScreen[1]);
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300).start();
    }
}
