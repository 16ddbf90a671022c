/*
 * Reports share results to the Statistics SDK. reportShareResult gathers the result, the code and
 * the shared content's title, text and picture address into a map and passes it to logEvent.
 * logEvent sends it as a model click of the current page, or drops it when the SDK is not
 * initialized.
 */
package com.sankuai.android.share.util;

import android.content.Context;

import com.meituan.android.base.share.ShareBackFlowLifecycleCallbacks;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.android.share.bean.ShareBaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The share module's statistics events.
 */
public final class MgeUtils {
    private static final String BID_SHARE_RESULT = "b_e7rrs";
    private static final String CID_SHARE = "c_sxr976a";

    private MgeUtils() {
    }

    /** The result of a share ("success" or "fail") with its code, as a click of the share page. */
    public static void reportShareResult(Context context, ShareBaseBean shareData, String result, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("sort", code);
        // A null bean still reports, with empty strings for the three content fields.
        params.put("main_title", shareData != null ? shareData.getTitle() : "");
        params.put("sub_title", shareData != null ? shareData.getContent() : "");
        params.put("image_url", shareData != null ? shareData.getImageUrl() : "");
        params.put("pagenm", ShareBackFlowLifecycleCallbacks.getPageName());
        logEvent(context, BID_SHARE_RESULT, CID_SHARE, params);
    }

    public static void logEvent(Context context, String bid, String cid, Map<String, Object> params) {
        // Events sent before the SDK is set up are dropped, not kept for later.
        if (!Statistics.isInitialized()) {
            return;
        }
        Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(context), bid, params, cid);
    }
}
