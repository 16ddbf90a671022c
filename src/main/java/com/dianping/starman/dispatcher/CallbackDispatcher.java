/*
 * Relays download events to each task's own listener and chooses the thread per task.
 * getListener() hands out one shared DownloadListener. Each of its five callbacks checks
 * task.isResumeEnabled(). When that is true, the call is posted to a Handler on the main looper
 * and runs later on the UI thread; otherwise it runs at once on the reporting thread. Either way,
 * a Throwable from the task's listener is caught and its stack trace printed, so it never reaches
 * the caller or the looper.
 */
package com.dianping.starman.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener;

public class CallbackDispatcher {
    private static final String TAG = "CallbackDispatcher";

    /**
     * Built once per dispatcher and returned by getListener(), so every reporter sharing this
     * dispatcher uses the same handler and routing rule.
     */
    private final DownloadListener listener = new DownloadListener() {
        // Bound to the main looper rather than the current thread's looper, so the dispatcher can
        // be constructed on any thread, even one without a Looper.
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onStart(final DownloadTask task) {
            if (task.isResumeEnabled()) {
                // The parameters are final so the Runnable can capture them. task.getListener() is
                // called when the Runnable runs, not when it is posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onStart(task);
                        } catch (Throwable r) {
                            // This also catches a NullPointerException when the task returns no
                            // listener, so nothing escapes into the main looper.
                            r.printStackTrace();
                        }
                    }
                });
            } else {
                // Direct path: the task's callback finishes before onStart returns, on whatever
                // thread reported the event.
                try {
                    task.getListener().onStart(task);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }

        @Override
        public void onProgress(final DownloadTask task, final long current, final long total) {
            if (task.isResumeEnabled()) {
                // Each posted Runnable keeps its own current/total pair. One Handler queues them
                // in posting order, so progress reports for a task reach the UI thread in the
                // order they were reported.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onProgress(task, current, total);
                        } catch (Throwable r) {
                            r.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onProgress(task, current, total);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish(final DownloadTask task) {
            if (task.isResumeEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onFinish(task);
                        } catch (Throwable r) {
                            r.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onFinish(task);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(final DownloadTask task) {
            if (task.isResumeEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onFailure(task);
                        } catch (Throwable r) {
                            r.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onFailure(task);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel(final DownloadTask task) {
            if (task.isResumeEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onCancel(task);
                        } catch (Throwable r) {
                            r.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onCancel(task);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the same instance on every call.
     */
    public DownloadListener getListener() {
        return listener;
    }

}
