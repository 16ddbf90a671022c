package com.sankuai.meituan.pai.launcer.boot;

import android.app.Application;
import android.os.Looper;
import android.os.MessageQueue;

import com.meituan.banma.base.common.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the startup tasks of the main process once the user has agreed: the basic ones, then the
 * business ones, then the DELAY_LOAD ones, whose loaders run when the main thread is first idle.
 * Within a timing a task runs after the tasks its dependsOn names (by class name); a name that is
 * not among them counts as done. An async task runs on the background pool.
 */
public final class PaiLauncher {

    private PaiLauncher() {
    }

    public static void launch(Application application, List<PaiLauncherTask> tasks) {
        for (LaunchTiming timing : LaunchTiming.values()) {
            List<PaiLauncherTask> pending = new ArrayList<>();
            for (PaiLauncherTask task : tasks) {
                if (task.timing() == timing && (task.process().contains(LaunchProcess.MAIN)
                        || task.process().contains(LaunchProcess.ALL))) {
                    pending.add(task);
                }
            }
            while (!pending.isEmpty()) {
                PaiLauncherTask next = pending.get(0);
                for (PaiLauncherTask task : pending) {
                    if (!dependsOnAny(task, pending)) {
                        next = task;
                        break;
                    }
                }
                pending.remove(next);
                run(application, next);
            }
        }
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LazyLauncher.launch();
                return false;
            }
        });
    }

    private static boolean dependsOnAny(PaiLauncherTask task, List<PaiLauncherTask> pending) {
        if (task.dependsOn() == null) {
            return false;
        }
        for (PaiLauncherTask other : pending) {
            if (task.dependsOn().contains(other.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    private static void run(final Application application, final PaiLauncherTask task) {
        if (!task.async()) {
            task.execute(application);
            return;
        }
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                task.execute(application);
            }
        });
    }
}
