package com.sankuai.meituan.pai.webknb;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.pai.common.BaseConfigCommon;

public class PaiKNBSetting implements KNBWebManager.ISetting {
    /**
     * 是否为debug环境
     *
     * @return debug
     */
    @Override
    public boolean isDebugEnabled() {
        // Debug mode follows BaseConfigCommon.isDebug() on each call. getTimeout() always returns 0.
        return BaseConfigCommon.isDebug();
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
