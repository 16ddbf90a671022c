/*
 * Holds polyline settings: a PolylineOptions created by the constructor, plus a width and a color
 * style that map code reads next to it.
 */
package com.meituan.qcs.qcsfluttermap.info;

import com.meituan.qcs.android.map.model.PolylineOptions;

public class InfoPolylineOptions {
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;
    public static final int STYLE_GRADIENT = 2;
    /**
     * Starts at -1, which matches none of the STYLE constants above.
     */
    public int colorStyle = -1;
    /**
     * Starts at -1 until a width is set.
     */
    public double width = -1;
    public PolylineOptions polylineOptions;

    public InfoPolylineOptions()
    {
        polylineOptions = new PolylineOptions();
    }

}
