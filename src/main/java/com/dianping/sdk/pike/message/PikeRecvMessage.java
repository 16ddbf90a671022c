/*
 * A received message that adds the sender user id, a timestamp and a raw byte body to the shared
 * biz and message ids, each through a plain getter and setter pair.
 */
package com.dianping.sdk.pike.message;

public class PikeRecvMessage extends PikeMessage {
    private String userId;
    private long timestamp;
    private byte[] body;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
