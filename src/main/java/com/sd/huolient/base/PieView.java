/*
 * Draws a prize wheel and animates it between a free spin and a slow-down that lands one segment
 * under the pointer. Rotation is held in one field, angle: onDraw adds it to every segment's
 * start, and each animator update rewrites it. startRotate begins an endless linear spin.
 * setPrizeId, called before or during that spin, hands over to stopAt, which works out the
 * stopping angle, replaces the running animator through animate and reports the prize from the end
 * callback. release drops the listener and stops any animation without a report.
 */
package com.sd.huolient.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.huolient.beans.PrizeItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: one segment per prize, a pointer at the top. startRotate spins it until
 * setPrizeId names the prize won; the wheel then slows down onto that prize's segment and hands
 * the prize to the listener. An id that no segment has ("0" = no win) stops the wheel where it
 * slows down and reports a prize with only that id.
 */
public class PieView extends View {
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF7043};

    public interface OnPrizeResultListener {
        void onPrizeResult(PrizeItemBean prizeItemBean);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private List<PrizeItemBean> prizes = new ArrayList<>();
    private OnPrizeResultListener listener;
    /**
     * Wheel rotation in degrees, clockwise. It starts at 0 and only grows until stopAt folds it
     * back into 0..360.
     */
    private float angle;
    private boolean spinning;
    private String prizeId;
    private ValueAnimator animator;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF5D2E00);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListener(OnPrizeResultListener listener) {
        this.listener = listener;
    }

    public void setData(List<PrizeItemBean> list) {
        prizes = list == null ? new ArrayList<>() : list;
        invalidate();
    }

    /** Spins at a steady speed until the prize id is known. */
    public void startRotate() {
        if (spinning) {
            return;
        }
        spinning = true;
        // A prize id set before the spin started skips the free spin and goes straight into the
        // slow-down.
        if (prizeId != null) {
            stopAt(prizeId);
            return;
        }
        // Endless animation from angle to angle+360 in 600 ms. Each repeat restarts at the same
        // value, so the wheel turns at one steady speed.
        animate(angle + 360f, 600, ValueAnimator.INFINITE, new LinearInterpolator(), null);
    }

    /** The prize won; the wheel stops on it if spinning, or as soon as it is started. */
    public void setPrizeId(String id) {
        prizeId = id;
        // Each call while spinning starts a new 3 s slow-down from wherever the wheel is.
        if (spinning) {
            stopAt(id);
        }
    }

    public void release() {
        listener = null;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        spinning = false;
    }

    private void stopAt(String id) {
        int index = indexOf(id);
        float current = angle % 360f;
        float delta = 720f;
        if (index >= 0) {
            float sweep = 360f / prizes.size();
            // This is the angle that puts the middle of segment index under the pointer,
            // normalised to 0..360. For example, with 4 prizes and index 1 it is -(1.5*90) = -135,
            // which becomes 225.
            float target = ((-(index + 0.5f) * sweep) % 360f + 360f) % 360f;
            // Adds the forward distance from current to target, in 0..360, so the wheel always
            // turns the same way. For example, current 100 and target 225 give 720+125 = 845,
            // which ends at 945, the same position as 225.
            delta += ((target - current) % 360f + 360f) % 360f;
        }
        // The prize is picked now, so the reported result stays fixed even if setData swaps the
        // list during the slow-down.
        PrizeItemBean prize = index >= 0 ? prizes.get(index) : prizeWithId(id);
        // Folds angle into 0..360 because animate starts from angle, while current + delta is
        // measured from the folded value.
        angle = current;
        animate(current + delta, 3000, 0, new DecelerateInterpolator(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                // Clearing spinning and prizeId lets the next startRotate spin freely until a new
                // id arrives.
                prizeId = null;
                if (listener != null) {
                    listener.onPrizeResult(prize);
                }
            }
        });
    }

    private void animate(float to, long duration, int repeat, android.animation.TimeInterpolator interpolator,
                         Animator.AnimatorListener end) {
        if (animator != null) {
            // Listeners are removed before cancel because cancel also ends the animator, which
            // would otherwise run a stop callback and report a prize.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(angle, to);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        if (end != null) {
            animator.addListener(end);
        }
        animator.start();
    }

    private int indexOf(String id) {
        for (int i = 0; i < prizes.size(); i++) {
            if (prizes.get(i).getId() != null && prizes.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static PrizeItemBean prizeWithId(String id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        return new Gson().fromJson(json, PrizeItemBean.class);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f * 0.9f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int count = prizes.size();
        if (count > 0) {
            float sweep = 360f / count;
            for (int i = 0; i < count; i++) {
                // Canvas angles count clockwise from three o'clock, so -90 puts segment 0's start
                // at the top, where the pointer is.
                float start = -90f + angle + i * sweep;
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(oval, start, sweep, true, paint);
                double middle = Math.toRadians(start + sweep / 2);
                String name = prizes.get(i).getName();
                canvas.drawText(name == null ? "" : name, cx + (float) Math.cos(middle) * radius * 0.62f,
                        cy + (float) Math.sin(middle) * radius * 0.62f, textPaint);
            }
        }
        paint.setColor(0xFFD32F2F);
        pointer.reset();
        // The pointer is a triangle from a quarter radius above the centre down to a base on the
        // centre line, followed by a hub circle, both drawn over the segments.
        pointer.moveTo(cx, cy - radius * 0.25f);
        pointer.lineTo(cx - radius * 0.1f, cy);
        pointer.lineTo(cx + radius * 0.1f, cy);
        pointer.close();
        canvas.drawPath(pointer, paint);
        canvas.drawCircle(cx, cy, radius * 0.12f, paint);
    }
}
