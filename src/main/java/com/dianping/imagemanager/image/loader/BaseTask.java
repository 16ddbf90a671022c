/*
 * Base Runnable for loader tasks that holds the session and the task's creation time. run raises
 * the worker thread to maximum priority and returns early for a missing or empty session.
 */
package com.dianping.imagemanager.image.loader;

import android.os.SystemClock;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

abstract class BaseTask<Request extends BaseImageRequest, Session extends BaseSession<Request>> implements Runnable {

    public final Session session;
    protected long startTime = SystemClock.elapsedRealtime();

    public BaseTask(Session session){
        this.session = session;
    }

    @Override
    public void run() {

        if (Thread.currentThread().getPriority() != Thread.MAX_PRIORITY) {
            Thread.currentThread().setPriority(
                    Thread.MAX_PRIORITY);
        }

        if(session == null || session.isEmpty()){
            return ;
        }
    }
}
