// Stand-in for the NVLinker SDK, through which the host app lends the network libraries its
// context and its Luban config center: no host links them here, so there is no context and no
// config center, and a config callback is never called.
package dianping.com.nvlinker;

import android.content.Context;

import dianping.com.nvlinker.stub.ILuban;
import dianping.com.nvlinker.stub.ILubanChangeListener;

public class NVLinker {
    public static Context getContext() {
        return null;
    }

    public static ILuban getLuban() {
        return null;
    }

    public static void registerLubanCallback(String key, ILubanChangeListener listener) {
    }
}
