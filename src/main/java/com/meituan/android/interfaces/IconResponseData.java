/*
 * Plain mutable holder that pairs an icon name with its URL. Both fields stay null until set, and
 * JsViewListener.onIconsReceived takes a list of these.
 */
package com.meituan.android.interfaces;

public class IconResponseData {
    private String iconName;
    private String iconUrl;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
