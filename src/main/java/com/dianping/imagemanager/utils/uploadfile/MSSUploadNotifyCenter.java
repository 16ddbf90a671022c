/*
 * A singleton: each notify method wraps one listener call in an Event. post takes the config's
 * listener at that moment and queues the call on a main-looper Handler. Listener calls thus run on
 * the main thread, in the order they were posted. Without a config or a listener the event is
 * dropped.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands an upload's events to the listener of its config, on the main thread.
 */
class MSSUploadNotifyCenter {

    private static final MSSUploadNotifyCenter INSTANCE = new MSSUploadNotifyCenter();
    /**
     * Posting always queues, so a listener is never called synchronously, even when notified from
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    static MSSUploadNotifyCenter getInstance() {
        return INSTANCE;
    }

    private void post(MSSUploadConfig config, final Event event) {
        if (config == null || config.listener == null) {
            return;
        }
        // The listener is read now; setting another one on the config later does not redirect an
        // event already queued.
        final MSSUploadListener listener = config.listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.send(listener);
            }
        });
    }

    private interface Event {
        void send(MSSUploadListener listener);
    }

    void notifyStart(final MSSUploadTask task, MSSUploadConfig config) {
        post(config, new Event() {
            public void send(MSSUploadListener listener) {
                listener.onStart(task);
            }
        });
    }

    /**
     * Takes total before current but hands them to onProgress as current, then total; callers must
     * keep this order.
     */
    void notifyProgress(final MSSUploadTask task, final long total, final long current, MSSUploadConfig config) {
        post(config, new Event() {
            public void send(MSSUploadListener listener) {
                listener.onProgress(task, current, total);
            }
        });
    }

    void notifySuccess(final MSSUploadTask task, final MSSUploadResult result, MSSUploadConfig config) {
        post(config, new Event() {
            public void send(MSSUploadListener listener) {
                listener.onSuccess(task, result);
            }
        });
    }

    void notifyFailure(final MSSUploadTask task, final MSSUploadResult result, MSSUploadConfig config) {
        post(config, new Event() {
            public void send(MSSUploadListener listener) {
                listener.onFailure(task, result);
            }
        });
    }

    void notifyCancel(final MSSUploadTask task, MSSUploadConfig config) {
        post(config, new Event() {
            public void send(MSSUploadListener listener) {
                listener.onCancel(task);
            }
        });
    }
}
