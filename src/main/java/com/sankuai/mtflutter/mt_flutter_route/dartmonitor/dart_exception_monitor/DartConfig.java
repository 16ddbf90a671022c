/*
 * Settings the host app supplies for Dart exception reports. Uuid, token and the Flutter module
 * and engine details must be implemented. City, apk hash, channel and user id default to -1 or "",
 * and the app name comes from RouteManager's config.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

public abstract class DartConfig {

    public abstract String getUuid();

    public abstract String getToken();

    public String getAppName() {
        return RouteManager.getInstance().getConfig().getAppName();
    }

    public abstract String getFlutterModuleVersion();

    public abstract String getFlutterModuleName();

    public abstract String getFlutterEngineVersion();

    public long getCityId() {
        return -1;
    }


    public String getApkHash() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getUserId() {
        return "";
    }

}
