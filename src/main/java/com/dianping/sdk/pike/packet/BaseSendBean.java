/*
 * Base for outgoing packets, giving no-op send and result hooks plus an empty command name that
 * subclasses override.
 */
package com.dianping.sdk.pike.packet;

/**
 * 基础发包
 */
public abstract class BaseSendBean extends BaseBean {

    /**
     * Log tag shared by the subclass hooks.
     */
    protected static final String TAG = "SendAction";

    /**
     * 数据包发送出去时的回调
     */
    public void onSent() {
    }

    /**
     * SendAction发送数据包，并且收到了回包，成功时的回调
     *
     */
    public void onSuccess() {
    }

    /**
     * SendAction发送数据包，并且收到了回包，失败时的回调
     *
     */
    public void onFailure(int errCode) {
    }

    /**
     * 命令名称
     *
     */
    public String getCommandName() {
        return "";
    }

}
