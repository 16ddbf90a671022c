/*
 * Forks the current process from native code while the VM is suspended, so a callback can run in a
 * child copy of the process while the parent resumes and can wait for it. The eager singleton
 * loads the native library and sets up fork support when it is built. forkProcess checks the API
 * level, forks, then sends control to IExecutor.onChildProcess in the child or to onParentProcess
 * with the child's pid in the parent.
 */
package com.meituan.android.processfork;

import android.os.Build;

import com.meituan.android.memoryleakmonitor.Log;
import com.meituan.android.nativeleak.NativeLibLoader;

public class ProcessExecutor {
    public static final String TAG = "ProcessExecutor";
    private static ProcessExecutor INSTANCE = new ProcessExecutor();

    public static ProcessExecutor getInstance() {
        return INSTANCE;
    }

    public ProcessExecutor() {
        NativeLibLoader.load();
        initForkDump();
    }

    public boolean forkProcess(IExecutor executor, boolean waitForChild) {
        if (!isSupportedVersion()) {
            Log.log("ProcessExecutor failed caused by version net permitted!");
            return false;
        }
        try {
            int ppid = android.os.Process.myPid();
            int forkPid = trySuspendVMThenFork();
            // Zero means this is the child, but the native call also yields zero without forking;
            // comparing the pid with the one taken before the call tells the two cases apart.
            if (forkPid == 0) {
                if (android.os.Process.myPid() == ppid) {
                    Log.log("trySuspendVMThenFork failed");
                    return false;
                }
                try {
                    executor.onChildProcess();
                } finally {
                    // In finally so the child reaches exitProcess even when the callback throws.
                    exitProcess();
                }
            } else {
                // The parent resumes the VM before any waiting, so its own threads run again while
                // the child works.
                resumeVM();
                Log.log("resumeVM finished");
                if (waitForChild) {
                    waitForDump(forkPid);
                    Log.log("waitDumping finished");
                }
                executor.onParentProcess(forkPid);
            }
            return true;
        } catch (Throwable throwable) {
            Log.log("ProcessExecutor failed", throwable);
            return false;
        }
    }


    public boolean isSupportedVersion() {
        // True for API 21 through 29 inclusive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build
                .VERSION_CODES.Q;
    }

    private native boolean initForkDump();

    private native int trySuspendVMThenFork();

    private native void resumeVM();

    private native void exitProcess();

    private native void waitPid(int pid);

    private boolean waitForDump(int pid) {
        waitPid(pid);
        return true;
    }

    public interface IExecutor {
        void onChildProcess();

        void onParentProcess(int pid);
    }
}
