/*
 * Dims the area around a crop rectangle given in the view's own coordinates and outlines the
 * rectangle with a white stroke of 1 dp.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame drawn over the image: everything outside the crop rectangle is dimmed and the
 * rectangle gets a white border.
 */
public class CropImageView extends View {
    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cropRect = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        border.setColor(0xFFFFFFFF);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setCropRect(RectF rect) {
        // The values are copied, so later changes to the caller's RectF have no effect until it is
        // set again. invalidate triggers a redraw.
        cropRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no rectangle set, nothing is drawn, not even the dimming.
        if (cropRect.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, cropRect.top, dim);
        canvas.drawRect(0, cropRect.bottom, w, h, dim);
        // The side strips span only from top to bottom, so no area is dimmed twice. Example: in a
        // 1080x1920 view with crop (100,400,980,1280), the full-width bands cover y 0–400 and
        // 1280–1920, and the strips cover x 0–100 and 980–1080 between them.
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dim);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, dim);
        canvas.drawRect(cropRect, border);
    }
}
