package com.sankuai.meituan.pai.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.meituan.pai.location.RealTimeLocation;

/**
 * The user's city: the one that the app's location service puts on its last fix.
 */
@Singleton
public class CityController {

    private final Context context;

    @Inject
    public CityController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The city's id, -1 while no fix has given one. */
    public long getCityId() {
        String cityId = RealTimeLocation.getInstance(context).getCityId();
        return TextUtils.isEmpty(cityId) ? -1L : Long.parseLong(cityId);
    }
}
