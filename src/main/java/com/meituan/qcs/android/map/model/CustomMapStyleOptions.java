/*
 * An immutable pair of style path and style name, handed to QcsMap.setMapViewStyle with its
 * enabled flag; neither value is checked for null.
 */
package com.meituan.qcs.android.map.model;

/**
 * 自定义地图样式：样式文件路径与样式名
 */
public class CustomMapStyleOptions {
    private final String stylePath;
    private final String styleName;

    public CustomMapStyleOptions(String stylePath, String styleName) {
        this.stylePath = stylePath;
        this.styleName = styleName;
    }

    public String getStylePath() {
        return stylePath;
    }

    public String getStyleName() {
        return styleName;
    }
}
