/*
 * Sends offline-package telemetry through Reporter, building a new parameter map on each call.
 * Step events go under the name titansx-offline with a step number, plus a scope and status in the
 * richer variants. reportHit sends under titansx-offline-hit, but only when the URL matches the
 * scope once both have been through stripQuery. The integer constants supply values for the step
 * and status arguments.
 */
package com.dianping.titans.offline.utils;

import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;

public class OfflineReporter {


    /**
     * Each constant is named after its own value. The CODE_, STEP_ and STATUS_ prefixes only group
     * them, and the methods accept any int.
     */
    public static final int CODE_42 = 42;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int STEP_NEG1 = -1;
    public static final int CODE_0 = 0;
    public static final int CODE_60 = 60;

    public static  final int CODE_61 = 61;
    public static  final int CODE_62 = 62;
    public static  final int CODE_70 = 70;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int STATUS_NEG1 = -1;
    public static final int STATUS_NEG2 = -2;

    public static final int STATUS_NEG3 = -3;
    public static final int STATUS_NEG4 = -4;
    public static final int STATUS_NEG5 = -5;

    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_NEG10 = -10;

    public static void reportStep(int step) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("step", step);
        Reporter.report("titansx-offline", params);
    }

    public static void reportStepWithScope(int step, String scope) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("step", step);
        params.put("scope", scope);
        Reporter.report("titansx-offline", params);
    }

    public static void reportStepWithStatus(int step, String scope, int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("step", step);
        params.put("scope", scope);
        params.put("status", status);
        Reporter.report("titansx-offline", params);
    }

    /**
     * Reports only when scope and url are equal after stripQuery. The status is sent under the
     * "step" key, not "status".
     */
    public static void reportHit(String scope, String url, int status) {
        // Both sides pass through stripQuery before they are compared. The reported url is the
        // stripped form, not the raw one.
        String filteredUrl = UriUtil.stripQuery(url);
        String filteredScope = UriUtil.stripQuery(scope);

        if (!filteredScope.equals(filteredUrl))
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("step", status);
        params.put("url", filteredUrl);
        Reporter.report("titansx-offline-hit", params);
    }
}
