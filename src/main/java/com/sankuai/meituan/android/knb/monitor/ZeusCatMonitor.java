/*
 * Bridges the ZeusGaWrapper helper interface to the shared HttpApiMonitorService, forwarding
 * page-view timings to its pv method and dropping ga events.
 */
package com.sankuai.meituan.android.knb.monitor;

import android.content.Context;

import com.dianping.titans.utils.ZeusGaWrapper;

public final class ZeusCatMonitor implements ZeusGaWrapper.IZeusGaHelper {

  private HttpApiMonitorService httpApiMonitorService;

  public ZeusCatMonitor(Context context) {
    // Passing the application context means a singleton created here is not tied to the caller's
    // context; if one already exists, it is reused with its own sample rate.
    this.httpApiMonitorService = HttpApiMonitorService.getInstance(context.getApplicationContext());
  }

  @Override
  public void reportGa(Context context, String tag, String category, int action, String label) {
    //ignore ga report
  }

  @Override
  public void reportPv(long startTime, String url, int loadTime, int processTime, int netSpeed, int responseTime, int domElementCount, int iframeCount) {
    if (httpApiMonitorService != null) {
      httpApiMonitorService.pv(startTime, url, loadTime, processTime, netSpeed, responseTime, domElementCount, iframeCount);
    }
  }
}
