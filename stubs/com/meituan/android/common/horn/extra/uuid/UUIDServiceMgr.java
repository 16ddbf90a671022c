// Stand-in for the config SDK's uuid extra: holds the uuid service that a host hands to Horn;
// none is registered here, so service() gives null.
package com.meituan.android.common.horn.extra.uuid;

public final class UUIDServiceMgr {
    private static final UUIDServiceMgr instance = new UUIDServiceMgr();
    private volatile IUUIDService service;

    private UUIDServiceMgr() {
    }

    public static UUIDServiceMgr get() {
        return instance;
    }

    public IUUIDService service() {
        return service;
    }
}
