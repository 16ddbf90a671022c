package com.meituan.msi.lib.map.view.map;

/**
 * Told when a flow line has been drawn to its end.
 */
public interface OnLineAnimateListener {
    void onAnimateEnd(int id);
}
