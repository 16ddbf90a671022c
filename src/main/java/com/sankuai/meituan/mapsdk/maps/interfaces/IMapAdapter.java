/*
 * Declares what one map backend supplies: its map view, its MTMap, its type code, and the inner
 * Android View built in three ways that match the View constructors.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.MTMap;

public interface IMapAdapter {

    IMapView getMapView();

    MTMap getMap();

    View getInnerMapView(Context context);

    View getInnerMapView(Context context, AttributeSet attrs);

    View getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr);

    int getMapType();

}
