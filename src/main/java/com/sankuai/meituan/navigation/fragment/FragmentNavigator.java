package com.sankuai.meituan.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import com.sankuai.meituan.navigation.common.NavDestination;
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

    @Override
    public String getName() {
        return "fragment";
    }

    @Override
    public Destination createDestination() {
        return new Destination(this);
    }

    /**
     * The destination's fragment, made with the arguments, takes the container's place. A
     * destination that names no fragment class leaves the container as it is.
     */
    @Override
    public void navigate(Destination destination, Bundle args) {
        if (destination.getClassName() == null) {
            return;
        }
        Fragment fragment = Fragment.instantiate(context, destination.getClassName(), args);
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * A fragment to navigate to: the graph element's android:name.
     */
    public static class Destination extends NavDestination {

        private String className;

        public Destination(Navigator<? extends Destination> navigator) {
            super(navigator);
        }

        /** Also reads the fragment class, android:name. */
        @Override
        public void onInflate(Context context, AttributeSet attrs) {
            super.onInflate(context, attrs);
            className = attrs.getAttributeValue(ANDROID_NS, "name");
        }

        public String getClassName() {
            return className;
        }
    }
}
