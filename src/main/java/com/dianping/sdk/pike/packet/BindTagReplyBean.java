/*
 * Bind-tag reply with a status, biz id and tags under keys s, b and t.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * 绑定标签回包
 */
public class BindTagReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;
    @SerializedName("b")
    public String bizId;
    @SerializedName("t")
    public Collection<String> tags;

    /**
     * Only status 1 is success; isFailure is not overridden, so it stays false.
     */
    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 12;
    }

}
