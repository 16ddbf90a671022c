/*
 * Wraps an Android CountDownTimer with a running flag. Each tick turns the time left into whole
 * seconds, rounded up, inside the resend label for the tick callback. The end clears the flag and
 * calls the finish callback. create builds the timer idle, and start, cancel and the finish keep
 * the flag in step with the timer.
 */
package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * Counts down on the main thread: each tick hands on the resend label with the seconds left, and
 * the end calls the finish callback.
 */
public final class YodaCountDownTimer {
    private final CountDownTimer timer;
    private boolean running;

    private YodaCountDownTimer(long millisInFuture, long countDownInterval, final IEventParamCallback tick,
                               final IEventCallback finish) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            @SuppressWarnings("unchecked")
            public void onTick(long millisUntilFinished) {
                if (tick != null) {
                    // Rounds up: 59001 ms left gives 60000 / 1000 = 60, so the label shows 60s,
                    // while 58999 ms gives 59s.
                    tick.onEvent("重新获取(" + ((millisUntilFinished + 999) / 1000) + "s)");
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the callback, so isRunning is already false inside it.
                running = false;
                if (finish != null) {
                    finish.onEvent();
                }
            }
        };
    }

    public static YodaCountDownTimer create(long millisInFuture, long countDownInterval, IEventParamCallback tick,
                                            IEventCallback finish) {
        return new YodaCountDownTimer(millisInFuture, countDownInterval, tick, finish);
    }

    public YodaCountDownTimer start() {
        running = true;
        timer.start();
        return this;
    }

    public void cancel() {
        // Unlike the natural end, cancel() does not call the finish callback.
        running = false;
        timer.cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
