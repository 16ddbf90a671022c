package com.sankuai.meituan.pai.launcer.boot;

/**
 * When a startup task runs: right after the user agreed (the basic services), after that (the
 * business services), or later, once the home page is up.
 */
public enum LaunchTiming {
    APPLICATION_CREATE_AFTER_AGREEMENT_BASIC,
    APPLICATION_CREATE_AFTER_AGREEMENT_BIZ,
    DELAY_LOAD
}
