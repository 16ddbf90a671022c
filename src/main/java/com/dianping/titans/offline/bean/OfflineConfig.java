/*
 * Holds one offline-resource configuration as mapped by Gson: scope and group, a refresh interval,
 * an on/off switch, a forced-update flag, an expiry period and the last update time. Fields
 * missing from the JSON keep the defaults declared here. All durations and times are milliseconds.
 */
package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfflineConfig {

    @SerializedName("scope")
    @Expose
    private String scope;

    @SerializedName("group")
    @Expose
    private String group;

    @SerializedName("interval")
    @Expose
    private long interval = 6 * 3600 * 1000l; // default 6h

    @SerializedName("switcher")
    @Expose
    private boolean switcher = true;

    /**
     * Without SerializedName Gson uses the field name updateTime. 0 means never refreshed, which
     * the config manager's isExpired treats as expired.
     */
    @Expose
    private long updateTime = 0;

    @SerializedName("forceUpdate")
    @Expose
    private boolean forceUpdate = false;

    @SerializedName("expireTime")
    @Expose
    private long expireTime = 15*24*3600*1000l; //default 15 day

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    /**
     * Takes a boxed Boolean and unboxes it, so passing null throws NullPointerException. The
     * boolean overload below and both getters use the same field.
     */
    public void setForceUpdate(Boolean force) {
        this.forceUpdate = force;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
