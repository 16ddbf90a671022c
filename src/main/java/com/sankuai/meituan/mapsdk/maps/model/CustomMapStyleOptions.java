package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A custom map style: the path of its style file and its name.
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
