/*
 * Stand-in for the MSI container's same-layer rendering, a host that is not in the program: a native
 * component drawn into the surface that the page hands it.
 */
package com.meituan.msi.view;

import android.view.Surface;

public interface SameLayerView {

    void setSLWidget(Object widget);

    Object getSlWidget();

    void setSurface(Surface surface);

    void onSizeChanged(Surface surface, int width, int height);

    void onDestroySurface();
}
