/*
 * Thin wrappers over android.util.Log gated by one switch; isLogEnabled returns true, so every
 * call logs.
 */
package com.meituan.qcs.r.dart_exception_hint.utils;

import android.util.Log;

public class LogUtils {

  public static void logError(String tag, String msg) {
    if (isLogEnabled()) {
      Log.e(tag, msg);
    }
  }

  public static void logVerbose(String tag, String msg) {
    if (isLogEnabled()) {
      Log.v(tag, msg);
    }
  }

  public static void logInfo(String tag, String msg) {
    if (isLogEnabled()) {
      Log.i(tag, msg);
    }
  }

  /**
   * Single place deciding whether all three methods write.
   */
  private static boolean isLogEnabled() {
    return true;
  }
}
