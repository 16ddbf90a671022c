package com.sankuai.meituan.navigation.common;

import android.os.Bundle;

/**
 * Navigates to destinations of one kind, D (fragments, activities, ...). A graph's element of the
 * navigator's name is a destination of this navigator.
 */
public abstract class Navigator<D extends NavDestination> {

    /** The graph's element name of this navigator's destinations. */
    public abstract String getName();

    public abstract D createDestination();

    /** Shows the destination with its arguments. */
    public abstract void navigate(D destination, Bundle args);
}
