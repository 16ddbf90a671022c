// Stand-in for the privacy SDK's lifecycle owner: the loaders made under one lifecycle; release()
// stops them.
package com.meituan.android.privacy.locate.lifecycle;

import android.support.v4.content.Loader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocateLifecycleOwner {
    private final List<Loader<?>> loaders = new CopyOnWriteArrayList<>();

    public void add(Loader<?> loader) {
        loaders.add(loader);
    }

    public void release() {
        for (Loader<?> loader : loaders) {
            loader.stopLoading();
        }
        loaders.clear();
    }
}
