package com.sankuai.meituan.navigation;

import com.sankuai.meituan.pai.R;

/**
 * The resources of the navigation views, by the names they use.
 */
public final class NavResources {

    private NavResources() {
    }

    public static final class styleable {
        public static final int[] NavHostFragment = R.styleable.NavHostFragment;
        public static final int NavHostFragment_navGraph = R.styleable.NavHostFragment_navGraph;
        public static final int NavHostFragment_defaultNavHost = R.styleable.NavHostFragment_defaultNavHost;
    }
}
