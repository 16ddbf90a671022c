/*
 * Declares a single argument-free execute() callback for implementing loaders.
 */
package com.sankuai.meituan.pai.launcer.boot;

import com.meituan.banma.base.common.NoProguard;

public interface ILazyLauncherLoader extends NoProguard {

    void execute();

}
