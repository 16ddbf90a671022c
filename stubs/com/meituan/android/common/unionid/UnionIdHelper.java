// Stand-in for the union id SDK: the SDK gets the device's union id from its server and keeps it
// on the device. No server is asked here; this gives back the id kept on the device, the one id
// that OneIdHandler made, or null when there is none yet.
package com.meituan.android.common.unionid;

import android.content.Context;

import com.meituan.android.common.unionid.oneid.OneIdHandler;

public class UnionIdHelper {

    private UnionIdHelper() {
    }

    public static String getUnionIdFromLocal(Context context) {
        return context == null ? null : OneIdHandler.getInstance(context).getLocalId();
    }
}
