/*
 * Keeps a bounded list of log models in oldest-first order. Adding and clearing both lock on the
 * list itself.
 */
package com.meituan.mars.android.libmain.megrez;

import java.util.LinkedList;

public class LogStoreCache {
    private LinkedList<MegrezLogManager.MegrezLogModel> models = new LinkedList<>();
    /**
     * With capacity 30, the 31st add polls the head, leaving 30 entries. A capacity of zero or
     * less still keeps one entry, because poll on an empty list returns null and the add still
     * runs.
     */
    private int capacity;

    public LogStoreCache(int maxSize) {
        capacity = maxSize;
    }

    public void clear() {
        synchronized (models) {
            models.clear();
        }
    }

    public void addModel(MegrezLogManager.MegrezLogModel model) {
        synchronized (models) {
            // Drops the oldest entry once the list is at capacity, then appends.
            if (models.size() >= capacity) {
                models.poll();
            }
            models.add(model);
        }
    }

    public LinkedList<MegrezLogManager.MegrezLogModel> getModels() {
        return models;
    }

}
