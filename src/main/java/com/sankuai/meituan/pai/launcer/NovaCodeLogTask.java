/*
 * Installs NovaCodeLog with extra identifying data. The setup is wrapped in a Runnable passed to
 * ThreadManager.execute2, so when it runs depends on that executor and not on this task's async
 * flag. The installed IExtraLogInfo returns the fixed message "124" and the UUID as tag. It also
 * returns a JSON object of map id, app version, UUID, user id and token, each read from
 * BaseConfigCommon or LoginUtil when the getter is called.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.login.LoginUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NovaCodeLogTask implements PaiLauncherTask {
    @Override
    public void execute(final Application application) {
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                // 日志收集
                IExtraLogInfo nvConfig = new IExtraLogInfo() {
                    @Override
                    public String getExtraMessage() {
                        return "124";
                    }

                    @Override
                    public String getExtraTag() {
                        // Both the tag and the JSON "uuid" field come from the same getUuid call
                        // path.
                        return BaseConfigCommon.getInstance(application).getUuid();
                    }

                    @Override
                    public JSONObject getExtraJson() {
                        // A new object is built on every call, so user id and token reflect the
                        // login state at that moment; "mapId" is always an empty string.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("mapId", "");
                            jsonObj.put("appVersion", BaseConfigCommon.getInstance(application).getVersionName());
                            jsonObj.put("uuid",BaseConfigCommon.getInstance(application).getUuid());
                            jsonObj.put("userId", LoginUtil.getInstance(application).getUserId());
                            jsonObj.put("token", LoginUtil.getInstance(application).getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObj;
                    }
                };

                // Runs inside the Runnable, after the anonymous config above is built with the
                // captured application.
                NovaCodeLog.init(application, nvConfig);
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
        return false;
    }
}
