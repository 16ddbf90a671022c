/*
 * Hooks page lifecycle tracking in at launch. A new PageLifecycleCallback goes directly onto the
 * Application's activity lifecycle callbacks, and the ABStrategyCallback instance is registered
 * with the shared ActivityLifecycleDispatcher. Both registrations run synchronously in execute, in
 * the main process, at the after-agreement business timing.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.base.analyse.ActivityLifecycleDispatcher;
import com.sankuai.meituan.pai.abtest.ABStrategyCallback;
import com.sankuai.meituan.pai.abtest.PageLifecycleCallback;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class BusinessTask implements PaiLauncherTask {

    @Override
    public void execute(Application application) {
        /**
         *  APP生命周期监听
         */
        application.registerActivityLifecycleCallbacks(new PageLifecycleCallback());
        // Unlike the page callback, this one is not constructed here. It is fetched through the
        // companion's getInstance and registered with the dispatcher rather than directly on the
        // Application.
        ActivityLifecycleDispatcher.getInstance().register(ABStrategyCallback.Companion.getInstance(application));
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
