/*
 * Wraps the list of offline configurations that Gson reads from the JSON key config; the list
 * stays null when that key is absent.
 */
package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OfflineConfigEntity {

    @SerializedName("config")
    @Expose
    List<OfflineConfig> configs;

    public List<OfflineConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<OfflineConfig> configs) {
        this.configs = configs;
    }

}
