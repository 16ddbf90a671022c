/*
 * A map view backed by TextureMapView that changes only touch handling: before each event goes
 * down to the map, it asks every ancestor view not to intercept. Drags and pinches therefore stay
 * with the map even inside a scrolling parent. The six constructors simply forward to the matching
 * superclass constructors.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class PkgDetailMapView extends TextureMapView{
    public PkgDetailMapView(@NonNull Context context) {
        super(context);
    }

    public PkgDetailMapView(@NonNull Context context, int mapType) {
        super(context, mapType);
    }

    public PkgDetailMapView(@NonNull Context context, int mapType, Platform platform) {
        super(context, mapType, platform);
    }

    public PkgDetailMapView(@NonNull Context context, int mapType, Platform platform, String mapKey) {
        super(context, mapType, platform, mapKey);
    }

    public PkgDetailMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PkgDetailMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on every event, so the request is renewed after a parent ViewGroup clears it
        // at the start of each new gesture (ACTION_DOWN).
        requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
