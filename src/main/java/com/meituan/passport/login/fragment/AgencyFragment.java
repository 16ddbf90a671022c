package com.meituan.passport.login.fragment;

import android.os.Bundle;
import android.view.View;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.PassportResources;

/**
 * Layout-only screen: initData and initView are empty, so everything shown comes from the layout.
 */
public class AgencyFragment extends BasePassportFragment {

    @Override
    protected int getLayoutId() {
        return PassportResources.layout.passport_fragment_agency;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

    }
}
