package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;

/**
 * The carrier login's request for a verification: as {@link YodaRequestCodeHandler} (code 101190,
 * the requestCode in its data), and the data itself goes on with the code; other errors pass on.
 */
public class UmcYodaRequestCodeHandler extends ApiExceptionHandler {
    private final RequestCodeCallbacks callbacks;

    public UmcYodaRequestCodeHandler(FragmentActivity activity, RequestCodeCallbacks callbacks) {
        super(activity, null);
        this.callbacks = callbacks;
    }

    @Override
    public Throwable handle(Throwable throwable) {
        return super.handle(throwable);
    }

    @Override
    protected ApiException handleException(ApiException result) {
        if (result.code != YodaRequestCodeHandler.CODE_NEED_VERIFY || TextUtils.isEmpty(result.data)) {
            return result;
        }
        String requestCode;
        try {
            JsonObject data = new JsonParser().parse(result.data).getAsJsonObject();
            JsonElement code = data.get("requestCode");
            requestCode = code == null || code.isJsonNull() ? null : code.getAsString();
        } catch (RuntimeException e) {
            return result;
        }
        if (callbacks != null) {
            callbacks.onRequestCode(requestCode, result.data);
        }
        return null;
    }

    public interface RequestCodeCallbacks {
        void onRequestCode(String requestCode, String data);
    }
}
