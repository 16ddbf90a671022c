/*
 * Counts the users of a resource, calling onStart when the count rises from zero to one and onStop
 * when it falls back to zero.
 */
package com.meituan.android.common.locate.megrez.library.utils;

public abstract class UsedCounterUtils {
  private int UseCount = 0;

  public boolean decrease() {
    MegrezLogUtils.d(getName() + "decrease");
    // Decreasing at zero returns false and leaves both the count and the callbacks untouched, so
    // unmatched calls cannot push the count below zero.
    if (UseCount == 0) {
      return false;
    }
    UseCount--;
    if (UseCount == 0) {
      MegrezLogUtils.d(getName() + "onStop");
      onStop();
    }
    return true;
  }

  public abstract String getName();

  public int getUseCount() {
    return UseCount;
  }

  public void increase() {
    MegrezLogUtils.d(getName() + "increase");
    UseCount++;
    if (UseCount == 1) {
      MegrezLogUtils.d(getName() + "onStart");
      onStart();
    }
  }

  public abstract void onStart();

  public abstract void onStop();
}
