package com.sankuai.meituan.pai.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a screen: the host fragment's child fragments in one container, one shown at a
 * time. The tabs are added with the first show and hidden, not removed, when another is shown.
 */
public class FragmentController {

    private final FragmentManager fragmentManager;
    private final int containerId;
    /** The tabs, in their order. */
    public List<Fragment> fragments;

    public FragmentController(Fragment host, int containerId, List<Fragment> fragments) {
        this.fragmentManager = host.getChildFragmentManager();
        this.containerId = containerId;
        this.fragments = fragments;
    }

    /**
     * Shows the tab at index; the others are put in the container too, hidden. This runs at once,
     * so each tab has its view (for the data it asked for) when the call returns.
     */
    public void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                show(transaction, fragment);
            } else {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment);
                }
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Shows the tab at index and hides the one at hideIndex. */
    public void showFragment(int index, int hideIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments.get(hideIndex));
        show(transaction, fragments.get(index));
        transaction.commitAllowingStateLoss();
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

    /** Takes a new set of tabs in place of the old ones (which removeAll has taken away). */
    public void refreshFragment(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    /** Takes every tab out of the container and forgets them. */
    public void removeAll() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        fragments = new ArrayList<>();
    }

    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
    }
}
