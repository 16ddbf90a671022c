package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.PikeCoreConfig;

import java.util.concurrent.atomic.AtomicInteger;

public class PikeSendMessage extends PikeMessage {
    /**
     * One counter shared by all instances, starting at 1. getAndIncrement gives each new message a
     * distinct id even across threads, and it wraps negative after Integer.MAX_VALUE.
     */
    private static AtomicInteger messageIdSequence = new AtomicInteger(1);
    private String routeKey;
    private byte[] payload;

    public PikeSendMessage() {
        // Calls super directly because the override below discards every value.
        super.setMessageId(String.valueOf(messageIdSequence.getAndIncrement()));
    }

    /**
     * set route key
     *
     * @param key the route key
     */
    public void setRouteKey(String key) {
        this.routeKey = key;
    }

    public String getRouteKey() {
        return this.routeKey;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * message id is assigned automatically and can not be set by biz;
     * throws IllegalArgumentException in strict mode, otherwise ignored
     *
     * @param messageId the request message id
     */
    @Override
    public void setMessageId(String messageId) {
        // Outside strict mode the call is silently ignored, and the id from the constructor stays.
        if (PikeCoreConfig.isStrictMode()) {
            throw new IllegalArgumentException("message id not support to set by biz.");
        }
    }
}
