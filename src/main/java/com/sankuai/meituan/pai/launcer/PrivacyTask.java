/*
 * Registers two anonymous configurations with privacy libraries in every process, unlike the
 * main-only tasks. The one passed to d.a with the application returns the logo mipmap id, the
 * fixed string "paidian_ios" and the current UUID. The one passed to monitor.d.a returns true,
 * true and false from its three getters.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.android.privacy.impl.d;
import com.meituan.android.privacy.impl.monitor.e;
import com.meituan.android.privacy.interfaces.z;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class PrivacyTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        d.a(application, new z() {
            @Override
            public int a() {
                return R.mipmap.logo;
            }

            @Override
            public String c() {
                return "paidian_ios";
            }

            @Override
            public String d() {
                // Uses PaiApplication.getInstance instead of the execute argument, so that
                // singleton must be set whenever this getter is called.
                return BaseConfigCommon.getInstance(PaiApplication.getInstance()).getUuid();
            }
        });
        com.meituan.android.privacy.impl.monitor.d.a(new e() {
            @Override
            public boolean a() {
                return true;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public boolean c() {
                return false;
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
        // ALL is used only here; the other tasks list MAIN, or MAIN and SHADOW.
        return Collections.singletonList(LaunchProcess.ALL);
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
