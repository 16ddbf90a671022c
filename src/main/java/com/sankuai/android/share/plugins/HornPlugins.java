/*
 * Process-wide singleton that reads share_user_defined from Horn's local cache on first use and
 * returns the stored string afterwards.
 */
package com.sankuai.android.share.plugins;

import com.meituan.android.common.horn.Horn;

public class HornPlugins {
    private static final HornPlugins INSTANCE = new HornPlugins();
    private static String USER_DEFINED = null;

    private HornPlugins() {

    }

    public static HornPlugins getInstance() {
        return INSTANCE;
    }

    /**
     * 读取并缓存 Horn 中的 share_user_defined 配置
     */
    public String getUserDefined() {
        // A null read is not stored, so the cache is queried again on the next call.
        if (USER_DEFINED == null) {
            USER_DEFINED = Horn.accessCache("share_user_defined");
        }
        return USER_DEFINED;
    }
}
