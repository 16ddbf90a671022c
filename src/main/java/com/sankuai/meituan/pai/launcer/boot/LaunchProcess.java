package com.sankuai.meituan.pai.launcer.boot;

/**
 * The process a startup task runs in: the app's main process, the risk SDK's shadow process, or any.
 */
public enum LaunchProcess {
    MAIN,
    SHADOW,
    ALL
}
