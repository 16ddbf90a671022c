/*
 * Runs SDK tasks on one background HandlerThread named business-monitor. start launches the
 * thread. The handler bound to its looper is created by the first getInstance call made after
 * start. post drops tasks while no handler exists.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * SDK线程管理
 */
abstract class TaskWorker {

    private static volatile TaskWorkerImpl instance;

    static TaskWorkerImpl getInstance() {
        if (instance == null) {
            synchronized (TaskWorker.class) {
                if (instance == null) {
                    instance = new TaskWorkerImpl();
                }
            }
        }
        // 工作线程已启动但handler尚未创建时，在此创建handler
        if (!instance.ready && instance.started) {
            synchronized (TaskWorker.class) {
                if (!instance.ready) {
                    instance.initHandler();
                }
            }
        }
        return instance;
    }

    public abstract void post(Runnable command);

    protected static final class TaskWorkerImpl extends TaskWorker {

        private HandlerThread thread;

        private Handler handler;

        /**
         * start()已被调用，工作线程已启动
         */
        public volatile boolean started = false;

        /**
         * Set once the handler exists; it is checked together with started so the handler is built
         * at most once under the class lock.
         */
        public volatile boolean ready = false;

        private TaskWorkerImpl() {}

        public void start() {
            thread = new HandlerThread("business-monitor");
            thread.start();
            started = true;
        }

        /**
         * 基于工作线程创建handler
         */
        public void initHandler() {
            // getLooper blocks until the started thread has prepared its looper.
            handler = new Handler(thread.getLooper());
            ready = true;
        }

        @Override
        public void post(Runnable command) {
            if (handler != null) {
                handler.post(command);
            }
        }

    }

}
