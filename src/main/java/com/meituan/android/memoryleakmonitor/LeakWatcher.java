/*
 * Detects objects that survive garbage collection. watch stores a random UUID key and ties a weak
 * reference to the shared ReferenceQueue, then a background task forces the configured number of
 * GC rounds. The task drains the queue to drop keys of collected objects and reports a LeakInfo to
 * the listener if the key remains. A key leaves the set only when its reference is taken from that
 * queue.
 */
package com.meituan.android.memoryleakmonitor;

import android.os.SystemClock;

import com.meituan.android.memoryleakmonitor.analyzer.KeyedWeakReference;

import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

class LeakWatcher {

    /**
     * Written from the calling thread in watch and from the executor thread in removeClearedKeys;
     * the copy-on-write set allows both without locking.
     */
    private final Set<String> watchedKeys;
    private final ReferenceQueue<Object> referenceQueue;
    private final static LeakWatcher instance = new LeakWatcher();

    private LeakWatcher() {
        watchedKeys = new CopyOnWriteArraySet<>();
        referenceQueue = new ReferenceQueue<>();
    }

    static LeakWatcher getInstance() {
        return instance;
    }

    void watch(Object watchedObject, OnLeakListener onLeakListener) {
        String key = UUID.randomUUID().toString();
        watchedKeys.add(key);
        KeyedWeakReference weakRef = new KeyedWeakReference(watchedObject, key, watchedObject.getClass().getName(), SystemClock.uptimeMillis(), referenceQueue);
        scheduleCheck(weakRef, onLeakListener);
    }

    private void scheduleCheck(final KeyedWeakReference reference, final OnLeakListener onLeakListener) {
        LocalExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                verifyLeak(reference, onLeakListener);
            }
        });
    }

    private void verifyLeak(KeyedWeakReference reference, OnLeakListener onLeakListener) {
        if (isReferenceGone(reference)) {
            Log.debug("LeakWatcher reference gone");
            return;
        }

        int gcCount = MemoryLeakMonitor.getInstance().getConfig().gcCount;
        // A negative configured count is treated as zero, which skips forced GC and leaves only
        // the pause and the queue drain.
        if (gcCount <= 0) {
            gcCount = 0;
        }
        for (int i = 0; i < gcCount; i++) {
            runGc();
        }
        try {
            // Gives the collector time to enqueue references cleared by the last GC before the
            // queue is drained.
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        removeClearedKeys();

        if (!isReferenceGone(reference)) {
            Log.debug("LeakWatcher reference " + reference.getDescription() + " leak");
            // The empty stack makes LeakInfo.getLog return "" for this report.
            onLeakListener.onLeakFound(new LeakInfo(reference.getKey(), reference.getDescription(), ""));
        } else {
            Log.debug("LeakWatcher reference gone");
        }
    }

    private void runGc() {
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        System.runFinalization();
        Log.debug("LeakWatcher runGc success");
    }

    // keys of references the GC has enqueued are no longer considered watched
    private void removeClearedKeys() {
        KeyedWeakReference reference;
        while ((reference = (KeyedWeakReference) referenceQueue.poll()) != null) {
            watchedKeys.remove(reference.getKey());
        }
    }

    private boolean isReferenceGone(KeyedWeakReference reference) {
        return !watchedKeys.contains(reference.getKey());
    }


    interface OnLeakListener {
        void onLeakFound(LeakInfo leakInfo);
    }

}
