/*
 * Holds one static ISharkModule for the process, whose call factory SharkRetrofit and SharkTask
 * read; it stays null until setSharkModule runs.
 */
package com.dianping.titans.shark;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class SharkManager {

  private static ISharkModule sharkModule;

  public static ISharkModule getSharkModule(){
    return sharkModule;
  }

  public static void setSharkModule(ISharkModule module) {
    SharkManager.sharkModule = module;
  }

  public interface ISharkModule{
    RawCall.Factory getCallFactory();
  }

}
