/*
 * Writes messages to Android logcat at a chosen level. Any message longer than 4000 characters is
 * split into consecutive pieces, and each piece goes out as its own log call. The level methods d,
 * e, i, v and w each pass through printMsg, which does the splitting, and then through
 * sendToLogcat, which picks the Log call.
 */
package com.meituan.android.common.utils.mtguard.MTGLog;

import android.util.Log;

public class WTLog {

  static void d(String tag, String msg) {
    printMsg(tag, msg, LogLevel.debug);
  }


  static void e(String tag, String msg) {
    printMsg(tag, msg, LogLevel.error);
  }


  static void i(String tag, String msg) {
    printMsg(tag, msg, LogLevel.info);
  }


  /**
   * Example: a 9000-character message is sent as characters 0–4000, then 4000–8000, and finally
   * 8000–9000, because 8000 + 4000 is not below 9000. A null msg throws NullPointerException at
   * length().
   */
  private static void printMsg(String tag, String msg, LogLevel showLevel) {
    if (msg.length() > 4000) {

      for (int i = 0; i < msg.length(); i += 4000) {
        if (i + 4000 < msg.length()) {
          sendToLogcat(tag, msg.substring(i, i + 4000), showLevel);
        } else {
          sendToLogcat(tag, msg.substring(i, msg.length()), showLevel);
        }
      }
    } else {
      sendToLogcat(tag, msg, showLevel);
    }
  }


  /**
   * Each of the five enum constants has its own branch, so the final else runs only when showLevel
   * is null, and it falls back to info.
   */
  private static void sendToLogcat(String tag, String msg, LogLevel showLevel) {
    if (showLevel == LogLevel.debug) {
      Log.d(tag, msg);
    } else if (showLevel == LogLevel.info) {
      Log.i(tag, msg);
    } else if (showLevel == LogLevel.error) {
      Log.e(tag, msg);
    } else if (showLevel == LogLevel.verbose) {
      Log.v(tag, msg);
    } else if (showLevel == LogLevel.warning) {
      Log.w(tag, msg);
    } else {
      Log.i(tag, msg);
    }
  }


  static void v(String tag, String msg) {
    printMsg(tag, msg, LogLevel.verbose);
  }


  static void w(String tag, String msg) {
    printMsg(tag, msg, LogLevel.warning);
  }

  enum LogLevel {
    info, debug, error, verbose, warning
  }
}
