/*
 * Gathers container state for a crash report as extra key-value pairs. It walks every recorder
 * that ContainerRecorderManager holds and adds alive-activity info from UserActionsProvider.
 * onCrash does nothing, so this callback only supplies extras.
 */
package com.meituan.crashreporter.container;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.crash.CrashKey;
import com.meituan.snare.CrashCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ContainerCrashCallback extends CrashCallback {
  /**
   * Built eagerly when the class loads and shared through getInstance; the private constructor
   * blocks other instances.
   */
  private static ContainerCrashCallback instance = new ContainerCrashCallback();

  private ContainerCrashCallback() {

  }

  public static ContainerCrashCallback getInstance() {
    return instance;
  }

  @Override
  public void onCrash(String triggerThreadName, boolean isJavaCrash, boolean isMainThreadCrash) {

  }

  @Override
  public Map<String, String> getExtras(String triggerThreadName, boolean isJavaCrash) {
    JSONArray containerInfo = new JSONArray();
    // Each recorder's toJson becomes one array element. With no recorders, the stored value is
    // "[]".
    for (ContainerRecorder recorder : ContainerRecorderManager.getInstance().getRecorders()) {
      containerInfo.put(recorder.toJson());
    }

    Map<String, String> extrasInfo = new HashMap<>();
    extrasInfo.put(CrashKey.CONTAINER_INFO, containerInfo.toString());
    extrasInfo.put(CrashKey.ALIVE_ACTIVITIS, UserActionsProvider.getInstance().getAliveActivityInfo());
    return extrasInfo;
  }
}
