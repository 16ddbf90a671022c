/*
 * Adapts Retrofit callbacks into two outcomes: onSuccess for a response with code 200, 204, 205 or
 * 206, and onError for any other code or a transport failure. Both entry points are final, so
 * subclasses implement only the two abstract methods.
 */
package com.meituan.shadowsong.mss;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

public abstract class MssBaseResponse<T> implements Callback<T> {
    private static final int HTTP_OK = 200;
    private static final int HTTP_NO_CONTENT = 204;
    private static final int HTTP_RESET_CONTENT = 205;
    private static final int HTTP_PARTIAL_CONTENT = 206;

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(Throwable error);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.code() != HTTP_OK && response.code() != HTTP_NO_CONTENT && response.code() != HTTP_RESET_CONTENT && response.code() != HTTP_PARTIAL_CONTENT) {
            // The error carries only the status code as its message, e.g. "404".
            onError(new Exception(response.code() + ""));
        } else {
            onSuccess(response);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable error) {
        onError(error);
    }
}
