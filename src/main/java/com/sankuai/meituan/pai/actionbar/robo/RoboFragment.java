/*
 * A fragment base that runs RoboGuice injection in two passes and forwards action bar calls to a
 * host AppCompatActivity. Fields that don't need views are injected in onCreate, and view-bound
 * fields are injected in onViewCreated, once the view hierarchy exists.
 */
package com.sankuai.meituan.pai.actionbar.robo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import roboguice.RoboGuice;

public class RoboFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fields that need no views are injected here, because the fragment has no view
        // hierarchy yet.
        RoboGuice.getInjector(getBaseActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getBaseActivity()).injectViewMembers(this);
    }

    /**
     * The host must be an AppCompatActivity, or this cast throws ClassCastException; every helper
     * below goes through it.
     */
    public AppCompatActivity getBaseActivity() {
        return (AppCompatActivity) getActivity();
    }

    public ActionBar getActionBar() {
        return getBaseActivity().getSupportActionBar();
    }

    public void setActionBarEnabled(boolean enabled) {
        // Shows or hides the activity's indeterminate progress indicator.
        getBaseActivity().setSupportProgressBarIndeterminateVisibility(enabled);
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    public void setActionBarMode(int mode) {
        getActionBar().setNavigationMode(mode);
    }

    public void invalidateOptionsMenu() {
        getBaseActivity().supportInvalidateOptionsMenu();
    }
}
