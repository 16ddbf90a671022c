/*
 * Supplies the VM size info as the single extra for a crash report. onCrash does nothing, and the
 * returned map holds one entry under CrashKey.VM_SIZE_INFO.
 */
package com.meituan.crashreporter.container;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.crash.CrashKey;
import com.meituan.snare.CrashCallback;

import java.util.HashMap;
import java.util.Map;

public class ContainerVmSizeCallback extends CrashCallback {
  private static ContainerVmSizeCallback instance = new ContainerVmSizeCallback();

  public static ContainerVmSizeCallback getInstance() {
    return instance;
  }

  @Override
  public void onCrash(String triggerThreadName, boolean isJavaCrash, boolean isMainThreadCrash) {

  }

  @Override
  public Map<String, String> getExtras(String triggerThreadName, boolean isJavaCrash) {
    // The immediate logging call runs before the info is read. Keep this order if the value should
    // include the reading taken at crash time.
    UserActionsProvider.getInstance().logVmSizeImediately();
    String vmSizeInfo = UserActionsProvider.getInstance().getVmSizeInfo();

    Map<String, String> extrasInfo = new HashMap<>();
    extrasInfo.put(CrashKey.VM_SIZE_INFO, vmSizeInfo);
    return extrasInfo;
  }
}
