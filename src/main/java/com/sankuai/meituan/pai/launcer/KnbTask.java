/*
 * Brings up, in order, the Titans web container, its JS bridge and KNB web, all synchronously in
 * the main process. initTitans builds an anonymous DefaultAppAdapter whose overrides supply app
 * info, a uuid, and a cookie service that reads network type, city, login token and uuid. It then
 * passes the adapter to Titans and a KnbBridge to BridgeManager. KNBWebManager.init follows with
 * an environment, whitelist, bridge, config provider, the Titans app id and the literal 124. Of
 * the tasks here, only this one, MTFlutterTask and MapiTask report blocking home page entry.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;
import android.content.Context;

import com.dianping.titans.js.BridgeManager;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.kernel.net.msi.e;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.webknb.KnbBridge;
import com.sankuai.meituan.pai.webknb.KnbConfigProvider;
import com.sankuai.meituan.pai.webknb.KnbEnvironment;
import com.sankuai.meituan.pai.webknb.KnbWhiteSet;
import com.sankuai.titans.DefaultAppAdapter;
import com.sankuai.titans.DefaultAppInfo;
import com.sankuai.titans.DefaultCookieService;
import com.sankuai.titans.base.Titans;
import com.sankuai.titans.protocol.adaptor.CookieChangeListener;
import com.sankuai.titans.protocol.adaptor.IAppTitansInfo;
import com.sankuai.titans.protocol.lifecycle.ITitansPlugin;
import com.sankuai.titans.protocol.services.ICookieService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * KnbTask
 *
 * @details: knb初始化
 */
public class KnbTask implements PaiLauncherTask {

    /**
     * Sets up Titans, its JS bridge and KNB web, on the calling thread.
     */
    @Override
    public void execute(final Application application) {
        // Titans and BridgeManager are initialised before KNBWebManager.init, so that order holds
        // on every launch.
        initTitans(application);
        // The app id string here matches titansAppId() in TitansAppInfo, so the two must be
        // changed together to keep KNB and Titans on the same id. A separate KnbBridge instance is
        // created for this call, distinct from the one given to BridgeManager.
        KNBWebManager.init(application, new KnbEnvironment(), new KnbWhiteSet(), new KnbBridge(),
                "YOUR_TITANS_APP_ID", 124, new KnbConfigProvider());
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

    /**
     * Takes a Context that the adapter's overrides capture. The cookie service's getters get their
     * own Context parameter, but getUserToken ignores it and uses PaiApplication.getAppContext()
     * instead.
     */
    private void initTitans(Context context) {
        DefaultAppAdapter adapter = new DefaultAppAdapter(context) {
            @Override
            public IAppTitansInfo getAppInfo() {
                // A new TitansAppInfo is created on every call.
                return new TitansAppInfo();
            }

            @Override
            protected String UUID() {
                return BaseConfigCommon.getInstance(context).getUuid();
            }

            // Empty body: the listener passed in is neither stored nor notified.
            @Override
            public void onCookieChange(CookieChangeListener listener) {

            }

            @Override
            protected String getDebugProxyUrl() {
                return null;
            }

            @Override
            protected ICookieService getAppCookieService(Context context) {
                return new DefaultCookieService(context) {
                    @Override
                    protected String getNetworkType(Context context) {
                        return e.a(context);
                    }

                    @Override
                    protected String getCityId(Context context) {
                        // The city id comes from the static CityHelper and does not use the
                        // context passed in.
                        return com.sankuai.meituan.pai.base.shadow.CityHelper.getCityId();
                    }

                    @Override
                    protected String getUserToken(Context context) {
                        return LoginUtil.getInstance(PaiApplication.getAppContext()).getToken();
                    }

                    @Override
                    protected String getUUID(Context context) {
                        return BaseConfigCommon.getInstance(context).getUuid();
                    }
                };
            }

            @Override
            protected Map<String, ITitansPlugin> getBusinessPlugins(
                    Context context) {
                // Business plugins are reported as null while app plugins are an empty list, so
                // the two hooks express "none" in different ways.
                return null;
            }

            @Override
            protected List<ITitansPlugin> getAppPlugins(Context context) {
                return new ArrayList<>();
            }
        };
        Titans.init(context, adapter);
        BridgeManager.init(new KnbBridge());
    }

    /**
     * Static nested class, so instances hold no reference to a KnbTask and can be created freely
     * from getAppInfo.
     */
    public static class TitansAppInfo extends DefaultAppInfo {

        @Override
        public boolean isDebugMode() {
            // Follows the same BaseConfigCommon.isDebug() switch that DebugTask uses.
            return BaseConfigCommon.isDebug();
        }

        @Override
        public String appName() {
            return "exampleapp";
        }

        @Override
        public String appUa() {
            return null;
        }

        @Override
        public String titansAppId() {
            return "YOUR_TITANS_APP_ID";
        }

    }
}
