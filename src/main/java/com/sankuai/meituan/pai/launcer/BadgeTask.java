/*
 * Registers a PaiBadgeProducer with BadgeEngine at launch. The call is posted through
 * ThreadManager.execute2, so execute returns without waiting for registration. The task reports
 * the after-agreement business timing, the main process only, synchronous execution, no
 * dependencies and no blocking of home page entry.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.common.badge.BadgeEngine;
import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.pai.base.PaiBadgeProducer;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class BadgeTask implements PaiLauncherTask {

    @Override
    public void execute(final Application application) {
        // Registration runs inside the Runnable. Any Exception it throws is caught and printed
        // there, so it never propagates out of run().
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    BadgeEngine.register(application, new PaiBadgeProducer(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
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
