package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.qcsfluttermap.base.BaseOverlayController;
import com.meituan.qcs.qcsfluttermap.info.InfoMarkerOptions;

/**
 * markerController
 */
public class MarkerController extends BaseOverlayController<Marker> {

    /**
     * The options this marker was built from, kept alongside the SDK marker.
     */
    public InfoMarkerOptions options;

    /**
     * The base icon that the icon expansion is drawn over, without the expansion.
     */
    public BitmapDescriptor icon;

    MarkerController(Marker overlay, InfoMarkerOptions options) {
        super();

        this.overlay = overlay;
        this.options = options;
    }
}
