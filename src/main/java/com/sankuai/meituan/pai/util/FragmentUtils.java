package com.sankuai.meituan.pai.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a screen's fragments into their containers.
 */
public class FragmentUtils {

    /**
     * Puts the fragment into the container, over what it holds, or in its place with replace; with
     * addToBackStack, back takes it out again.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
                                   boolean replace, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (replace) {
            transaction.replace(containerId, fragment, fragment.getClass().getName());
        } else {
            transaction.add(containerId, fragment, fragment.getClass().getName());
        }
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the fragment out of the screen that holds it; one that is not added is left alone.
     */
    public static void removeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * The listener of the given type that the fragment reports to: its parent fragment, else its
     * activity; null when neither is one.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> type) {
        if (type.isInstance(fragment.getParentFragment())) {
            return type.cast(fragment.getParentFragment());
        }
        return type.isInstance(fragment.getActivity()) ? type.cast(fragment.getActivity()) : null;
    }
}
