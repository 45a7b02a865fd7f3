/*
 * Draws up to eight rays around the centre whose count and length follow a progress value, and
 * spins them with an endless animator while refreshing. spinner doubles as the refreshing state:
 * pullProgress is ignored while it exists, refreshComplete stops it and keeps full rays, and reset
 * also clears progress so nothing is drawn.
 */
package com.sd.huolient.base.shootrefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Pull-to-refresh header: rays that grow with the pull progress (0..1) and spin while refreshing.
 */
public class ShootRefreshView extends View {
    private static final int RAYS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float rotation;
    private ValueAnimator spinner;

    public ShootRefreshView(Context context) {
        this(context, null);
    }

    public ShootRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Progress of the pull: below 0 shows nothing, 1 and above shows the full rays. */
    public void pullProgress(float pullDistance, float pullProgress) {
        if (spinner != null) {
            return;
        }
        progress = Math.max(0f, Math.min(1f, pullProgress));
        // The rays turn with the pull, one full turn at progress 1.
        rotation = 360f * progress;
        invalidate();
    }

    public boolean isRefreshing() {
        return spinner != null;
    }

    /** Spins the full rays until reset. */
    public void refreshing() {
        if (spinner != null) {
            return;
        }
        progress = 1f;
        // Endless linear turn of 800 ms per turn, restarting at 0 degrees.
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(800);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    /** Stops spinning and holds the full rays until reset. */
    public void refreshComplete() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        progress = 1f;
        invalidate();
    }

    public void reset() {
        refreshComplete();
        progress = 0f;
        rotation = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator when the view leaves the window so it no longer invalidates a
        // detached view.
        refreshComplete();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) * 0.8f;
        // Rays start at 40% of the outer radius and reach toward it in proportion to progress.
        float inner = outer * 0.4f;
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        // At least one ray is drawn once progress is above 0. For example, progress 0.5 draws 4
        // half-length rays, 45 degrees apart.
        int shown = Math.max(1, Math.round(RAYS * progress));
        for (int i = 0; i < shown; i++) {
            canvas.drawLine(cx, cy - inner, cx, cy - inner - (outer - inner) * progress, paint);
            canvas.rotate(360f / RAYS, cx, cy);
        }
        canvas.restore();
    }
}
