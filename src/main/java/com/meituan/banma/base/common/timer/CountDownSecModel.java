/*
 * Provides the one-second counterpart of the minute tick, with two kinds of listeners: tag-keyed
 * ones held strongly in a ConcurrentHashMap and weakly referenced ones in a list. Adding either
 * kind starts the shared java.util.Timer, which fires after one second and then every second, but
 * posts a message only while a rider status is set and active. On the main thread each tag handler
 * ticks first, then each live weak listener. The timer is cancelled only when both collections are
 * empty after an unregister or remove call.
 */
package com.meituan.banma.base.common.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.banma.base.common.model.BaseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CountDownSecModel extends BaseModel{
    private static final CountDownSecModel instance = new CountDownSecModel();
    private IRiderStatus riderStatus;

    public static CountDownSecModel getInstance() {
        return instance;
    }
    /**
     * Held strongly, so these handlers stay alive until removeHandler is called with their tag;
     * there is one handler per tag.
     */
    Map<String, CountHandler> tagHandlers = new ConcurrentHashMap<>();
    List<WeakReference<CountHandler>> handlers = new ArrayList<WeakReference<CountHandler>>();
    private Timer timer;
    private final int MSG_WHAT_HANDLE_INTERVAL = 1;
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_HANDLE_INTERVAL) {
                // ConcurrentHashMap iteration tolerates removeHandler or putHandler being called
                // from inside onTick without throwing.
                for (CountHandler countHandler : tagHandlers.values()) {
                    countHandler.onTick();
                }

                // A copy, so unregistering from onTick does not break this loop.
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

    CountDownSecModel(){
    }

    public void registerHandler(CountHandler handler){
        if (!containsHandler(handler)) {
            handlers.add(new WeakReference<>(handler));
            startTimer();
        }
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

        // Tag handlers keep the timer alive even after the last weak listener goes.
        if (handlers.isEmpty() && tagHandlers.isEmpty()) {
            stopTimer();
        }
    }

    /**
     * Rejects a null or zero-length tag and a null handler; a second call with the same tag
     * replaces the earlier handler.
     */
    public void putHandler(String tag, CountHandler handler) {
        if (TextUtils.isEmpty(tag) || handler == null) {
            throw new IllegalArgumentException("Tag or handler is null");
        }
        tagHandlers.put(tag, handler);
        startTimer();
    }

    public boolean containsTag(String tag) {
        return tagHandlers.containsKey(tag);
    }

    public void removeHandler(String tag) {
        tagHandlers.remove(tag);
        // Stops the timer even if the tag was not present, provided nothing else is registered.
        if(handlers.isEmpty() && tagHandlers.isEmpty()){
            stopTimer();
        }
    }

    private boolean started = false;

    protected void startTimer(){
        if(started){
            return;
        }
        // A new Timer per start, since a cancelled Timer cannot accept new tasks.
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
        // 1000 ms initial delay and period; at fixed rate, runs delayed by a busy timer thread are
        // made up in quick succession.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        started = true;
    }

    protected void stopTimer(){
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
