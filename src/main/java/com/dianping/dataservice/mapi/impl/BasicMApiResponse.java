package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.CommonSimpleMsg;
import com.dianping.model.SimpleMsg;

import java.util.List;

/**
 * An API response; a failed one carries the server's SimpleMsg, an exception or one of the
 * messages below as extra.
 */
public class BasicMApiResponse extends BasicHttpResponse implements MApiResponse {
    /** The server answered with a status that is neither 2xx nor 4xx. */
    public static final SimpleMsg ERROR_STATUS = message("error", "the server could not answer");
    /** The body could not be decrypted or decoded. */
    public static final SimpleMsg ERROR_MALFORMED = message("error", "the server's answer could not be read");

    private final byte[] rawBytes;
    private final boolean cache;
    private final long timestamp;

    public BasicMApiResponse(int statusCode, Object data, List<NameValuePair> headers, byte[] rawBytes, Object error) {
        this(statusCode, data, headers, rawBytes, error, false, System.currentTimeMillis());
    }

    public BasicMApiResponse(int statusCode, Object data, List<NameValuePair> headers, byte[] rawBytes, Object error,
                             boolean cache, long timestamp) {
        super(statusCode, data, headers, error);
        this.rawBytes = rawBytes;
        this.cache = cache;
        this.timestamp = timestamp;
    }

    static SimpleMsg message(String title, String content) {
        CommonSimpleMsg msg = new CommonSimpleMsg();
        msg.title = title;
        msg.content = content;
        return msg;
    }

    /** A failure's message: the status code, and the error (a text or an exception) as its content. */
    public static SimpleMsg message(int statusCode, Object error) {
        SimpleMsg msg = message("error", error instanceof Throwable ? String.valueOf(((Throwable) error).getMessage())
                : String.valueOf(error));
        msg.statusCode = statusCode;
        return msg;
    }

    @Override
    public byte[] getRawBytes() {
        return rawBytes;
    }

    @Override
    public boolean isSuccess() {
        return getExtra() == null;
    }

    @Override
    public boolean isCache() {
        return cache;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public SimpleMsg getMsg() {
        return getExtra() instanceof SimpleMsg ? (SimpleMsg) getExtra() : null;
    }
}
