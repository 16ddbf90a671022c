/*
 * Runs MMPInitializer.instance.init() when this loader's execute is called. MMPTask registers this
 * class with LazyLauncher.
 */
package com.sankuai.meituan.pai.launcer;

import com.sankuai.meituan.pai.launcer.boot.ILazyLauncherLoader;
import com.sankuai.meituan.pai.mmp.MMPInitializer;

public class MMPLazyLoader implements ILazyLauncherLoader {
    @Override
    public void execute() {
        MMPInitializer.instance.init();
    }
}
