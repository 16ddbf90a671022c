/*
 * Keeps one process-wide monitoring service built on the application context. Its union id comes
 * from the "dpid" entry of the app's private preferences file named after the package, or an empty
 * string when that entry is absent. getInstance returns null until init has run once.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.monitor.impl.BaseMonitorService;

public class DefaultMonitorService extends BaseMonitorService {
    private final SharedPreferences preferences;
    @SuppressLint("StaticFieldLeak")
    private static volatile DefaultMonitorService instance;

    private DefaultMonitorService(Context context, int appId) {
        super(context, appId);
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static DefaultMonitorService getInstance() {
        return instance;
    }

    /**
     * Double-checked locking over the volatile field; after the first call, later context and
     * appId arguments are ignored and the existing instance is returned.
     */
    public static DefaultMonitorService init(Context context, int appId) {
        if (instance == null) {
            synchronized (DefaultMonitorService.class) {
                if (instance == null) {
                    instance = new DefaultMonitorService(context.getApplicationContext(), appId);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getUnionid() {
        String dpId = preferences.getString("dpid", null);
        return dpId == null ? "" : dpId;
    }

}
