package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.meituan.pai.flutter.FlutterLogTag;
import com.sankuai.meituan.pai.flutter.FlutterRouteConfig;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.util.MapiServiceHolder;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import java.util.Collections;
import java.util.List;

/**
 * Flutter routing, the shared mapi service and the log tag. This task is marked as blocking home
 * page entry.
 */
public class MTFlutterTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // A single try covers all three steps. If route init throws, the mapi assignment and the
        // log tag are skipped too.
        try {
            //flutter
            RouteManager.getInstance().init(new FlutterRouteConfig(application));
            // This static field receives the same mapiService instance held by MapiServiceHolder.
            com.sankuai.kmm_flutter_mapi.b.a_5 = MapiServiceHolder.getInstance(application).mapiService;
            com.sankuai.pai.paidian_shoptask.c.a(new FlutterLogTag());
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
