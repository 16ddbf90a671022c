package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.titansadapter.AbstractJSBPerformer;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import java.util.Locale;
import java.util.Set;

/**
 * Process-wide setup of the web container: the app hands in its scheme white list, its settings,
 * the performer that answers the bridge's app calls and its environment once, from
 * Application.onCreate; pages and bridges read them from here.
 */
public final class KNBWebManager {

    /**
     * Schemes the container opens itself (http, https) and the app schemes it hands to the system.
     */
    public interface IWhiteSet {
        @NonNull
        Set<String> getHttpSchemes();

        @Deprecated
        @NonNull
        Set<String> getLegacySchemes();

        @NonNull
        Set<String> getCustomSchemes();
    }

    public interface ISetting {
        boolean isDebugEnabled();

        int getTimeout();
    }

    /**
     * The app's identity and user, read each time a page or a bridge call needs them.
     */
    public interface IEnvironment {
        String getAppName();

        String getAppToken();

        String getChannelId();

        String getCityId();

        String getUserId();

        String getUuid();

        String getUnionid();

        String getDeviceId();

        String getPushToken();

        String getSessionId();

        String getClientInfo();

        String getExtraParams();
    }

    private static Context context;
    private static IWhiteSet whiteSet = new DefaultWhiteSetImpl();
    private static ISetting setting = new DefaultSettingImpl();
    private static AbstractJSBPerformer jsbPerformer;
    private static IEnvironment environment;
    private static String appKey;
    private static int hostType;
    private static KNBInitCallback initCallback;

    private KNBWebManager() {
    }

    /**
     * A null white set or setting keeps the default one.
     */
    public static void init(Context context, IWhiteSet whiteSet, ISetting setting,
                            AbstractJSBPerformer performer, String appKey, int hostType,
                            IEnvironment environment) {
        KNBWebManager.context = context.getApplicationContext();
        if (whiteSet != null) {
            KNBWebManager.whiteSet = whiteSet;
        }
        if (setting != null) {
            KNBWebManager.setting = setting;
        }
        KNBWebManager.jsbPerformer = performer;
        KNBWebManager.appKey = appKey;
        KNBWebManager.hostType = hostType;
        KNBWebManager.environment = environment;
        KNBConfig.init(KNBWebManager.context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return setting.isDebugEnabled();
    }

    public static int getTimeout() {
        return setting.getTimeout();
    }

    public static IEnvironment getEnvironment() {
        return environment;
    }

    public static AbstractJSBPerformer getJsbPerformer() {
        return jsbPerformer;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getHostType() {
        return hostType;
    }

    public static KNBInitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(KNBInitCallback callback) {
        initCallback = callback;
    }

    /**
     * True for the schemes the container loads itself.
     */
    public static boolean shouldHandleUrl(String url) {
        return whiteSet.getHttpSchemes().contains(schemeOf(url));
    }

    /**
     * True for the app schemes (tel, mailto, other apps) that go to the system instead of the page.
     */
    public static boolean isNativeUrl(String url) {
        String scheme = schemeOf(url);
        return whiteSet.getCustomSchemes().contains(scheme) || whiteSet.getLegacySchemes().contains(scheme);
    }

    private static String schemeOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null ? "" : scheme.toLowerCase(Locale.ROOT);
    }
}
