/*
 * Keeps one shared, lazily created list of callbacks that wait for a storage permission result.
 * Callers register through addListener. A later notifyPermissionRequestSuccess passes the result
 * to every listener registered so far and empties the list, so each registration fires at most
 * once.
 */
package com.sankuai.meituan.pai.permissionhelper;

import java.util.LinkedList;
import java.util.List;

public class StoragePermissionManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile StoragePermissionManager mInstance;

    private boolean mhasStoragePermission = false;
    private List<PermissionHelper.OnPermissionGrantedListener> listeners = new LinkedList<>();

    private StoragePermissionManager() {
        // The permission state is read only once, when the singleton is first built.
        mhasStoragePermission = PermissionHelper.checkStoragePermission();
    }

    public static StoragePermissionManager getInstance() {

        if (mInstance == null) {
            synchronized (StoragePermissionManager.class) {
                if (mInstance == null) {
                    mInstance = new StoragePermissionManager();
                }
            }
        }
        return mInstance;
    }

    public void addListener(PermissionHelper.OnPermissionGrantedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners run in the order added and are removed once notified.
     */
    public void notifyPermissionRequestSuccess(boolean isGranted) {
        // The copy is iterated rather than the live list, so a listener that registers again
        // during its callback waits for the next notification and does not disturb this loop.
        List<PermissionHelper.OnPermissionGrantedListener> pending = new LinkedList<>(listeners);
        listeners.clear();
        for (PermissionHelper.OnPermissionGrantedListener listener : pending) {
            listener.onPermissionGranted(isGranted);
        }
    }
}
