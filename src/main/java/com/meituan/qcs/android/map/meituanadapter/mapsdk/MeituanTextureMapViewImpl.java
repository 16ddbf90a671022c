/*
 * Connects an SDK TextureMapView to the app's MapView interface and forwards host lifecycle calls
 * to it. onCreate has to run first: it creates the view state and then turns off scale controls,
 * zoom buttons and rotate gestures. getMap builds the app-side map wrapper lazily, once the SDK
 * adapter is ready, and caches it. Because the wrapper is cached, onDestroy can tear it down
 * before the view itself.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.meituan.qcs.android.map.interfaces.MapView;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;

@Keep
class MeituanTextureMapViewImpl implements MapView {
    private TextureMapView mMeituanTextureMapView;
    private MeituanMapImpl mTencentImpl;

    MeituanTextureMapViewImpl(TextureMapView mapView) {
        mMeituanTextureMapView = mapView;
    }

    MeituanTextureMapViewImpl(Object mapView) {
        // Casts an untyped view; anything other than a TextureMapView throws ClassCastException
        // here.
        this((TextureMapView) mapView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMeituanTextureMapView.onCreate(savedInstanceState);
        // The defaults are applied after the view's own onCreate, so the SDK map can exist by
        // then.
        setDefaultConfig();
    }

    private void setDefaultConfig() {

        MTMap map = mMeituanTextureMapView.getMap();
        // If the SDK map or its UI settings are not available yet, the defaults are skipped
        // without error.
        if (map != null && map.getUiSettings() != null) {

            //缩放级别按钮
            map.getUiSettings().setScaleControlsEnabled(false);
            //放大缩小按钮
            map.getUiSettings().setZoomControlsEnabled(false);
            //关闭旋转手势
            map.getUiSettings().setRotateGesturesEnabled(false);
        }

    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        mMeituanTextureMapView.onResume();
    }

    @Override
    public void onPause() {
        mMeituanTextureMapView.onPause();
    }

    @Override
    public void onStart() {
        mMeituanTextureMapView.onStart();
    }

    @Override
    public void onStop() {
        mMeituanTextureMapView.onStop();
    }

    @Override
    public void onDestroy() {
        // The cached map wrapper is destroyed before the view, and only if getMap has built one.
        if (mTencentImpl != null) {
            mTencentImpl.onDestroy();
        }
        mMeituanTextureMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mMeituanTextureMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMeituanTextureMapView.onSaveInstanceState(outState);
    }

    @Override
    public QcsMap getMap() {
        if (mTencentImpl == null) {
            // Returns null until the adapter, its map and its map view all exist. Nothing is
            // cached in that case, so a later call can still succeed.
            if (mMeituanTextureMapView.getMapAdapter() == null || mMeituanTextureMapView.getMapAdapter().getMap() == null || mMeituanTextureMapView.getMapAdapter().getMapView() == null) {
                return null;
            }

            mTencentImpl = new MeituanMapImpl(
                    mMeituanTextureMapView.getMapAdapter().getMapView(),
                    mMeituanTextureMapView.getMapAdapter().getMap(),
                    mMeituanTextureMapView.getMapAdapter().getMapType(),
                    mMeituanTextureMapView.getContext());
        }
        // Once built, every later call returns this same instance.
        return mTencentImpl;
    }

}
