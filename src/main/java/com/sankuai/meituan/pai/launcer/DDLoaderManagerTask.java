/*
 * Starts a loader initialisation from launch. execute posts a Runnable through
 * ThreadManager.execute2, and that Runnable calls g.a with the application and an anonymous l
 * subclass. The subclass answers four queries: uuid and channel from BaseConfigCommon, a user id
 * from LoginUtil, and a fixed integer. No try block surrounds the g.a call.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.banma.base.common.ThreadManager;
import com.meituan.met.mercury.load.core.g;
import com.meituan.met.mercury.load.core.l;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.login.LoginUtil;

import java.util.Collections;
import java.util.List;

public class DDLoaderManagerTask implements PaiLauncherTask {

    @Override
    public void execute(final Application application) {
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                g.a(application, new l() {
                    @Override
                    protected String getUuid() {
                        // Each getter looks its value up again on every call rather than capturing
                        // it when the task runs, so later changes in BaseConfigCommon or LoginUtil
                        // are what get returned.
                        return BaseConfigCommon.getInstance(application).getUuid();
                    }

                    @Override
                    protected String getUserId() {
                        // The id is passed through String.valueOf, so the loader receives text
                        // whatever LoginUtil's getter returns.
                        return String.valueOf(LoginUtil.getInstance(application).getUserId());
                    }

                    @Override
                    protected String getChannel() {
                        return BaseConfigCommon.getInstance(application).getChannel();
                    }

                    @Override
                    protected int getMobileAppId() {
                        // The same literal 124 is also passed to the camera config, the map
                        // initializer and KNBWebManager.init in this package.
                        return 124;
                    }
                });
            }
        });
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
    public List<String> dependsOn() {
        return null;
    }

    @Override
    public boolean blockIntoHomePage() {
        return false;
    }
}
