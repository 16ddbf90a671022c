/*
 * Holds one Polyline so that PolylinesController can store it by Flutter id and remove it later.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.Polyline;
import com.meituan.qcs.qcsfluttermap.base.BaseOverlayController;

/**
 * 线处理类
 */
public class PolylineController extends BaseOverlayController<Polyline> {

    PolylineController(Polyline polyline) {
        overlay = polyline;
    }

}
