/*
 * Gson-mapped model of one rich-text content item with a type, a link and a link action; each
 * field is read from its short key or its long alternate name, and toJson delegates to
 * RichTextModelUtils.
 */
package com.dianping.richtext.model;

import com.dianping.richtext.RichTextModelUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 文字块信息
 */
public class ButterflyContentInfo {

    /**
     * 类型
     */
    @SerializedName(value = "tp", alternate = {"type"})
    public Integer type;

    /**
     * 标签链接
     */
    @SerializedName(value = "lk", alternate = {"link"})
    public String link;

    /**
     * 链接动作
     */
    @SerializedName(value = "la", alternate = {"linkaction"})
    public String linkAction;

    public String toJson() {
        return RichTextModelUtils.toJson(this);
    }

}
