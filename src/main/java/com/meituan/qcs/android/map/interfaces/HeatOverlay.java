package com.meituan.qcs.android.map.interfaces;

/**
 * 热力图图层
 */
public interface HeatOverlay extends Overlay {
}
