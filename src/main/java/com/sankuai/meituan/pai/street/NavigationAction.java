package com.sankuai.meituan.pai.street;

/**
 * Where a street capture screen asks its {@link StreetNavigator} to go: back, or on to the list
 * of similar points that a save found.
 */
public enum NavigationAction {
    BACK, SAVE_SIMILAR
}
