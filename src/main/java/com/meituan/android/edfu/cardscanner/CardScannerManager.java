/*
 * Keeps one shared manager holding the current scan config and a list of callbacks. startScan
 * stores the config and the application context, then opens the scanner screen. notifyResult and
 * notifyError call each registered callback in the order it was added.
 */
package com.meituan.android.edfu.cardscanner;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts a scan and hands its result or error to the callbacks registered for it.
 */
public final class CardScannerManager {
    private static final CardScannerManager INSTANCE = new CardScannerManager();

    /**
     * A copy-on-write list lets callbacks be added or removed while a notify loop runs; the loop
     * sees the list as it stood when the loop began.
     */
    private final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile ScanConfig scanConfig;

    private CardScannerManager() {
    }

    public static CardScannerManager getInstance() {
        return INSTANCE;
    }

    public interface ScanCallback {
        void onResult(int result, RecognizeResult recognizeResult);

        void onError(int code, String msg);
    }

    public void addCallback(ScanCallback callback) {
        // A null callback is ignored, and the contains check keeps a callback from being added,
        // and so notified, twice.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ScanCallback callback) {
        callbacks.remove(callback);
    }

    public ScanConfig getScanConfig() {
        return scanConfig;
    }

    /**
     * Opens the scanner screen on the config.
     */
    public void startScan(Activity activity, ScanConfig config) {
        // The config is set before the activity starts, so getScanConfig returns it from then on.
        scanConfig = config;
        // Storing the application context keeps the static field from referring to the activity.
        ScannerContext.context = activity.getApplicationContext();
        activity.startActivity(new Intent(activity, CardScannerActivity.class));
    }

    public void notifyResult(int result, RecognizeResult recognizeResult) {
        // If one callback throws, the callbacks after it are not called.
        for (ScanCallback callback : callbacks) {
            callback.onResult(result, recognizeResult);
        }
    }

    public void notifyError(int code, String msg) {
        for (ScanCallback callback : callbacks) {
            callback.onError(code, msg);
        }
    }
}
