package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import com.meituan.android.yoda.YodaResponseListener;

/**
 * A verification's outcome: its answer, cancel or error as for the caller, or a move to another
 * verification method (by its index in the strategy) or to another page (by its type).
 */
public interface IFragmentSwitchListener extends YodaResponseListener {
    void onNextVerifyMethod(String requestCode, int index, Bundle data);

    void onFragmentSwitch(String requestCode, int type, Bundle data);
}
