/*
 * Serializable payment summary entry for Gson, which maps the JSON keys "abstract" and "icon_url"
 * onto tips and icon; type keeps its own field name.
 */
package com.sankuai.meituan.model.payinfo;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class PayAbstract implements Serializable{

    private String type;
    /**
     * "abstract" is a Java keyword and cannot be a field name, so the JSON key is mapped onto
     * tips.
     */
    @SerializedName("abstract")
    private String tips;
    @SerializedName("icon_url")
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
