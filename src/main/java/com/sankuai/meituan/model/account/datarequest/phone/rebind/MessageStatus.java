/*
 * Mutable holder for the outcome of a text message send: a success flag, whether a confirmation
 * step is needed, a message string and a send code. Every field has a setter, so a constructed
 * instance can still be changed later.
 */
package com.sankuai.meituan.model.account.datarequest.phone.rebind;

import com.sankuai.meituan.model.JsonBean;

/**
 * 短信状态
 */
@JsonBean
public class MessageStatus {

    private boolean success;
    private boolean needconfirm;
    private String msg;
    private int sendCode;

    /**
     * The two-argument form always sets needconfirm to false, and sendCode stays at its default of
     * 0.
     */
    public MessageStatus(boolean success, String msg) {
        this.success = success;
        needconfirm = false;
        this.msg = msg;
    }

    public MessageStatus(boolean success, boolean needconfirm, String msg) {
        this.success = success;
        this.needconfirm = needconfirm;
        this.msg = msg;
    }

    public MessageStatus(boolean success, boolean needconfirm, String msg, int sendCode) {
        // Delegates first so the three shared fields are set before sendCode.
        this(success, needconfirm, msg);
        this.sendCode = sendCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNeedconfirm() {
        return needconfirm;
    }

    public void setNeedconfirm(boolean needconfirm) {
        this.needconfirm = needconfirm;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSendCode() {
        return sendCode;
    }

    public void setSendCode(int sendCode) {
        this.sendCode = sendCode;
    }
}
