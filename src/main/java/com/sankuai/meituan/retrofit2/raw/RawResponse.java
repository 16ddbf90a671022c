package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.ResponseBody;

/**
 * A response as the transport gives it.
 */
public interface RawResponse {

    String url();

    int code();

    String reason();

    ResponseBody body();
}
