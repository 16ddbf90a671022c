/*
 * Accepts any non-null response as handled, whatever its status code, and treats every transport
 * error as unhandled; it never reads the body.
 */
package com.meituan.android.common.dfingerprint.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class EmptyResponseParser implements IResponseParser {
    private final String TAG = "mtdfp";

    @Override
    public boolean onResponse(Response response) {
        // Only a null response returns false.
        if (response == null) {
            return false;
        }

        int status;
        status = response.code();

        if (status != 200) {
        }
        return true;
    }

    @Override
    public boolean onError(Call call, IOException e) {
        return false;
    }
}
