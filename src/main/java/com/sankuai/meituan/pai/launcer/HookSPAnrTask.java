/*
 * Installs SharedPreferencesHook when the main process launches. It runs synchronously in execute,
 * with no dependencies and without blocking home page entry.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.meituan.pai.hook.SharedPreferencesHook;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class HookSPAnrTask implements PaiLauncherTask {

    @Override
    public void execute(Application application) {
        // install() is called with no error handling, so anything it throws propagates out of
        // execute to whatever runs the task.
        SharedPreferencesHook.install();
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BIZ;
    }

    @Override
    public LaunchHost host() {
        return LaunchHost.PAI_SOURCE;
    }

    @Override
    public List<LaunchProcess> process() {
        return Collections.singletonList(LaunchProcess.MAIN);
    }

    @Override
    public boolean async() {
        return false;
    }

    @Override
    public List<String> dependsOn() {
        return null;
    }

    @Override
    public boolean blockIntoHomePage() {
        return false;
    }
}
