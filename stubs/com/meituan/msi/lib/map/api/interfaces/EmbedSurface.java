/*
 * Stand-in for the MSI container's map API (the embedded surface), a host that is not in the program:
 * told once the map draws into the page's surface.
 */
package com.meituan.msi.lib.map.api.interfaces;

public interface EmbedSurface {

    void onSurfaceReady();
}
