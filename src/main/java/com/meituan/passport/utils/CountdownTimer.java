package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The wait before another code can be sent to a mobile. The time a code was sent is kept per
 * mobile and kind of code (sms, voice, ...), so a screen opened again goes on with the same wait.
 */
public class CountdownTimer {

    public interface Callback {
        /** Seconds left, each second from the total down to 1. */
        void onTick(int seconds);

        void onFinish();
    }

    private static final Map<String, Long> sentAt = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String mobile;
    private final Callback callback;
    private int totalSeconds = 60;
    private Runnable tick;

    public CountdownTimer(String mobile, Callback callback) {
        this.mobile = mobile;
        this.callback = callback;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    private String key(String tag) {
        return tag + ":" + mobile;
    }

    /** A code of the kind was sent now. */
    public void record(String tag) {
        sentAt.put(key(tag), SystemClock.elapsedRealtime());
    }

    public void clear(String tag) {
        sentAt.remove(key(tag));
    }

    /**
     * Counts down from the time the code was sent (now, when none was recorded); false when that
     * wait is already over.
     */
    public boolean start(String tag) {
        cancel();
        Long at = sentAt.get(key(tag));
        if (at == null) {
            record(tag);
            at = sentAt.get(key(tag));
        }
        final long end = at + totalSeconds * 1000L;
        if (end <= SystemClock.elapsedRealtime()) {
            clear(tag);
            return false;
        }
        tick = new Runnable() {
            @Override
            public void run() {
                long left = end - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    tick = null;
                    clear(tag);
                    callback.onFinish();
                    return;
                }
                callback.onTick((int) ((left + 999) / 1000));
                handler.postDelayed(this, Math.min(1000, left));
            }
        };
        tick.run();
        return true;
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
