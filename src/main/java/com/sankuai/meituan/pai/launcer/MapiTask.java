/*
 * Creates the MApiUtils instance at launch, then sends one config request with caching disabled
 * through its mApiService. The reply arrives in a ModelRequestHandler. Only on a successful,
 * non-empty reply does it save the road task rule, the outing distance rule and the native MD5
 * flag through TaskConfigUtils. The task runs at the basic after-agreement timing, depends on
 * ShadowMainProcessTask, and reports blocking home page entry.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.PaiconfigBin;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.model.ConfigRes;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.TaskConfigUtils;

import java.util.Collections;
import java.util.List;

public class MapiTask implements PaiLauncherTask {

    @Override
    public void execute(Application application) {
        // A failure here is only printed. fetchConfig still runs and calls getInstance again,
        // outside any try, so a second failure propagates out of execute.
        try {
            MApiUtils.getInstance(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchConfig(application);
    }


    private void fetchConfig(final Context context) {
        PaiconfigBin request = new PaiconfigBin();
        // Disable cache
        request.cacheType = CacheType.DISABLED;
        final MApiRequest mapiRequest = request.getRequest();
        MApiUtils.getInstance(context).mApiService.exec(mapiRequest, new ModelRequestHandler<ConfigRes>() {
            @Override
            public void onRequestFinish(MApiRequest<ConfigRes> request, ConfigRes res) {
                // All four conditions must hold before anything is saved. For example, a reply
                // with code 0 but an empty roadTaskRule array stores nothing, not even the other
                // two values, which are not themselves checked.
                if (res != null && res.code == 0 && res.roadTaskRule != null &&
                        res.roadTaskRule.length > 0) {
                    TaskConfigUtils.saveRoadTaskRule(context, res.roadTaskRule);
                    TaskConfigUtils.saveOutingTaskDistanceRule(context, res.outingTaskDistanceRule);
                    TaskConfigUtils.saveNativeMd5CheckEnabled(context, res.enableNativeMd5Check);
                }
            }

            // Failure is ignored: nothing is saved, logged or retried.
            @Override
            public void onRequestFailed(MApiRequest<ConfigRes> request, SimpleMsg simpleMsg) {
            }
        });
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC;
    }

    @Override
    public List<String> dependsOn() {
        return Collections.singletonList("ShadowMainProcessTask");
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
