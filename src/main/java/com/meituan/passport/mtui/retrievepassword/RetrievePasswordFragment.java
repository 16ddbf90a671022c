/*
 * Hosts the retrieve-password flow inside a container layout: it hides the term-agreement view,
 * titles the activity when the LoginActivity has an action bar, and on first creation only places
 * an InputAccountFragment, given this fragment's arguments, into the container. On back presses it
 * logs a statistics event for whichever of the two step fragments is first in the child list, then
 * leaves the decision to the base class. The popOnResume flag lets another component arrange for
 * goBack to run on the next onResume.
 */
package com.meituan.passport.mtui.retrievepassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.mtui.R;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.List;

public class RetrievePasswordFragment extends BaseFragment {
    /**
     * Set only through setPopOnResume and never cleared here, so once set, every later onResume
     * calls goBack.
     */
    boolean popOnResume = false;


    @Override
    public boolean onBackPressed() {
        // Only the first child is inspected; a null or empty list, or a first child of another
        // type, logs nothing.
        List<Fragment> fragmentList = getChildFragmentManager().f();

        if (fragmentList != null && fragmentList.size() > 0) {
            if (fragmentList.get(0) instanceof InputAccountFragment) {
                StatisticsUtils.logEvent(fragmentList.get(0), "b_lzv0w5ux", "c_sgffsxqd");
            } else if (fragmentList.get(0) instanceof InputNewPassportFragment) {
                StatisticsUtils.logEvent(fragmentList.get(0), "b_vo49p0c6", "c_qsjvllrt");
            }
        }

        // Logging never changes the result; the base class alone decides whether the back press is
        // consumed.
        return super.onBackPressed();
    }

    public void goBack() {
        getFragmentManager().c();
    }

    public void setPopOnResume() {
        this.popOnResume = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_container, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check sits after super.onResume() so the base class finishes resuming before goBack
        // is called.
        if (popOnResume) {
            this.goBack();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container layout's term-agreement view is not used in this flow, so it is removed
        // from the layout with GONE.
        view.findViewById(R.id.passport_container_term_argee).setVisibility(View.GONE);

        // The host activity is cast to LoginActivity, so attaching this fragment to any other
        // activity throws ClassCastException here.
        ActionBar actionBar = ((LoginActivity) getActivity()).f();
        if (actionBar != null) {
            getActivity().setTitle(R.string.passport_retrieve_login_password);

            actionBar.a(true);
        }

        // After a configuration change the child manager already holds restored children, so
        // without this return a second InputAccountFragment would be placed in the container.
        if (hasChildFragment()) {
            return;
        }

        InputAccountFragment retrieveLoginPassword = new InputAccountFragment();
        // The first step receives exactly the arguments the host passed to this fragment.
        retrieveLoginPassword.setArguments(getArguments());

        getChildFragmentManager()
                .a()
                .b(R.id.passport_container_container, retrieveLoginPassword)
                .d();
    }

    /**
     * Returns true at the first non-null entry; a null list, an empty list or a list of only null
     * entries all count as having no child.
     */
    private boolean hasChildFragment() {
        List<Fragment> children = getChildFragmentManager().f();
        if (children == null) {
            return false;
        }
        for (Fragment child : children) {
            if (child != null) {
                return true;
            }
        }
        return false;
    }


}
