/*
 * Redirects an activity to a Flutter page when its key has a target in FlutterPageConfig's
 * redirect table, using the target string as both the view intent's data URI and its "flutterUrl"
 * extra.
 */
package com.sankuai.meituan.pai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class FilterFlutterPageUtils {
    public static final String MAIN_MAP_URL = "paidian://mainmap";
    public static final String NEW_POI_URL = "paidian://newpoi";

    //将 url 作为key，
    // 去 FlutterPageConfig 查表找 value (使用resolveRedirect(key))，
    // 命中则跳转找到的 url 指向的flutter页面并关闭当前页面，返回true；否则返回false
    public static boolean openFlutterPage(Activity activity, String key) {
        // With no activity there is no context for the config lookup, so nothing is redirected and
        // the caller carries on.
        if (activity == null) return false;
        String value = FlutterPageConfig.getInstance(activity.getApplicationContext()).resolveRedirect(key);
        if (!TextUtils.isEmpty(value)) {
            Uri uri = Uri.parse(value);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("flutterUrl", value);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }

}
