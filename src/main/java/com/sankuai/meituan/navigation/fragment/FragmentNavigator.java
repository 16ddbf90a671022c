package com.sankuai.meituan.navigation.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.sankuai.meituan.navigation.common.Navigator;

/**
 * Navigates to fragments, shown in a container of a fragment manager.
 */
public class FragmentNavigator extends Navigator<FragmentNavigator.Destination> {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;

    public FragmentNavigator(Context context, FragmentManager manager, int containerId) {
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    /**
     * A fragment to navigate to.
     */
    public static class Destination {
    }
}
