// Stand-in for the sniffer monitoring SDK: the reports the code smells are written to logcat.
package com.meituan.android.common.sniffer;

import android.util.Log;

public class SnifferProxy {
    private static final SnifferProxy SNIFFER = new SnifferProxy();

    public static SnifferProxy getSniffer() {
        return SNIFFER;
    }

    public void normal(String business, String module, String type) {
        Log.i("Sniffer", business + "/" + module + "/" + type);
    }

    public void smell(String business, String module, String type, String describe, String log) {
        Log.w("Sniffer", business + "/" + module + "/" + type + ": " + describe + " " + log);
    }
}
