/*
 * Defers MMP setup: execute only registers the MMPLazyLoader class with LazyLauncher. The MMP init
 * call itself is in MMPLazyLoader.execute, not here.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.LazyLauncher;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class MMPTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // Unlike MapTask, which registers its loader under DELAY_LOAD, this registration runs at
        // the after-agreement business timing.
        LazyLauncher.register(MMPLazyLoader.class);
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
    public boolean blockIntoHomePage() {
        return false;
    }

    @Override
    public List<String> dependsOn() {
        return null;
    }
}
