/*
 * Drives periodic poll callbacks from a repeating wakeup alarm. The singleton's constructor
 * registers a receiver for the poll action and schedules a broadcast every 60 seconds. Callbacks
 * are stored per type in a shared static map. On each broadcast the receiver holds a partial wake
 * lock and, unless SharkPush.b() returns a positive value, ticks every stored wrapper. A wrapper
 * fires its callback once its tick count reaches the duration the fetcher reports for its type.
 */
package com.meituan.android.common.horn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.sharkpush.SharkPush;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HornAlarmManager {
    private final static String POLL_ACTION = "com.meituan.android.common.horn.horn_poll";

    private Context mContext;
    /**
     * Concurrent so callbacks can be registered while the receiver is iterating the entries.
     */
    private final static Map<String, PollWrapper> mPollWrapper = new ConcurrentHashMap<>();
    private volatile static HornAlarmManager mHornAlarmManager;
    /**
     * Set in the constructor; PollWrapper.run reads it and is only reached from the receiver
     * registered there.
     */
    private static HornFetcher fetcher;

    private HornAlarmManager(Context context) {
        mContext = context;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        BroadcastReceiver receiver = new AlarmReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(POLL_ACTION);

        mContext.registerReceiver(receiver, filter);
        fetcher = HornFetcher.getInstance(mContext, null);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, new Intent(POLL_ACTION), 0);
        // The first alarm fires immediately, then every 60000 ms, waking the device if needed.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                60 * 1000, sender);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    synchronized static HornAlarmManager getInstance(Context context) {
        if (mHornAlarmManager == null) {
            mHornAlarmManager = new HornAlarmManager(context);
        }
        return mHornAlarmManager;
    }

    /**
     * 按类型注册轮询回调
     */
    void optPollCallback(String type, MsgCallback callback) {
        try {
            if (callback == null || TextUtils.isEmpty(type)) {
                return;
            }
            // Registering a type again replaces its wrapper, dropping the old callback and
            // resetting the tick count to zero.
            mPollWrapper.put(type, new PollWrapper(type, callback));
        } catch (Throwable t) {
            // DO NOTHING
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {
        private PowerManager.WakeLock mWakeLock;

        private void acquireLock() {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "PushService");
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }

        private void releaseLock() {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Held for the whole tick and released in finally, so the device stays awake while
                // callbacks run.
                acquireLock();
                if (intent != null) {
                    Logw.d("HORN_DEBUG", "action:" + intent.getAction());
                }
                try {
                    // A positive value skips the tick, so no wrapper count advances; an exception
                    // falls through to polling.
                    long interval = SharkPush.b();
                    if (interval > 0) {
                        return;
                    }
                } catch (Exception e) {

                }
                for (Map.Entry<String, PollWrapper> pollWrapperEntry : mPollWrapper.entrySet()) {
                    pollWrapperEntry.getValue().run();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                releaseLock();
            }
        }
    }

    private static class PollWrapper {
        private MsgCallback mCallback;
        private String mType;
        private int mCount = 0;

        PollWrapper (String type, MsgCallback callback) {
            mType = type;
            mCallback = callback;
        }

        void run() {
            // Counted in alarm ticks: with a duration of 5 the count runs 1 to 5, fires on the
            // fifth tick (about every five minutes), then restarts at zero. A non-positive
            // duration pauses counting without resetting it.
            int interval = fetcher.obtainPollDuration(mType);
            if (interval <= 0) {
                return;
            }
            mCount ++;
            if (mCount >= interval) {
                mCount = 0;
                if (mCallback != null) {
                    mCallback.MsgArrives(0, "", new HashMap<>());
                }
            }
        }
    }
}
