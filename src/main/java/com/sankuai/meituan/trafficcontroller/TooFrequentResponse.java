package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.InputStream;
import java.util.List;

/**
 * 请求过于频繁返回
 */
public class TooFrequentResponse implements RawResponse {
    // 网络层虚拟定义为过于频繁错误码
    public static final int CODE = 10;
    public static final String REASON = "Requests are too frequent";

    private final String url;
    private final int statusCode;
    private final String reason;

    public TooFrequentResponse(String url) {
        this.url = url;
        this.statusCode = CODE;
        this.reason = REASON;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public int code() {
        return statusCode;
    }

    @Override
    public String reason() {
        return reason;
    }

    @Override
    public ResponseBody body() {
        // Each call builds a new body whose contentLength is 0 and whose source() is null, so
        // there are no bytes to read.
        return new NoContentResponseBody();
    }

    @Override
    public List<Header> headers() {
        // Returns null, not an empty list, so callers need a null check before iterating.
        return null;
    }

    static final class NoContentResponseBody extends ResponseBody {

        @Override
        public long contentLength() {
            return 0L;
        }

        @Override
        public String contentType() {
            return null;
        }

        @Override
        public InputStream source() {
            return null;
        }
    }
}
