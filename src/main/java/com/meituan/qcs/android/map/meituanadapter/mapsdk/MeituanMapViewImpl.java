/*
 * Forwards Android lifecycle calls to an SDK MapView and builds the adapter's map wrapper from it
 * on demand. After onCreate it turns off scale controls, zoom controls and rotate gestures. getMap
 * creates a MeituanMapImpl once and reuses it; onDestroy tears that wrapper down before the SDK
 * view.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.meituan.qcs.android.map.interfaces.MapView;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.sankuai.meituan.mapsdk.maps.MTMap;

@Keep
class MeituanMapViewImpl implements MapView {
    private com.sankuai.meituan.mapsdk.maps.MapView mMeituanMapView;

    private MeituanMapImpl mTencentImpl;

    MeituanMapViewImpl(com.sankuai.meituan.mapsdk.maps.MapView mapView) {
        this.mMeituanMapView = mapView;
    }

    /**
     * Casts the argument; anything other than an SDK MapView throws ClassCastException.
     */
    MeituanMapViewImpl(Object object) {
        this((com.sankuai.meituan.mapsdk.maps.MapView) object);
    }

    @Override
    public void onCreate(Bundle bundle) {
        mMeituanMapView.onCreate(bundle);
        setDefaultConfig();
    }

    private void setDefaultConfig() {
        MTMap meituanMap = mMeituanMapView.getMap();
        // When the map or its UI settings are not available yet, the defaults are skipped with no
        // later retry.
        if (meituanMap != null && meituanMap.getUiSettings() != null) {
            meituanMap.getUiSettings().setScaleControlsEnabled(false);
            meituanMap.getUiSettings().setZoomControlsEnabled(false);
            meituanMap.getUiSettings().setRotateGesturesEnabled(false);
        }
    }

    @Override
    public void onResume() {
        mMeituanMapView.onResume();
    }

    @Override
    public void onPause() {
        mMeituanMapView.onPause();
    }

    @Override
    public void onStart() {
        mMeituanMapView.onStart();
    }

    @Override
    public void onStop() {
        mMeituanMapView.onStop();
    }

    @Override
    public void onDestroy() {
        // The wrapper is destroyed before the SDK view, and only if getMap ever built it.
        if (mTencentImpl != null) {
            mTencentImpl.onDestroy();
        }
        mMeituanMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mMeituanMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mMeituanMapView.onSaveInstanceState(bundle);
    }

    /**
     * Left empty; the SDK view gets no restart call.
     */
    @Override
    public void onRestart() {
    }

    @Override
    public QcsMap getMap() {
        // Returns null until the SDK adapter, its map and its map view all exist, and tries again
        // on the next call. Once built, the wrapper is cached in mTencentImpl.
        if (mTencentImpl == null) {
            if (mMeituanMapView.getMapAdapter() == null
                    || mMeituanMapView.getMapAdapter().getMap() == null
                    || mMeituanMapView.getMapAdapter().getMapView() == null) {
                return null;
            }
            mTencentImpl = new MeituanMapImpl(mMeituanMapView.getMapAdapter().getMapView(),
                    mMeituanMapView.getMapAdapter().getMap(), mMeituanMapView.getMapAdapter().getMapType(),
                    mMeituanMapView.getContext());
        }
        return mTencentImpl;
    }
}
