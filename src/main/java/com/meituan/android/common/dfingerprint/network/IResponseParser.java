package com.meituan.android.common.dfingerprint.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the answer of a fingerprint report; true when the answer or error was handled.
 */
public interface IResponseParser {
    boolean onResponse(Response response);

    boolean onError(Call call, IOException e);
}
