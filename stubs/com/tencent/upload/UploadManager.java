// Stand-in for Tencent's cloud upload SDK: the upload manager. The cloud store can't be had here,
// so every task it is given fails, on a worker thread as the SDK answers, once the calling thread
// waits for the answer (a caller that waits on a lock would miss an answer that came before), and
// the caller's failure path runs.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.impl.PhotoUploadTask;

public class UploadManager {

    /** The code a task fails with: no cloud store here. */
    public static final int NO_SERVICE = -1;

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    /** Sets the server environment (obfuscated name). */
    public void a(Const.ServerEnv env) {
    }

    /** Runs a task (obfuscated name). */
    public boolean a(final ITask task) {
        if (!(task instanceof PhotoUploadTask)) {
            return false;
        }
        final Thread caller = Thread.currentThread();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (caller.isAlive() && caller.getState() != Thread.State.WAITING) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                ((PhotoUploadTask) task).getListener().a(ITask.TaskState.FAILED);
                ((PhotoUploadTask) task).getListener().a(NO_SERVICE, "no cloud upload service");
            }
        }, "upload-task");
        worker.start();
        return true;
    }
}
