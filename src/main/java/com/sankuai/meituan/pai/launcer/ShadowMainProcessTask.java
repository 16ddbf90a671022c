/*
 * Starts MTShadowManager in the main process after the task named "MtGuardTask". It stores the
 * application in the banma ShadowUserInfo's static context, calls initRaptor with 124, then calls
 * init with a user-info callback and the debug flag. The callback reads user id, business id and
 * city id at call time.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.meituan.mtshadow.MTShadowManager;
import com.meituan.mtshadow.UserInfoCallback;
import com.sankuai.meituan.pai.base.shadow.ShadowUserInfo;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.util.AccountUtils;

import java.util.Collections;
import java.util.List;

public class ShadowMainProcessTask implements PaiLauncherTask {
    @Override
    public void execute(final Application application) {
        // the banma shadow module's preferences (the jailbreak flag the Flutter pages ask for) read it
        com.meituan.banma.shadow.ShadowUserInfo.context = application;
        // Called after the static context is set and before MTShadowManager.init.
        MTShadowManager.initRaptor(application, 124);

        MTShadowManager.init(application, new UserInfoCallback() {
            @Override
            public String getUserId() {
                // Two ShadowUserInfo classes are involved: the banma one above only receives the
                // context, while this one, from the app's base.shadow package, supplies the user
                // id.
                return ShadowUserInfo.getUserId();
            }

            @Override
            public String getBusiniessId() {
                // Concatenating with "" turns whatever getBusinessId returns into its string form.
                return AccountUtils.getBusinessId(application) + "";
            }

            @Override
            public String getCityId() {
                // The city comes from the RealTimeLocation singleton for this application, read on
                // each call.
                return RealTimeLocation.getInstance(application).getCityId();
            }
        }, BaseConfigCommon.isDebug());
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC;
    }

    @Override
    public List<String> dependsOn() {
        return Collections.singletonList("MtGuardTask");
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
