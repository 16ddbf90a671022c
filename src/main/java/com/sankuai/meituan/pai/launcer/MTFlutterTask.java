package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.kmm_flutter_mapi.KmmFlutterMapiPlugin;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.flutter.PaidianFlutterPlatform;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import java.util.Collections;
import java.util.List;

/**
 * Flutter routing and the shared mapi service. This task is marked as blocking home
 * page entry.
 */
public class MTFlutterTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // A single try covers both steps. If route init throws, the mapi assignment is skipped too.
        try {
            //flutter
            RouteManager.getInstance().init(new PaidianFlutterPlatform((PaiApplication) application));
            // This static field receives the same mapiService instance held by MApiUtils.
            KmmFlutterMapiPlugin.mapiService = MApiUtils.getInstance(application).mApiService;
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        return true;
    }

    @Override
    public List<String> dependsOn() {
        return null;
    }
}
