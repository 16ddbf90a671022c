/*
 * String constants; the package and kernel names are joined with a kylin flag to name the
 * annotation helper class loaded by reflection.
 */
package com.meituan.android.nom;

public final class LyingkitConstants {

    public static final String kernelName = "LyingkitKernel";
    public static final String packageName = "com.meituan.android.nom";

    public static final String serviceMapKey = "serviceMap";
    public static final String apiMapKey = "apiMap";
    public static final String paramsMapKey = "paramsMap";
}
