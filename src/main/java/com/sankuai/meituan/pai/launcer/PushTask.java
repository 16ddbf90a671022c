/*
 * Sets up push in the main process. execute installs a logger that writes to Logcat and registers
 * four third-party push managers built from string resources. It then calls h.a with a
 * PushConfigProvider, b.c or b.b depending on the debug flag, and 124, and passes the debug flag
 * to h.a. Before configuring Medusa last, it calls h.a(true) on Android O and later and hands a
 * further h.a call to ThreadManager.execute2.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dianping.base.push.pushservice.d;
import com.dianping.base.push.pushservice.h;
import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.push.MedusaConfigProvider;
import com.sankuai.meituan.pai.push.PushConfigProvider;

import java.util.Collections;
import java.util.List;

public class PushTask implements PaiLauncherTask {

    /**
     * Tag for the one-argument log callback; the two-argument callback uses its caller's tag
     * instead.
     */
    public final static String TAG = "PushInit";

    @Override
    public void execute(final Application application) {
        // push日志
        h.a(new d() {
            @Override
            public void a() {
            }

            @Override
            public void a(String content) {
                Log.d(TAG, content);
            }

            @Override
            public void a(String tag, String content) {
                Log.d(tag, content);
            }
        });

        // 初始化三方推送
        try {
            // 小米
            com.dianping.xiaomipush.c miPushManager = new com.dianping.xiaomipush.c(application.getString(R.string.MIPUSH_APPID), application.getString(R.string.MIPUSH_APPKEY));
            // All four managers share one try block. An exception while building or registering
            // one, such as a missing string resource, skips every manager after it, but the push
            // setup below still runs.
            h.a(miPushManager);

            // 华为
            com.dianping.huaweipush.b huaweipush = new com.dianping.huaweipush.b();
            h.a(huaweipush);

            // 魅族
            com.dianping.meizupush.b mzPushManager = new com.dianping.meizupush.b(application.getString(R.string.MZPUSH_APP_ID), application.getString(R.string.MZPUSH_APP_KEY));
            h.a(mzPushManager);

            // Oppo
            com.dianping.oppopush.c oppoPushManager = new com.dianping.oppopush.c(
                    application.getString(R.string.OPUSH_APP_KEY),
                    application.getString(R.string.OPUSH_APP_SECRET)
            );
            h.a(oppoPushManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化推送
        h.a(application, new PushConfigProvider(application), BaseConfigCommon.isDebug() ? b.c : b.b, 124);
        h.a(application, BaseConfigCommon.isDebug());
        // The h.a(true) call is made only on API 26 (O) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            h.a(true);
        }
        // This call runs as a Runnable via ThreadManager.execute2 rather than inline; the cast to
        // Context selects the overload taking a Context.
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                h.a((Context) application);
            }
        });

        // Medusa
        com.dianping.base.push.medusa.c.c().a(application, new MedusaConfigProvider(PaiApplication.getInstance()));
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
        return true;
    }
}
