/*
 * Declares how a caller checks whether operator switching is available, starts it from an
 * activity, and obtains its switch callback.
 */
package com.meituan.passport.interfaces;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.plugins.OperatorSwitchCallback;

public interface OperatorProvider {
    boolean isOperatorAvailable();
    void startOperatorSwitch(FragmentActivity activity);
    OperatorSwitchCallback getSwitchCallback(Context context);
}
