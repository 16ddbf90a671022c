package com.dianping.apimodel;

import com.dianping.apache.http.a;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

/**
 * Wraps data that is already available. Only result() and error() carry values; every other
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
    public Object result() {
        return data;
    }

    @Override
    public Object error() {
        return extra;
    }

    @Override
    public SimpleMsg message() {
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
    public long time() {
        return 0;
    }

    @Override
    public byte[] rawData() {
        return new byte[0];
    }

    @Override
    public int statusCode() {
        return 0;
    }

    @Override
    public List<a> headers() {
        return null;
    }
}
