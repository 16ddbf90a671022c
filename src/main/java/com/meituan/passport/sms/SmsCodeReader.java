package com.meituan.passport.sms;

import android.app.Activity;
import android.os.Handler;

import com.meituan.passport.listener.SmsObserver;

/**
 * Reads the code of the SMS that arrives while a code page is open (through {@link SmsObserver})
 * and hands it to the page's handler as the message {@link SmsObserver#SMS_REQUEST_CODE} with the
 * code as its object. Without the SMS permission it asks the page to request it.
 */
public class SmsCodeReader {

    public interface PermissionCallback {
        void onRequestPermission(int requestCode);
    }

    private final SmsObserver observer;
    /** Kept here: the observer holds its callback weakly. */
    private final SmsObserver.SmsCallback callback;
    private PermissionCallback permissionCallback;

    public SmsCodeReader(Activity activity, Handler handler) {
        observer = new SmsObserver(activity, handler);
        callback = code -> handler.obtainMessage(SmsObserver.SMS_REQUEST_CODE, code).sendToTarget();
        observer.setSmsCallback(callback);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    public void start() {
        observer.startReadingSms(requestCode -> {
            if (permissionCallback != null) {
                permissionCallback.onRequestPermission(requestCode);
            }
        });
    }

    public void stop() {
        observer.unregisterSmsObserver();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        observer.onRequestPermissionsResult(requestCode, grantResults);
    }
}
