package com.sankuai.meituan.pai.launcer.boot;

/**
 * The host whose start a task belongs to: the app's own sources.
 */
public enum LaunchHost {
    PAI_SOURCE
}
