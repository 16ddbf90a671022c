/*
 * Keeps one shared once-a-minute tick and delivers it to registered CountHandler listeners on the
 * main thread. Listeners are held through weak references, so a collected listener simply stops
 * ticking and is pruned on later lookups. Registering a new listener starts a java.util.Timer, and
 * unregistering leaves it running until the list is empty. Each timer run posts a message only
 * while a rider status has been set and reports active. The main-thread handler then calls onTick
 * on every live listener.
 */
package com.meituan.banma.base.common.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.banma.base.common.model.BaseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownMinuteModel extends BaseModel {

    /**
     * Created eagerly when the class loads; the constructor is package-private, so outside the
     * package getInstance is the way to reach it.
     */
    private static final CountDownMinuteModel instance = new CountDownMinuteModel();
    /**
     * Stays null until setRiderStatus is called; while it is null or inactive the timer keeps
     * running but posts nothing, and skipped minutes are not replayed.
     */
    private IRiderStatus riderStatus;

    public static CountDownMinuteModel getInstance() {
        return instance;
    }
    List<WeakReference<CountHandler>> handlers = new ArrayList<WeakReference<CountHandler>>();
    private Timer timer;
    private final int MSG_WHAT_HANDLE_INTERVAL = 1;
    /**
     * Bound to the main looper so onTick runs on the main thread, while the TimerTask itself runs
     * on the Timer's background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_HANDLE_INTERVAL) {
                // Iterates a copy so a listener that registers or unregisters from inside onTick
                // does not disturb this loop.
                List<WeakReference<CountHandler>> handlerList = new ArrayList<>(handlers);
                for (WeakReference<CountHandler> countHandlerWeakReference : handlerList) {
                    CountHandler countHandler = countHandlerWeakReference.get();
                    if (countHandler != null) {
                        countHandler.onTick();
                    }
                }
            }
            return false;
        }
    });
    private TimerTask timerTask;

    public void registerHandler(CountHandler handler){
        // Duplicates are detected by identity, and startTimer returns at once when the timer is
        // already running.
        if (!containsHandler(handler)) {
            handlers.add(new WeakReference<>(handler));
            startTimer();
        }
    }
    CountDownMinuteModel(){
    }

    public boolean containsHandler(CountHandler destHandler) {
        Iterator<WeakReference<CountHandler>> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            WeakReference<CountHandler> tmpCountHandlerWeak = iterator.next();
            CountHandler tmpCountHandler = tmpCountHandlerWeak.get();
            if (tmpCountHandler == null) {
                iterator.remove();
                continue;
            }
            if (tmpCountHandler == destHandler) {
                return true;
            }
        }
        return false;
    }

    public void unregisterHandler(CountHandler destHandler) {
        Iterator<WeakReference<CountHandler>> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            WeakReference<CountHandler> tmpCountHandlerWeak = iterator.next();
            CountHandler tmpCountHandler = tmpCountHandlerWeak.get();
            if (tmpCountHandler == null) {
                iterator.remove();
                continue;
            }
            if (tmpCountHandler == destHandler) {
                iterator.remove();
            }
        }

        // Also reached when only cleared references were pruned, so the timer stops once no live
        // listener remains.
        if (handlers.isEmpty()) {
            stopTimer();
        }
    }

    private boolean started = false;

    protected void startTimer() {
        if (started) {
            return;
        }
        // A fresh Timer on each start, because a cancelled Timer cannot be scheduled again.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (riderStatus == null || !riderStatus.isActive()) {
                    return;
                }
                android.os.Message message = android.os.Message.obtain();
                message.what = MSG_WHAT_HANDLE_INTERVAL;
                handler.sendMessage(message);
            }
        };
        timer.scheduleAtFixedRate(timerTask, 60 * 1000, 60 * 1000);
        started = true;
    }

    protected void stopTimer() {
        if (started && timer != null) {
            timer.cancel();
            handler.removeCallbacks(timerTask);
            started = false;
        }
    }

    public void setRiderStatus(IRiderStatus riderStatus) {
        this.riderStatus = riderStatus;
    }
}
