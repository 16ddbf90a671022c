/*
 * Supplies fixed values for the base fragment's hooks: display mode 0, verify type 0 and a
 * constant page id. It builds its view through the base class and leaves the visibility and
 * release hooks empty.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HistoryBoughtFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    int getVerifyType() {
        return 0;
    }

    @Override
    String getPageCid() {
        return "c_ahqrdmlk";
    }

    @Override
    void release() {

    }
}
