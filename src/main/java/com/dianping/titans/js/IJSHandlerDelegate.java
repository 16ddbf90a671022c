package com.dianping.titans.js;

import android.content.Context;
import android.content.Intent;

/**
 * Handed to the app with a bridge call: the app answers the call through it, once.
 */
public interface IJSHandlerDelegate<T> {

    Context getContext();

    void successCallback(T result);

    void failCallback(T result);

    /**
     * For calls that start another screen: the listener gets the activity results of the page.
     */
    void setOnActivityResultListener(OnActivityResultListener listener);

    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
