/*
 * Sets up device identifiers in the main process. The UUID in BaseConfigCommon is initialised
 * inline, while the unionid AppUtil.initDeviceInfo call is handed to ThreadManager.execute2 as a
 * Runnable.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class UuidTask implements PaiLauncherTask {
    @Override
    public void execute(final Application application) {
        // Runs inline, unlike the device-info step below. MetricsTask, NovaCodeLogTask,
        // PrivacyTask and CodeLog configs read getUuid later, yet none of them lists UuidTask in
        // dependsOn.
        BaseConfigCommon.getInstance(application).initUuid();
        // 初始化unionid设备信息
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                // Uses the application context taken from execute's final parameter inside the
                // Runnable.
                AppUtil.initDeviceInfo(application.getApplicationContext());
            }
        });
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
