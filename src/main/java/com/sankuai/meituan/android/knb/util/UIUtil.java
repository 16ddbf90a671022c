/*
 * Shows snackbars through SnackbarBuilder, anchored to an Activity or a View, with long and short
 * shortcuts. Also checks whether an activity is neither finishing nor destroyed.
 */
package com.sankuai.meituan.android.knb.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public final class UIUtil {
  public static void showLongSnackbar(Activity activity, CharSequence msg) {
    showSnackbar(activity, msg, SnackbarBuilder.LENGTH_LONG);
  }

  public static void showShortSnackbar(Activity activity, CharSequence msg) {
    showSnackbar(activity, msg, SnackbarBuilder.LENGTH_SHORT);
  }

  public static void showSnackbar(Activity activity, CharSequence msg, int duration) {
    // Any failure while building or showing is swallowed, so these helpers never throw.
    try {
      new SnackbarBuilder(activity, msg, duration).show();
    } catch (Throwable ignored) {
    }
  }

  public static void showLongSnackbar(View view, CharSequence msg) {
    showSnackbar(view, msg, SnackbarBuilder.LENGTH_LONG);
  }

  public static void showShortSnackbar(View view, CharSequence msg) {
    showSnackbar(view, msg, SnackbarBuilder.LENGTH_SHORT);
  }

  public static void showSnackbar(View view, CharSequence msg, int duration) {
    try {
      new SnackbarBuilder(view, msg, duration).show();
    } catch (Throwable ignored) {
    }
  }

  public static boolean isActivityAlive(Activity activity) {
    boolean alive = activity != null && !activity.isFinishing();
    // Activity.isDestroyed exists only from API 17, so older devices are judged by the null and
    // finishing checks alone.
    if (!alive || Build.VERSION.SDK_INT < 17) {
      return alive;
    }
    return !activity.isDestroyed();
  }
}
