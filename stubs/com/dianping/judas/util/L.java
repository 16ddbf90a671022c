// Stand-in for the judas exposure SDK's log (an outside analytics SDK): debug lines only while
// debug is on, errors always.
package com.dianping.judas.util;

public class L {
    private static boolean debug;

    public static void b(boolean isDebug) {
        debug = isDebug;
    }

    public static void a(String message, Object... args) {
        if (debug) {
            android.util.Log.d("judas", args.length == 0 ? message : String.format(message, args));
        }
    }

    public static void d(String message) {
        android.util.Log.e("judas", message);
    }
}
