/*
 * Callback that receives the new enabled flag from its registrar.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IPassportEnableControler {

  void onEnableChanged(boolean enabled);
}
