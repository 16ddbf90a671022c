/*
 * Packs one download outcome into a four-entry map and logs it through Babel under a fixed tag.
 */
package com.meituan.android.downloadmanager.util;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

public class DownloadBabelReport {

    public static final String appKey = "YOUR_APP_KEY";
    public static final String reportTag = "update-downloadmanager";

    public static void reportDownloadResult(String raw,
                                            int result,
                                            String cause,
                                            String reportType) {

        // HashMap accepts null values, so null url or cause arguments are logged as null entries;
        // reportTag fills both of Babel.log's first two arguments.
        Map<String, Object> value = new HashMap<>();
        value.put("rawUrl", raw);
        value.put("reportType", reportType);
        value.put("result", result);
        value.put("cause", cause);

        Babel.log(reportTag, reportTag, value);
    }
}
