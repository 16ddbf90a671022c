package com.sankuai.meituan.pai.base.prefs;

import android.content.Context;

/**
 * Whether the new point being shot was searched among points already around (a street point):
 * kept in the app's preferences when the shooting starts.
 */
public class StreetStatePrefs {

    private static final String PREFS = "street_state";
    private static final String KEY_STREET_STATE = "street_state";

    public static void setStreetState(Context context, boolean isStreet) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STREET_STATE, isStreet).apply();
    }
}
