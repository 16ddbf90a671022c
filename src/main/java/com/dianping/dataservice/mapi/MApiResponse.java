package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpResponse;
import com.dianping.model.SimpleMsg;

/**
 * An API response: the decoded body as data (a DPObject, an array of them or a String), the
 * received bytes, and whether it came from the cache and when.
 */
public interface MApiResponse extends HttpResponse {

    byte[] getRawBytes();

    boolean isSuccess();

    boolean isCache();

    long getTimestamp();

    /** The server's message of a failed request, or null. */
    SimpleMsg getMsg();
}
