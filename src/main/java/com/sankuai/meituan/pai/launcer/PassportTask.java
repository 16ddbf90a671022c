/*
 * Configures PassportConfig through two calls on PassportConfig.x(): a key string goes to b and
 * false goes to a. It runs in the main process after the task named "KnbTask".
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.passport.PassportConfig;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class PassportTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // Both calls are made synchronously, in this order, within execute.
        PassportConfig.x().b("YOUR_PASSPORT_KEY");

        PassportConfig.x().a(false);
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BIZ;
    }

    @Override
    public List<String> dependsOn() {
        // The dependency is given only as the string "KnbTask", so renaming that task also
        // requires changing this string.
        return Collections.singletonList("KnbTask");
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
