/*
 * Stand-in for the MSI container's parameter of openEnhancedCamera, a host that is not in the program: the
 * page's "data" object as the container reads it (a map when the page sends an object).
 */
package com.meituan.msi.poi.base;

public class OpenEnhancedCameraParam {
    public Object data;
}
