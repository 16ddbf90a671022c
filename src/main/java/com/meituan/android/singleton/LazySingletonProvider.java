/*
 * Base class that builds its value with create on the first get and returns that same value
 * afterwards.
 */
package com.meituan.android.singleton;

public abstract class LazySingletonProvider<T> {
  private volatile T value;

  protected abstract T create();

  public T get() {
    // The volatile field and the second null check inside the lock make concurrent first calls run
    // create only once. If create returns null, the next get calls it again.
    if (value == null) {
      synchronized (this) {
        if (value == null) {
          value = create();
        }
      }
    }
    return value;
  }
}
