package com.sankuai.meituan.pai.launcer.boot;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaders that a DELAY_LOAD task registers; nothing runs them yet.
 */
public final class LazyLauncher {

    private static final List<Class<? extends ILazyLauncherLoader>> LOADERS = new ArrayList<>();

    private LazyLauncher() {
    }

    public static synchronized void register(Class<? extends ILazyLauncherLoader> loader) {
        if (!LOADERS.contains(loader)) {
            LOADERS.add(loader);
        }
    }

    public static void addLoader(Class<? extends ILazyLauncherLoader> loader) {
        register(loader);
    }
}
