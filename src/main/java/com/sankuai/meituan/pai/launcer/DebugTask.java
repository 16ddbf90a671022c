/*
 * Prepares debug logging and tooling at launch. Only when BaseConfigCommon.isDebug() is true does
 * it do the following: plant a Timber debug tree, turn on Babel mocking and Horn debugging,
 * optionally start the in-app debug tool, write false to a stored mock flag, and try to start a
 * Horn developer kit found by reflection. DebugUtils.init runs after that block in every build.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.debug.DebugToolManager;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.DebugUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DebugTask implements PaiLauncherTask {

    @Override
    public void execute(Application application) {

        if (BaseConfigCommon.isDebug()) {
            Timber.plant(new Timber.DebugTree());
            Babel.mock(application, true);
            // A debug build alone is not enough; AccountUtils must also report the tool enabled
            // for this application.
            if (AccountUtils.isDebugToolEnabled(application)) {
                DebugToolManager.Companion.getInstance().init(application);
            }
            //是否关闭DP的Mock
            CIPStorageCenter.instance(application,
                    CIPStorageCenter.getDefaultStorageCenterName(application))
                    .setBoolean("dianping_mock_enable", false);

            Horn.debug(application, true);

            // Horn 调试工具接入
            try {
                // The kit is looked up by name, so this class needs no compile-time reference to
                // it. When it is absent, Class.forName throws ClassNotFoundException, the
                // Throwable catch prints it, and launch continues.
                Class hornDeveloperKitClazz =
                        Class.forName("com.sankuai.meituan.dev.horn.HornDeveloperKit");
                if (hornDeveloperKitClazz != null) {
                    Method initMethod = hornDeveloperKitClazz.getMethod("init", Application.class);
                    if (initMethod != null) {
                        // A null receiver is passed, so init must be a static method taking an
                        // Application. Any reflection failure lands in the catch below.
                        initMethod.invoke(null, application);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        DebugUtils.init();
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
