package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One request on a transport.
 */
public interface RawCall {

    RawResponse execute() throws IOException;

    interface Factory {
        RawCall get(Request request);
    }
}
