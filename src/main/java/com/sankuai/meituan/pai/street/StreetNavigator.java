package com.sankuai.meituan.pai.street;

import android.os.Bundle;

/**
 * The host of the street capture screens: a screen asks it to go on (an action, with its
 * arguments) instead of opening the next screen itself.
 */
public interface StreetNavigator {

    void navigate(NavigationAction action, Bundle bundle);
}
