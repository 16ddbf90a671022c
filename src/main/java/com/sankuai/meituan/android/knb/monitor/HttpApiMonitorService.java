/*
 * Keeps one process-wide monitor service, built lazily by getInstance with double-checked locking
 * on the class, and dropped by reset so the next call builds a new one. The sample rate takes
 * effect only when an instance is created; later calls return the existing instance and ignore the
 * rate they pass.
 */
package com.sankuai.meituan.android.knb.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.sankuai.meituan.android.knb.KNBWebManager;

public final class HttpApiMonitorService extends BaseMonitorService {
  public static final int ERROR_CODE_START = -600;
  //max 699
  public static final int ERROR_CODE_END = ERROR_CODE_START - 99;

  private static volatile HttpApiMonitorService instance;
  /**
   * Used by the deprecated overload; setSampleRate affects only instances created afterwards.
   */
  private static int sampleRate = 10;

  private HttpApiMonitorService(Context context, int sampleRate) {
    super(context, sampleRate);
  }

  @Deprecated
  public static HttpApiMonitorService getInstance(Context context) {
    return getInstance(context, sampleRate);
  }

  public static HttpApiMonitorService getInstance(Context context, int sampleRate) {
    HttpApiMonitorService result = instance;
    if (result == null) {
      synchronized (HttpApiMonitorService.class) {
        result = instance;
        if (result == null) {
          result = new HttpApiMonitorService(context, sampleRate);
          instance = result;
        }
      }
    }
    return result;
  }

  public static synchronized void reset() {
    instance = null;
  }

  public static void setSampleRate(int sampleRate) {
    HttpApiMonitorService.sampleRate = sampleRate;
  }

  @Override
  protected String getUnionid() {
    // Falls back to an empty string when no environment is set.
    return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getUnionid() : "";
  }

  private int getSchemeFlag(String scheme) {
    if ("http".equalsIgnoreCase(scheme)) {
      return 0;
    } else if ("https".equalsIgnoreCase(scheme)) {
      return 8;
    } else {
      return 0;
    }
  }

}
