package com.sankuai.meituan.navigation;

/**
 * What hosts a navigation graph: its NavController.
 */
public interface NavHost {

    NavController getNavController();
}
