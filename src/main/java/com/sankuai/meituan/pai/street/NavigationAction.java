package com.sankuai.meituan.pai.street;

/**
 * Where a street capture screen asks its {@link StreetNavigator} to go: back (to the list of
 * points), out of the flow, from a new point's name to the points like it, on to its photos, or on
 * to the list of similar points that a save found.
 */
public enum NavigationAction {
    BACK, FINISH, NEW_POI, FORCE_NEW, SAVE_SIMILAR
}
