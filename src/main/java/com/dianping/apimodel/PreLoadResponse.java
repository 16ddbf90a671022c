package com.dianping.apimodel;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

/**
 * Wraps data that is already available. Only getData() and getExtra() (and isSuccess, from it) carry values; every other
 * accessor returns a fixed default.
 */
public class PreLoadResponse implements MApiResponse {

    private Object data = null;
    private boolean cached = false;
    private Object extra;

    public PreLoadResponse(Object data, Object extra) {
        this.data = data;
        this.extra = extra;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isCached() {
        return this.cached;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    /** Like the network's responses: a response without an error is a success. */
    @Override
    public boolean isSuccess() {
        return extra == null;
    }

    @Override
    public SimpleMsg getMsg() {
        return null;
    }

    /**
     * Always false, whatever setCached was given. The flag set there is visible only through
     * isCached.
     */
    @Override
    public boolean isCache() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public byte[] getRawBytes() {
        return new byte[0];
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return null;
    }
}
