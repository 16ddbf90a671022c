package com.dianping.dataservice.impl;

import com.dianping.dataservice.Response;

/**
 * A response holding its data and its extra object (an error or message when it failed).
 */
public class BasicResponse implements Response {
    private final Object data;
    private final Object extra;

    public BasicResponse(Object data, Object extra) {
        this.data = data;
        this.extra = extra;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public Object getExtra() {
        return extra;
    }
}
