/*
 * Initialises the map SDK when this loader's execute runs, posting the call through
 * ThreadManager.execute2 so execute returns without waiting. The context and the uuid from
 * BaseConfigCommon are read inside the Runnable, at the moment it runs.
 */
package com.sankuai.meituan.pai.launcer;

import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.ILazyLauncherLoader;

public class MapLazyLoader implements ILazyLauncherLoader {
    @Override
    public void execute() {
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                MapsInitializer.initialize(PaiApplication.getAppContext(),
                        3, 124, BaseConfigCommon.getInstance(PaiApplication.getAppContext()).getUuid(), null);
            }
        });
    }
}
