/*
 * Holds styling for the text drawn inside an aggregate bubble. It extends TextStyle with a
 * vertical offset rate, a horizontal padding rate and a range of font sizes tied to a range of
 * marker counts. Setters change this same instance and return it so calls can be chained, and
 * getters expose the stored values to whatever draws the bubble. Only paddingRateX is bounded; the
 * offset and the size-step values are stored exactly as given.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.MapUtils;

/**
 * 聚合气泡内文字配置。
 */

public class AggregateIconCenterTextOptions extends TextStyle {
    /**
     * 聚合中心文字 y 轴偏移率。
     */
    private float centerOffsetRateY = 0.0f;
    /**
     * 聚合中心文字 x 轴两边的间距率
     */
    private float paddingRateX = 0.0f;
    /**
     * 配置字号起始的非同化气泡数量
     */
    private int startMarkerCount = 1;
    /**
     * 配置字号最终的非同化气泡数量
     */
    private int endMarkerCount = 4;
    /**
     * 聚合气泡内文字的起始字号
     */
    private float startTextSize = 24.0f;
    /**
     * 聚合气泡内文字的结束字号
     */
    private float endTextSize = 35.0f;

    /**
     * A default instance keeps the field defaults: marker counts 1 to 4, text sizes 24 to 35, and
     * zero offset and padding rates.
     */
    public AggregateIconCenterTextOptions() {
    }

    /**
     * 自定义字号
     *
     * @param startMarkerCount 配置字号起始的非同化气泡数量
     * @param endMarkerCount   配置字号最终的非同化气泡数量
     * @param startTextSize    聚合气泡内文字的起始字号
     * @param endTextSize      聚合气泡内文字的结束字号
     */
    public AggregateIconCenterTextOptions iconCenterTextSizeStep(int startMarkerCount, int endMarkerCount,
                                                                 float startTextSize, float endTextSize) {
        // No check is made that startMarkerCount is below endMarkerCount or that the sizes grow,
        // so reversed or equal ranges are stored as passed.
        this.startMarkerCount = startMarkerCount;
        this.endMarkerCount = endMarkerCount;
        this.startTextSize = startTextSize;
        this.endTextSize = endTextSize;
        return this;
    }

    /**
     * 设置聚合中心文字 y 轴偏移率。
     *
     * @param offset 偏移率
     * @return {@link AggregateIconCenterTextOptions}
     */
    public AggregateIconCenterTextOptions centerOffsetRateY(float offset) {
        // Unlike paddingRateX, the offset is not bounded, so negative or large values are kept.
        centerOffsetRateY = offset;
        return this;
    }

    /**
     * 聚合中心文字 x 轴两边的间距率
     *
     * @param rate paddingRateX
     */
    public AggregateIconCenterTextOptions paddingRateX(float rate) {
        // The rate goes through MapUtils.clamp with bounds 0.0 and 1.0, and the double result is
        // cast back to float.
        paddingRateX = (float) MapUtils.clamp(rate, 0.0, 1.0);
        return this;
    }

    public float getCenterOffsetRateY() {
        return centerOffsetRateY;
    }

    public float getPaddingRateX() {
        return paddingRateX;
    }

    public int getStartMarkerCount() {
        return startMarkerCount;
    }

    public int getEndMarkerCount() {
        return endMarkerCount;
    }

    public float getStartTextSize() {
        return startTextSize;
    }

    public float getEndTextSize() {
        return endTextSize;
    }
}
