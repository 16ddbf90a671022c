package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

/**
 * The carrier login's request for a verification: as {@link YodaRequestCodeHandler} (code 101190,
 * the requestCode in its data), and the data itself goes on with the code; other errors pass on.
 */
public class UmcYodaRequestCodeHandler extends YodaRequestCodeHandler {
    private final RequestCodeCallbacks callbacks;

    public UmcYodaRequestCodeHandler(FragmentActivity activity, RequestCodeCallbacks callbacks) {
        super(activity, null);
        this.callbacks = callbacks;
    }

    @Override
    protected void onRequestCode(String requestCode, String data) {
        if (callbacks != null) {
            callbacks.onRequestCode(requestCode, data);
        }
    }

    public interface RequestCodeCallbacks {
        void onRequestCode(String requestCode, String data);
    }
}
