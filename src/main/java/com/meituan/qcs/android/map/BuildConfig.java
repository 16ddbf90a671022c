package com.meituan.qcs.android.map;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.qcs.android.map";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "map";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
}
