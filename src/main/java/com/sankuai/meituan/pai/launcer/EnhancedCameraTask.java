/*
 * At launch, builds a d config through its builder chain and hands it to b.a().a. The chain uses
 * the debug flag from BaseConfigCommon.isDebug() and the application as context. The configuration
 * runs directly in execute, in the main process, with no dependencies.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.poi.camera.b;
import com.meituan.poi.camera.anticheat.d;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

/**
 * EnhancedCamera
 *
 * @details: 拍照相机
 */
public class EnhancedCameraTask implements PaiLauncherTask {

    @Override
    public void execute(Application application) {
        d config = new d.a().a(124).a("map_poi")
                .a(BaseConfigCommon.isDebug()).b(true).a(application).a();
        b.a().a(config);
    }

    @Override
    public LaunchTiming timing() {
        // DELAY_LOAD is shared only with MapTask in this package; every other task here reports an
        // APPLICATION_CREATE_AFTER_AGREEMENT value.
        return LaunchTiming.DELAY_LOAD;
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
