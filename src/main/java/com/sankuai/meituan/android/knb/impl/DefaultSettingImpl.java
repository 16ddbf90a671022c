/*
 * Fixed default settings: debugging always reports off, and the timeout never changes.
 */
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KNBWebManager;

public final class DefaultSettingImpl implements KNBWebManager.ISetting {

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public int getTimeout() {
        // Evaluates to 25000 on every call.
        return 25 * 1000;
    }
}
