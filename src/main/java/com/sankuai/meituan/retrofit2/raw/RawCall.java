package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One HTTP exchange of a call factory.
 */
public interface RawCall {

    Request request();

    RawResponse execute() throws IOException;

    void cancel();

    /** Makes the exchange for each request: the transport beneath Retrofit. */
    interface Factory {
        RawCall get(Request request);
    }
}
