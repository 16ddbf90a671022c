/*
 * When run, this loader initialises the MrnInitializer singleton with PaiApplication's instance,
 * because execute receives no application argument.
 */
package com.sankuai.meituan.pai.launcer;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.launcer.boot.ILazyLauncherLoader;
import com.sankuai.meituan.pai.mrn.MrnInitializer;

public class MrnLazyLoader implements ILazyLauncherLoader {
    @Override
    public void execute() {
        MrnInitializer.getInstance().init(PaiApplication.getInstance());
    }
}
