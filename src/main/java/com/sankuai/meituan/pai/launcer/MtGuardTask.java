/*
 * Initialises MTGuard with the application, synchronously and only in the main process, at
 * APPLICATION_CREATE_AFTER_AGREEMENT_BASIC timing.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class MtGuardTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // ShadowMainProcessTask names "MtGuardTask" in its dependsOn, which matches this class's
        // simple name. Keep the two in step if either is renamed.
        MTGuard.init(application);
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC;
    }

    @Override
    public LaunchHost host() {
        return LaunchHost.PAI_SOURCE;
    }

    @Override
    public List<String> dependsOn() {
        return null;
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
    public boolean blockIntoHomePage() {
        return true;
    }
}
