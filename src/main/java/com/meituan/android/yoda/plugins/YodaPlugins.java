package com.meituan.android.yoda.plugins;

import android.text.TextUtils;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.util.Consts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app hands to the SDK: its fingerprint and server environment. The verification server's
 * base URL is the setting "yoda.host.url" (a system property), else that of the environment.
 */
public final class YodaPlugins {
    public static final String HOST_URL_PROPERTY = "yoda.host.url";

    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private volatile FingerPrintHook fingerprintPlugin;
    private volatile NetEnvHook netEnvPlugin;
    private final List<IEventCallback> eventCallbacks = new CopyOnWriteArrayList<>();

    private YodaPlugins() {
    }

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerFingerprintPlugin(FingerPrintHook plugin) {
        fingerprintPlugin = plugin;
        notifyChanged();
    }

    public void registerNetEnvPlugin(NetEnvHook plugin) {
        netEnvPlugin = plugin;
        notifyChanged();
    }

    /**
     * The callback runs each time a plugin is registered, so that the network is set up anew.
     */
    public void registerEventCallback(IEventCallback callback) {
        if (callback != null) {
            eventCallbacks.add(callback);
        }
    }

    private void notifyChanged() {
        for (IEventCallback callback : eventCallbacks) {
            callback.onEvent();
        }
    }

    public FingerPrintHook getFingerprintPlugin() {
        FingerPrintHook plugin = fingerprintPlugin;
        return plugin != null ? plugin : new FingerPrintHook() {
            @Override
            public String getFingerprint() {
                return "";
            }
        };
    }

    public NetEnvHook getNetEnvPlugin() {
        NetEnvHook plugin = netEnvPlugin;
        return plugin != null ? plugin : new NetEnvHook();
    }

    /**
     * The base URL of the verification server, ending with '/': the setting when it is given,
     * else the server of the app's environment.
     */
    public String getHostUrl() {
        String url = System.getProperty(HOST_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            switch (getNetEnvPlugin().getNetEnv()) {
                case 2:
                    url = Consts.PPE_BASE_URL;
                    break;
                case 3:
                    url = Consts.DEV_BASE_URL;
                    break;
                case 4:
                    url = Consts.TEST_BASE_URL;
                    break;
                case 5:
                    url = Consts.TEST_SANKUAI_BASE_URL;
                    break;
                default:
                    url = Consts.BASE_URL;
                    break;
            }
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
