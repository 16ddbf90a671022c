/*
 * Small Android helpers for activity state checks and screen measurements.
 */
package com.meituan.qcs.r.dart_exception_hint.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class CommonUtils {

  public static boolean isActivityInvalid(@Nullable Activity activity) {
    // Null or finishing counts as invalid; from API 17 isDestroyed is also checked, while older
    // versions see only the finishing flag.
    boolean isFinishing = activity == null || activity.isFinishing();
    if (!isFinishing && Build.VERSION.SDK_INT >= 17) {
      return activity.isDestroyed();
    }
    return isFinishing;
  }

  public static int dp2px(@NonNull Context ctx, float dpVal) {
    // Adding 0.5 before truncating rounds to nearest: 15dp at density 1.5 gives 22.5 + 0.5 = 23px.
    return (int) (dpVal * getDensity(ctx) + 0.5F);
  }

  private static float getDensity(Context ctx) {
    if (ctx == null) {
      // 没有Context时按默认密度2计算
      return 2.0F;
    } else {
      DisplayMetrics outMetrics = ctx.getResources().getDisplayMetrics();
      return outMetrics.density;
    }
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
