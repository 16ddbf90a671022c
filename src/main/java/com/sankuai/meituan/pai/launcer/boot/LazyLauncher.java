package com.sankuai.meituan.pai.launcer.boot;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaders that a DELAY_LOAD task registers; PaiLauncher runs them, each once, when the
 * main thread is first idle after the start.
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

    /** Creates and runs each registered loader, then forgets them. */
    static void launch() {
        List<Class<? extends ILazyLauncherLoader>> loaders;
        synchronized (LazyLauncher.class) {
            loaders = new ArrayList<>(LOADERS);
            LOADERS.clear();
        }
        for (Class<? extends ILazyLauncherLoader> loader : loaders) {
            try {
                loader.newInstance().execute();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
