/*
 * Fills in a request's compatibility settings from NVGlobalConfig: the value is always looked up
 * by the request's key, while the flag is set only when the request has none, as 1 if the global
 * switch is on and -1 otherwise.
 */
package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;

public class CompatibleRequestUtil {

    public static void applyConfig(Request request) {
        if(request == null) {
            return;
        }

        request.setCompatibleValue(NVGlobalConfig.instance().compatibleValue(request.getCompatibleKey()));

        if (!request.hasCompatibleFlag()) {
            request.setCompatibleFlag(NVGlobalConfig.instance().compatibleFlagEnabled() ? 1 : -1);
        }

    }
}
