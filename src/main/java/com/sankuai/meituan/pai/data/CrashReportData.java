/*
 * Supplies the values a crash-reporting library asks for through the BaseCrashReportData
 * interface: a fixed app id, no schemas, a JSON object of app details, and the debug flag. Every
 * user-info value is read from the application-wide config or the API utility on each call, so
 * this class keeps no state of its own.
 */
package com.sankuai.meituan.pai.data;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.util.MApiUtils;

import org.json.JSONObject;

public class CrashReportData implements BaseCrashReportData {
    private static final String APP_ID = "124";

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public String getSchemas() {
        return null;
    }

    @Override
    public JSONObject getUserInfo() {
        JSONObject userInfo = new JSONObject();

        // Each field has its own try block, so if one read fails it is printed and skipped, and
        // the other fields are still added. The returned object may lack keys but is never null.
        try {
            userInfo.put("appVersion", BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userInfo.put("versionCode", BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userInfo.put("unionId", BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userInfo.put("user-agent", MApiUtils.getInstance(PaiApplication.getAppContext()).getMapiUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userInfo.put("channel", BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This is the same getUuid value already stored as unionId, written again under a
            // second key.
            userInfo.put("uuid", BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    @Override
    public boolean isDebug() {
        return BaseConfigCommon.isDebug();
    }
}
