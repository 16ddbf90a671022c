/*
 * In the main process, passes the debug flag to e.a().b and then initialises AppDownloadUtil with
 * the application; blockIntoHomePage returns false.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.upgrade.e;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.downUtil.AppDownloadUtil;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class UpdateTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // Runs before AppDownloadUtil.init within the same synchronous call.
        e.a().b(BaseConfigCommon.isDebug());

        // update
        AppDownloadUtil.init(application);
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
        // Unlike most tasks in this package, this one returns false here.
        return false;
    }
}
