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
    public boolean a() {
        // Debug mode follows BaseConfigCommon.isDebug() on each call. b() always returns 0.
        return BaseConfigCommon.isDebug();
    }

    @Override
    public int b() {
        return 0;
    }
}
