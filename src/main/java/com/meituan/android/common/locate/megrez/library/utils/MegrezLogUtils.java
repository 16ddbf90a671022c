/*
 * Gates debug logging behind a single static switch and sends each emitted message both to Logcat
 * and to an optional registered listener; the switch and the listener are static, so every caller
 * shares them.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.util.Log;

public class MegrezLogUtils {
  private static final String TAG = "MegrezLogUtils ";
  private static LogHandler sLogHandler = null;
  private static boolean isLogEnable = false;

  public interface LogHandler {
    void onGotNewLog(String message);
  }

  /**
   * Does nothing while logging is disabled, so the listener only receives messages that were also
   * written to Logcat.
   */
  public static void d(String message) {
    if (isLogEnable()) {
      Log.d(TAG, message);
      if (sLogHandler != null) {
        sLogHandler.onGotNewLog(message);
      }
    }
  }

  public static boolean isLogEnable() {
    return isLogEnable;
  }
  /**
   * The stack trace goes through d, so it is dropped while logging is disabled.
   */
  public static void log(Throwable e) {
    d(Log.getStackTraceString(e));
  }
  public static void setLogEnable(boolean value) {
    isLogEnable = value;
  }
  public static void setLogHandler(LogHandler handler) {
    sLogHandler = handler;
  }
}
