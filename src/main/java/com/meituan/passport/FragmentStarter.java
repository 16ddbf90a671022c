package com.meituan.passport;

import android.os.Bundle;

/**
 * Shows a passport page, named by its tag, in the host's container.
 */
public interface FragmentStarter {
    void startFragment(String tag, Bundle args);
}
