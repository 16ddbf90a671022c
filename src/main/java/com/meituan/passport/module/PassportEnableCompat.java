/*
 * Broadcasts an enabled flag to controllers registered through IEnableAction. Controllers are held
 * by weak references, so registering one does not keep it alive. notifyEnabledChanged calls each
 * live controller in registration order and drops any references that were cleared.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通知需要被动态更新enable属性的对象
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PassportEnableCompat implements IEnableAction {

  /**
   * Created lazily on the first registration, so notifying before any registration does nothing.
   */
  private List<WeakReference<IPassportEnableControler>> controlers;

  public static PassportEnableCompat newInstance() {
    return new PassportEnableCompat();
  }

  private PassportEnableCompat() {
  }

  @Override
  public void registerControler(IPassportEnableControler controler) {
    if (controlers == null) {
      controlers = new ArrayList<>();
    }
    // Duplicates are not checked, so a controller registered twice is notified twice.
    controlers.add(new WeakReference<>(controler));
  }

  public void notifyEnabledChanged(boolean enabled) {
    if (controlers != null) {
      Iterator<WeakReference<IPassportEnableControler>> iterator = controlers.iterator();
      while (iterator.hasNext()) {
        WeakReference<IPassportEnableControler> weakref = iterator.next();
        IPassportEnableControler controler = weakref.get();
        if (controler != null) {
          controler.onEnableChanged(enabled);
        } else {
          // Pruning happens through the iterator, which is what makes removal safe during the
          // traversal.
          iterator.remove();
        }
      }
    }
  }
}
