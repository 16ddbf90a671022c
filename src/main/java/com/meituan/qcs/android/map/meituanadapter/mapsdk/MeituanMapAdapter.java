/*
 * Builds the SDK map view from a map type, platform code, key and view options, and pairs that
 * view with the adapter's MapView wrapper. Both factory methods apply the same three settings;
 * only the view class differs. One builds a plain MapView wrapped by MeituanMapViewImpl, the other
 * a TextureMapView wrapped by MeituanTextureMapViewImpl. The fields are final and set once in the
 * constructor, so every view made by one adapter shares them.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.meituan.qcs.android.map.MeituanMapViewOptions;
import com.meituan.qcs.android.map.interfaces.MapView;
import com.meituan.qcs.android.map.interfaces.MapViewAdapter;
import com.meituan.qcs.android.map.model.TrafficStyle;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

@Keep
class MeituanMapAdapter implements MapViewAdapter {
    private final int mMapType;

    private final int mPlatform;

    private final String mKey;

    private final MeituanMapViewOptions mMeituanMapViewOptions;

    MeituanMapAdapter(int mapType, int platform, String key, MeituanMapViewOptions mapViewOptions) {
        this.mMapType = mapType;
        this.mPlatform = platform;
        this.mKey = key;
        this.mMeituanMapViewOptions = mapViewOptions;
    }

    @Override
    public Pair<? extends View, MapView> createInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The map type goes to the constructor and again to setMapType; attrs and defStyleAttr are
        // not used.
        com.sankuai.meituan.mapsdk.maps.MapView inner = new com.sankuai.meituan.mapsdk.maps.MapView(context, mMapType, toMeituanPlatform());
        inner.setMapType(mMapType);
        inner.setMapKey(mKey);
        // Null view options yield null here, and that null is passed to setMapViewOptions as is.
        inner.setMapViewOptions(meituan2mapTrafficStyle());
        MeituanMapViewImpl view = new MeituanMapViewImpl(inner);
        // The pair's first element is the SDK view itself, the second its wrapper.
        return new Pair<>(inner, view);
    }

    @Override
    public Pair<? extends View, MapView> createInnerTextureMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TextureMapView innerTexture = new TextureMapView(context, mMapType, toMeituanPlatform());
        innerTexture.setMapType(mMapType);
        innerTexture.setMapKey(mKey);
        innerTexture.setMapViewOptions(meituan2mapTrafficStyle());
        MeituanTextureMapViewImpl view = new MeituanTextureMapViewImpl(innerTexture);
        return new Pair<>(innerTexture, view);
    }

    /**
     * Maps the integer platform code: 1 gives Platform.MRN and 2 gives Platform.FLUTTER. Any other
     * value, such as 0 or -1, falls back to Platform.NATIVE.
     */
    private Platform toMeituanPlatform() {
        switch (mPlatform) {
            case 1:
                return Platform.MRN;
            case 2:
                return Platform.FLUTTER;
            default:
                return Platform.NATIVE;
        }
    }

    /**
     * Copies the traffic style's colours, widths and alpha field by field into a fresh SDK
     * TrafficStyle inside new MapViewOptions; the adapter's alpha becomes the SDK ratio. Returns
     * null when no view options were given.
     */
    private com.sankuai.meituan.mapsdk.maps.model.MapViewOptions meituan2mapTrafficStyle() {
        if (mMeituanMapViewOptions == null) {
            return null;
        }
        TrafficStyle style = mMeituanMapViewOptions.getTrafficStyle();
        com.sankuai.meituan.mapsdk.maps.model.MapViewOptions result = new com.sankuai.meituan.mapsdk.maps.model.MapViewOptions();
        com.sankuai.meituan.mapsdk.maps.model.TrafficStyle trafficStyle = new com.sankuai.meituan.mapsdk.maps.model.TrafficStyle();
        trafficStyle.setCongestedColor(style.getCongestedColor());
        trafficStyle.setCongestedStrokeColor(style.getCongestedTexture());
        trafficStyle.setSeriousCongestedColor(style.getSevereColor());
        trafficStyle.setSeriousCongestedStrokeColor(style.getSevereTexture());
        trafficStyle.setSlowColor(style.getSlowColor());
        trafficStyle.setSlowStrokeColor(style.getSlowTexture());
        trafficStyle.setSmoothColor(style.getSmoothColor());
        trafficStyle.setSmoothStrokeColor(style.getSmoothTexture());
        trafficStyle.setStrokeWidth(style.getUnknownTexture());
        trafficStyle.setWidth(style.getLineWidth());
        trafficStyle.setRatio(style.getAlpha());
        result.setTrafficStyle(trafficStyle);
        return result;
    }
}
