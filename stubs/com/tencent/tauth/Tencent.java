// Stand-in for the QQ open SDK's Tencent entry point. The QQ app is not on this device, so every
// share ends at once with an error telling so.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", appId));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", appId));
    }

    /**
     * Hands a finished screen's result to the listener when it is QQ's. This stand-in opens no QQ
     * screen, so no result is QQ's: it answers false and calls nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data,
                                               IUiListener listener) {
        return false;
    }
}
