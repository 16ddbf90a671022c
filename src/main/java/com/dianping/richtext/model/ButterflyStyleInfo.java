/*
 * Gson-mapped style block for a rich-text label, covering alignment, border, corner radius, line
 * spacing, padding, a start and end colour with a gradient orientation, and the nested list of
 * ButterflyContentInfo items. Padding comes both as one overall value and as four per-side values.
 * Every field is a wrapper type or a reference, so a key missing from the JSON leaves the field
 * null rather than zero. Each field is parsed from either its short name or its long alternate.
 */
package com.dianping.richtext.model;

import com.dianping.richtext.RichTextModelUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 标签样式
 */
public class ButterflyStyleInfo {


    /**
     * 对齐方式
     */
    @SerializedName(value = "al", alternate = {"alignment"})
    public Integer alignment;


    /**
     * 边框颜色
     */
    @SerializedName(value = "bc", alternate = {"bordercolor"})
    public String borderColor;

    /**
     * 边框宽度
     */
    @SerializedName(value = "bw", alternate = {"borderwidth"})
    public Integer borderWidth;
    /**
     * 圆角大小
     */
    @SerializedName(value = "cr", alternate = {"cornerradius"})
    public Integer cornerRadius;
    /**
     * 行间距
     */
    @SerializedName(value = "ls", alternate = {"linespacing"})
    public Integer lineSpacing;
    /**
     * 内容列表
     */
    @SerializedName(value = "rl", alternate = {"richtextlist"})
    public ButterflyContentInfo[] richTextList;
    /**
     * 垂直方向上的对齐方式
     */
    @SerializedName(value = "va", alternate = {"verticalalignment"})
    public Integer verticalAlignment;
    /**
     * 内距
     */
    @SerializedName(value = "pd", alternate = {"padding"})
    public Double padding;

    /**
     * 左内距
     */
    @SerializedName(value = "pdl", alternate = {"paddingleft"})
    public Double paddingLeft;
    /**
     * 右内距
     */
    @SerializedName(value = "pdr", alternate = {"paddingright"})
    public Double paddingRight;
    /**
     * 上内距
     */
    @SerializedName(value = "pdt", alternate = {"paddingtop"})
    public Double paddingTop;
    /**
     * 下内距
     */
    @SerializedName(value = "pdb", alternate = {"paddingbottom"})
    public Double paddingBottom;
    /**
     * 开始颜色
     */
    @SerializedName(value = "sc", alternate = {"startcolor"})
    public String startColor;
    /**
     * 结束颜色
     */
    @SerializedName(value = "ec", alternate = {"endcolor"})
    public String endColor;
    /**
     * 渐变方向
     */
    @SerializedName(value = "go", alternate = {"gradientorientation"})
    public Integer gradientOrientation;
    /**
     * 圆角区域
     */
    @SerializedName(value = "rc", alternate = {"rectcorner"})
    public Integer rectCorner;


    /**
     * Gson writes only the value name of each SerializedName, never an alternate, so alternates
     * such as "alignment" matter only when parsing.
     */
    public String toJson() {
        return RichTextModelUtils.toJson(this);
    }
}
