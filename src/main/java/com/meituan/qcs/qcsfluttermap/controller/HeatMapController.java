/*
 * Wraps one heat overlay. The constructor is package-private, so instances are made only within
 * this package, such as by HeatMapsController after a successful add.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.HeatOverlay;
import com.meituan.qcs.qcsfluttermap.base.BaseOverlayController;

/**
 * 热力图 overlay控制器
 */
public class HeatMapController extends BaseOverlayController<HeatOverlay> {

    /**
     * 构造方法
     */
    HeatMapController(HeatOverlay overlay) {
        this.overlay = overlay;
    }
}
