/*
 * Builds a help-center URL from device, app and location values, records a statistics event, and
 * opens that URL through a passport web deep link that only resolves inside the current app. Query
 * values go into a map, are joined into a query string, and the whole URL is then encoded as one
 * parameter.
 */
package com.meituan.passport.mtui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.service.AppInfoService;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助中心的工具方法类
 */
public class HelpJumperUtil {

    //帮助中心地址
    private static final String helpUrl = "https://help.example/csCenter/access/basic_security_app";
    /**
     * 打开帮助中心
     */
    public static void openHelpPage(Context context) {
        //统计
        StatisticsUtils.logEvent(context, "b_3lh98clr", "c_hvcwz3nv");
        //url 参数列表
        Map<String, Object> params = new HashMap<>();
        params.put("referId", "0");
        params.put("userId", -1);
        params.put("sysName", "android");
        params.put("sysVer", Build.VERSION.RELEASE);
        params.put("appVer", AppInfoService.getInstance().getAppVersion());
        params.put("locCity", PassportPlugins.getInstance().getLocationHook().getCity());

        // 拼接url
        StringBuilder url = new StringBuilder();
        url.append(helpUrl).append("?");
        // HashMap iteration order is unspecified, so the order of the query parameters is not
        // fixed; each value is appended as its string form.
        for (String key : params.keySet()) {
            url.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the trailing & left by the loop; the map always holds six entries, so the removed
        // character is never the ?.
        url.deleteCharAt(url.length() - 1);

        // 拿到url encode之后通过passport的web页面打开
        String webUri = "passport://www.app.example/web?url=" + Uri.encode(url.toString());
        // The help URL was encoded as a single url value, so its own ? and & stay inside that
        // parameter; setting the package makes the implicit intent resolve only to this app's
        // activities.
        Intent intent = new Intent();
        intent.setData(Uri.parse(webUri));
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

}
