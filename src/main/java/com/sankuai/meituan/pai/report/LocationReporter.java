package com.sankuai.meituan.pai.report;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;

/**
 * Reports where a signed-in user opened a page: the page's report type and the position in
 * millionths of a degree go to the app's code log, which uploads them. Without a token (no one
 * signed in) nothing is reported.
 */
public class LocationReporter {

    public static void report(Context context, String token, int type, int latitude, int longitude) {
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        NovaCodeLog.logInfo(LocationReporter.class, "location",
                "type=" + type + ",lat=" + latitude + ",lng=" + longitude);
    }
}
