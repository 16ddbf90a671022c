package com.meituan.android.cipstorage;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "embed";
    public static final String LIBRARY_PACKAGE_NAME = "com.meituan.android.cipstorage";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.3.13";
}
