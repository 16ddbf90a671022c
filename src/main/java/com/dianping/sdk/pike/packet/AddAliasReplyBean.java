/*
 * Add-alias reply read from JSON keys s, al and b.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class AddAliasReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;
    @SerializedName("al")
    public Collection<String> aliases;
    @SerializedName("b")
    public String bizId;

    /**
     * Any status other than 1 is not success, yet isFailure stays false from the base class, so a
     * failed reply reads as neither.
     */
    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 8;
    }

}
