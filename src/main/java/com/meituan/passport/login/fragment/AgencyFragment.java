package com.meituan.passport.login.fragment;

import android.os.Bundle;
import android.view.View;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.R;

/**
 * Layout-only screen: initData and initViews are empty, so everything shown comes from the layout.
 */
public class AgencyFragment extends BasePassportFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.passport_fragment_agency;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }
}
