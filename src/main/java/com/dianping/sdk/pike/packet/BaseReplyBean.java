package com.dianping.sdk.pike.packet;

/**
 * 基础回包
 */
public abstract class BaseReplyBean extends BaseBean {

    /**
     * 是否成功
     * @return true: 成功
     */
    public boolean isSuccess() {
        // Defaults for beans without a status. Subclasses can make both methods return false.
        return true;
    }

    /**
     * 是否失败
     * @return true: 失败
     */
    public boolean isFailure() {
        return false;
    }

}
