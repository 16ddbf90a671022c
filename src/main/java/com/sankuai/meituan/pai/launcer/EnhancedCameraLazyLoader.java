/*
 * Builds the same d builder chain as EnhancedCameraTask and passes the result to b.a().a. The only
 * difference is that the context comes from PaiApplication.getAppContext(), because this execute
 * receives no Application.
 */
package com.sankuai.meituan.pai.launcer;

import com.meituan.poi.camera.b;
import com.meituan.poi.camera.anticheat.d;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.launcer.boot.ILazyLauncherLoader;

public class EnhancedCameraLazyLoader implements ILazyLauncherLoader {
    @Override
    public void execute() {
        d config = new d.a().a(124).a("map_poi")
                .a(BaseConfigCommon.isDebug()).b(true).a(PaiApplication.getAppContext()).a();
        b.a().a(config);
    }
}
