package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;

/**
 * Takes the server's request for a verification (code 101190, its data holding the requestCode
 * of the verification to run) and hands the request code to the callbacks; other errors pass on.
 */
public class YodaRequestCodeHandler extends ApiExceptionHandler {
    public static final int CODE_NEED_VERIFY = 101190;

    private final RequestCodeCallbacks callbacks;

    public YodaRequestCodeHandler(FragmentActivity activity, RequestCodeCallbacks callbacks) {
        super(activity, null);
        this.callbacks = callbacks;
    }

    @Override
    public Throwable handle(Throwable throwable) {
        return super.handle(throwable);
    }

    @Override
    public ApiException handleException(ApiException result) {
        if (result.code != CODE_NEED_VERIFY || TextUtils.isEmpty(result.data)) {
            return result;
        }
        String requestCode = null;
        try {
            JsonObject data = new JsonParser().parse(result.data).getAsJsonObject();
            JsonElement code = data.get("requestCode");
            requestCode = code == null || code.isJsonNull() ? null : code.getAsString();
        } catch (RuntimeException e) {
            return result;
        }
        onRequestCode(requestCode, result.data);
        return null;
    }

    /** Hands the request code on; data is the whole verification request it came in. */
    protected void onRequestCode(String requestCode, String data) {
        if (callbacks != null) {
            callbacks.onRequestCode(requestCode);
        }
    }

    public interface RequestCodeCallbacks {
        void onRequestCode(String requestCode);
    }
}
