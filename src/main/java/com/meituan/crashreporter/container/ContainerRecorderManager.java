/*
 * Keeps one ContainerRecorder per identity string and shares it through a process-wide instance.
 * Crash callbacks read the whole set through getRecorders.
 */
package com.meituan.crashreporter.container;

import java.util.Collection;
import java.util.HashMap;

public final class ContainerRecorderManager {
    private HashMap<String, ContainerRecorder> recorders;

    private static final ContainerRecorderManager instance = new ContainerRecorderManager();

    public ContainerRecorderManager() {
        recorders = new HashMap<String, ContainerRecorder>(8);
    }

    // 线程安全
    public synchronized ContainerRecorder getRecorder(String identity) {
        // Get-or-create: a first request for an identity builds and stores a recorder, and later
        // calls return that same object.
        ContainerRecorder recorder = recorders.get(identity);
        if (recorder == null) {
            recorder = new ContainerRecorder(identity);
            recorders.put(identity, recorder);
        }
        return recorder;
    }

    // 线程安全
    synchronized Collection<ContainerRecorder> getRecorders() {
        // Returns the HashMap's live values view, not a copy, so recorders added later appear in
        // it.
        return recorders.values();
    }

    public static ContainerRecorderManager getInstance() {
        return instance;
    }
}
