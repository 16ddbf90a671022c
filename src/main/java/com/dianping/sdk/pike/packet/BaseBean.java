/*
 * Root of the packet beans, each giving a type code and serializing itself to JSON through
 * GsonUtils.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.util.GsonUtils;

/**
 * 基础数据包
 */
public abstract class BaseBean {

    public String toJson() {
        return GsonUtils.toJson(this);
    }

    /**
     * Returns the JSON byte length in the default charset; any exception yields 0.
     */
    public int getSize() {
        try {
            return toJson().getBytes().length;
        } catch (Exception e) {
            return 0;
        }
    }

    public abstract int getType();

}
