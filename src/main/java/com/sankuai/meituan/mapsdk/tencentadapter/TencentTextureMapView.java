/*
 * Adapts a Tencent TextureMapView to the SDK's map view interface. The start, resume, pause, stop,
 * destroy and size-change calls are forwarded to the wrapped view when it is non-null. onCreate,
 * onSaveInstanceState, onLowMemory, setZoomMode and setEnabled have empty bodies. UI settings are
 * created once from the view's map and cached, and map type and style integers are translated
 * before being applied to the map.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

class TencentTextureMapView implements IMapView {

    private TextureMapView textureMapView;
    /**
     * Filled lazily by getUiSettings and never reset, so every caller shares the one wrapper.
     */
    private UiSettings uiSettings;

    TencentTextureMapView(TextureMapView textureMapView) {
        this.textureMapView = textureMapView;
    }


    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onResume() {
        if (textureMapView != null) {
            textureMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (textureMapView != null) {
            textureMapView.onPause();
        }

    }

    @Override
    public void onStart() {
        if (textureMapView != null) {
            textureMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (textureMapView != null) {
            textureMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (textureMapView != null) {
            textureMapView.onDestroy();
        }

    }

    public void setZoomMode(ZoomMode zoomMode) {

    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (textureMapView != null) {
            textureMapView.onSizeChanged(w, h, oldw, oldh);
        }

    }

    @Override
    public UiSettings getUiSettings() {
        // Requires textureMapView and its map to be non-null on the first call. Later calls return
        // the cached wrapper without touching the view.
        if (uiSettings == null) {
            uiSettings = new UiSettings(new TencentUiSetting(textureMapView.getMap().getUiSettings()));
        }
        return uiSettings;
    }

    /**
     * The map's type, as ConvertUtilsFlavor turns it into the Tencent type.
     */
    @Override
    public void setMapType(int type) {
        // Does nothing when the view or its map is missing.
        if (textureMapView != null && textureMapView.getMap() != null) {
            textureMapView.getMap().setMapType(ConvertUtilsFlavor.convertMapType(type));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (textureMapView != null) {
            textureMapView.setVisibility(visibility);
        }
    }

    public void setEnabled(boolean enabled) {

    }

    /**
     * Reads the style as a decimal integer. Null or empty gives 1000, "1" gives 1000 and "2" gives
     * 2. Any other integer, such as "5", is passed as is. A non-numeric string such as "dark"
     * fails to parse and falls back to 1000.
     */
    public void setMapStyle(String mapStyle) {
        if (textureMapView == null || textureMapView.getMap() == null) {
            return;
        }
        if (TextUtils.isEmpty(mapStyle)) {
            textureMapView.getMap().setMapStyle(1000);
        } else {
            try {
                // Only this first parse can throw, since the later branches parse the same string
                // again.
                if (Integer.parseInt(mapStyle) == 2) {
                    textureMapView.getMap().setMapStyle(2);
                } else if (Integer.parseInt(mapStyle) == 1) {
                    textureMapView.getMap().setMapStyle(1000);
                } else {
                    textureMapView.getMap().setMapStyle(Integer.parseInt(mapStyle));
                }
            } catch (NumberFormatException e) {
                textureMapView.getMap().setMapStyle(1000);
            }
        }


    }
}
