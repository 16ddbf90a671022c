// Stand-in for the arbiter page-routing hook SDK: here only its error report, which goes to the
// log.
package com.sankuai.meituan.arbiter.hook;

import android.os.Bundle;
import android.util.Log;

public final class ArbiterHook {

    /** Told of each routing error that is reported. */
    public interface OnErrorListener {
        void onError(String tag, Throwable throwable, Bundle bundle);
    }

    private ArbiterHook() {
    }

    public static void reportError(String tag, Throwable error, Bundle extras) {
        Log.e("ArbiterHook", tag + " " + extras, error);
    }
}
