package app.core.main.util;

import android.os.CountDownTimer;

/**
 * Countdown between verification codes. The window's start time and whether it ran out are
 * static, so a screen opened again can resume the rest of the window.
 */
public abstract class CountDownTimerHelper {
    public static boolean finished = true;
    public static long startTime;

    private final CountDownTimer timer;

    public CountDownTimerHelper(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimerHelper.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished = true;
                CountDownTimerHelper.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts the countdown. true: a code was just sent, so a new window starts now; false: the
     * rest of the current window runs.
     */
    public void setSent(boolean sent) {
        if (sent) {
            startTime = System.currentTimeMillis();
            finished = false;
        }
        timer.start();
    }
}
