/*
 * Singleton that runs leak and heap checks on memory events. installWatcher registers it with the
 * hidden BinderInternal GC hook through reflection, and otherwise as application component
 * callbacks. checkMemory posts an ActivityRefWatcher leak check to the main thread, then checks
 * heap usage on the calling thread.
 */
package com.meituan.android.memoryleakmonitor;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

class GcWatcher extends AbsGcWatcher {
  private GcWatcher() {
  }

  private static final GcWatcher instance = new GcWatcher();

  static GcWatcher getInstance() {
    return instance;
  }

  void installWatcher(Context context) {
    try {
      Class binderInternal = Class.forName("com.android.internal.os.BinderInternal");
      Method addGcWatcher = binderInternal.getDeclaredMethod("addGcWatcher", Runnable.class);
      addGcWatcher.setAccessible(true);
      // The receiver is null because addGcWatcher is invoked as a static method.
      addGcWatcher.invoke(null, this);
      Log.d("GcWatcher reflect init success");
    } catch (Throwable exp) {
      // Falls back to component callbacks when the hidden GC hook is unavailable.
      Log.d("GcWatcher reflect init failed ", exp);
      Application app = ((Application) context.getApplicationContext());
      app.registerComponentCallbacks(this);
      Log.d("GcWatcher onLowMemory init success");
    }
  }

  @Override
  void checkMemory() {
    Log.d("GcWatcher onGc");
    LocalExecutor.getInstance().postToMainThread(new Runnable() {
      @Override
      public void run() {
        ActivityRefWatcher.getInstance().checkLeaks();
      }
    });
    JavaHeapMonitor.checkHeapUsage();
  }
}
