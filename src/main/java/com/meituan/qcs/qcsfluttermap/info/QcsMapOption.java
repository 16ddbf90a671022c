/*
 * Plain holder for the map's initial state: map type, center, zoom, gesture and widget toggles,
 * location display and an optional custom style.
 */
package com.meituan.qcs.qcsfluttermap.info;

import com.meituan.qcs.android.map.model.MyLocationStyle;

public class QcsMapOption {
    public int mapType;
    public double latitude;
    public double longitude;
    public double zoomLevel;

    public boolean zoomGesturesEnabled;
    public boolean scrollGesturesEnabled;
    public boolean rotateGesturesEnabled;
    public boolean scaleEnabled;
    public boolean compassEnabled;

    public MapStyle mapStyle;
    public MyLocationStyle myLocationStyle;
    public boolean myLocationEnabled;

    public static class MapStyle {
        /**
         * A style starts enabled, with mode -1 until a mode is given.
         */
        public boolean enabled = true;
        public String name;
        public String path;
        public int mode = -1;
    }
}
