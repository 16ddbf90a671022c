/*
 * Sets up page routing in the main process after the task named "MapiTask". It tries to inject
 * ArbiterHook's instrumentation hook, then adds an h built from the application and a
 * RouteInterceptor. Finally it passes three route configs to f.a in order: main, extra, default.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.route.DefaultRouteConfig;
import com.sankuai.meituan.pai.route.ExtraRouteConfig;
import com.sankuai.meituan.pai.route.MainRouteConfig;
import com.sankuai.meituan.pai.route.RouteInterceptor;
import com.sankuai.meituan.router.f;
import com.sankuai.meituan.router.h;

import java.util.Collections;
import java.util.List;

public class RouteTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // 页面路由
        try {
            // Hook使用
            ArbiterHook.injectInstrumentationHook(application);
        } catch (Exception e) {
            // A failed hook injection is only printed; the instrumentation registration and the
            // route configs below still run.
            e.printStackTrace();
        }
        RouteInterceptor mRouterInterceptor = new RouteInterceptor();
        h afterRegistry = new h(application, mRouterInterceptor);
        // Registered whether or not the injection above succeeded.
        ArbiterHook.addMTInstrumentation(afterRegistry);

        // 定制化配置
        f.a(new MainRouteConfig());
        f.a(new ExtraRouteConfig());
        f.a(new DefaultRouteConfig());
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC;
    }

    @Override
    public List<String> dependsOn() {
        // The string "MapiTask" must match that task's name for the dependency to hold.
        return Collections.singletonList("MapiTask");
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
}
