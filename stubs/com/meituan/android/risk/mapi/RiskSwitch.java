// Stand-in for the risk control SDK's remote switch: without the SDK and its remote config no
// channel's risk control is switched on.
package com.meituan.android.risk.mapi;

import android.content.Context;

public final class RiskSwitch {

    public enum Channel {
        MAPI
    }

    private RiskSwitch() {
    }

    public static boolean isEnabled(Context context, Channel channel) {
        return false;
    }
}
