// Stand-in for the mini-program engine's (MMP) hook that the host app implements to set itself up.
package com.meituan.mmp.main;

import android.content.Context;

public interface MMPHostInitializer {
    void a(Context context);
}
