// Stand-in for the vendor's app protection SDK installer (mt.protect): the real one loads a native
// guard into the process, which this host can't run; here install does nothing.
package mt.protect;

import android.content.Context;

public final class Installer {

    private Installer() {
    }

    public static void install(Context context) {
    }
}
