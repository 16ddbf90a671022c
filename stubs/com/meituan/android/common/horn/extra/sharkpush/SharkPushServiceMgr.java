// Stand-in for the config SDK's push extra: holds the push service that a host hands to Horn;
// none is registered here, so service() gives null.
package com.meituan.android.common.horn.extra.sharkpush;

public final class SharkPushServiceMgr {
    private static final SharkPushServiceMgr instance = new SharkPushServiceMgr();
    private volatile ISharkPushService service;

    private SharkPushServiceMgr() {
    }

    public static SharkPushServiceMgr get() {
        return instance;
    }

    public ISharkPushService service() {
        return service;
    }
}
