package com.sankuai.meituan.mapsdk.mapcore.config;

/**
 * The envelope of a map server reply: a status, a message and the result.
 */
public class BaseBean<T> {

    private int status;
    private String msg;
    private T result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
