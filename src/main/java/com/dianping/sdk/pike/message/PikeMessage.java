/*
 * Base for sent and received messages, holding the biz id and message id that subclasses share
 * through plain getters and setters.
 */
package com.dianping.sdk.pike.message;

public abstract class PikeMessage {
    private String bizId;
    /**
     * Private, so a subclass that overrides setMessageId can still write it through
     * super.setMessageId.
     */
    private String messageId;

    /**
     * 获得bizId
     *
     * @return bizId
     */
    public String getBizId() {
        return bizId;
    }

    /**
     * 设置bizId
     *
     * @param bizId
     */
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * 获得messageId
     *
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 设置messageId
     * @param messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
