/*
 * Contract for accepting controllers that are told when an enabled flag changes.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IEnableAction {
  void registerControler(IPassportEnableControler controler);
}
