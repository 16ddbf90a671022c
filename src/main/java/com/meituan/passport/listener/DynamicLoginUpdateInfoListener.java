/*
 * Callback contract for login info: a mobile number with a change-mobile flag, optionally a
 * non-null code, or a clear.
 */
package com.meituan.passport.listener;

import android.support.annotation.NonNull;

public interface DynamicLoginUpdateInfoListener {
  void onLoginInfoUpdated(String mobile, Boolean isSupportChangeMobile);

  void onLoginInfoUpdatedWithCode(
      String mobile, @NonNull String code, Boolean isSupportChangeMobile);

  void onLoginInfoCleared();
}
