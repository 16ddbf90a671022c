/*
 * Declares a source that returns the rule configuration as a string.
 */
package com.sankuai.meituan.skyeye.library.core;

/**
 * 定义了规则配置的获取
 */
interface IConfigFetcher {

    String fetchConfig();

}
