package com.meituan.android.common.horn;

import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;

/**
 * The services that the host lends to Horn; each is null unless the host gives one.
 */
public abstract class HornConfiguration {
    public IUUIDService uuidService() {
        return null;
    }

    public ISharkPushService sharkPushService() {
        return null;
    }
}
