package com.sankuai.meituan.pai.mmp;

/**
 * The deferred start of the mini-program engine (MMPLazyLoader): the host's set-up, once.
 */
public final class MMPInitializer {
    public static final MMPInitializer instance = new MMPInitializer();

    private MMPInitializer() {
    }

    public void init() {
        MMPConfig.Initializer.init();
    }
}
