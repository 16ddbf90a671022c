/*
 * Declares the check that decides whether a module and type may be reported.
 */
package com.sankuai.meituan.skyeye.library.core;

/**
 * 规则解析
 */
interface IRuleParser {

    boolean allow(String module, String type, boolean autoReport);

}
