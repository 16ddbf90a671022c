package com.dianping.dataservice;

/**
 * implementation of the {@link Request} interface. A simple request
 * including only a key string.
 */
public abstract class BasicRequest implements Request {
    private String key;

    /**
     * default constructor.
     * @param key      key of the request. See {@link #getKey()} for detail
     */
    public BasicRequest(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * The key doubles as the string form, so printing a request shows its key.
     */
    @Override
    public String toString() {
        return key;
    }
}
