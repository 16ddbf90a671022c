package com.sankuai.meituan.pai.actionbar.robo;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.a.f;
import android.view.View;

import roboguice.RoboGuice;

public class RoboFragment extends h {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getBaseActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getBaseActivity()).injectViewMembers(this);
    }

    public f getBaseActivity() {
        return (f) getActivity();
    }

    public android.support.v7.a.a_2 getActionBar() {
        return getBaseActivity().b();
    }

    public void setActionBarEnabled(boolean enabled) {
        getBaseActivity().a(enabled);
    }

    public void setActionBarTitle(String title) {
        getActionBar().a(title);
    }

    public void setActionBarMode(int mode) {
        getActionBar().a(mode);
    }

    public void invalidateOptionsMenu() {
        getBaseActivity().supportInvalidateOptionsMenu();
    }
}
