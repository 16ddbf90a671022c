package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide helpers: which links leave the app, and the statistics events of login, logout and
 * received notices.
 */
public class AppUtils {

    private static final String CHANNEL = "dianping_nova";

    /**
     * True when the content is a link of a non-web scheme that an installed app opens; web links
     * and anything else stay in the in-app web page.
     */
    public static boolean isSchameValid(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String scheme = Uri.parse(content).getScheme();
        if (TextUtils.isEmpty(scheme) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void onUserLogin(Context context) {
        writeEvent(context, "login");
    }

    public static void onUserLogout(Context context) {
        writeEvent(context, "logout");
    }

    /** Counts a received notice against the screen that was showing; nothing when none is. */
    public static void sendNoticeCount(Activity activity) {
        if (activity != null) {
            writeEvent(activity, "notice");
        }
    }

    private static void writeEvent(Context context, String action) {
        Map<String, Object> valLab = new HashMap<>();
        valLab.put("action", action);
        Statistics.getChannel(CHANNEL).writeModelClick(AppUtil.generatePageInfoKey(context), "b_" + action, valLab);
    }
}
