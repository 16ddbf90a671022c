/*
 * Registers MapLazyLoader with LazyLauncher instead of initialising the map SDK directly. The SDK
 * call lives in that loader and is posted through ThreadManager.execute2.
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

public class MapTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        LazyLauncher.register(MapLazyLoader.class);
    }

    @Override
    public LaunchTiming timing() {
        // Reports DELAY_LOAD, whereas MMPTask registers its loader under the after-agreement
        // business timing.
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
    public boolean blockIntoHomePage() {
        return false;
    }

    @Override
    public List<String> dependsOn() {
        return null;
    }
}
