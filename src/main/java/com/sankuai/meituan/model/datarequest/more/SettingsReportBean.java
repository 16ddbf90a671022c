/*
 * Carries a set of reminder and notification settings: an order-remind flag, a remind time held as
 * text, an event-notification flag, a uuid string, and whether the user set these values.
 */
package com.sankuai.meituan.model.datarequest.more;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class SettingsReportBean {

    private boolean newOrderRemind;
    private String remindTime;
    private String uuid;
    private boolean eventNotification;

    /**
     * The field is named isUserSet, but its accessors are isUserSet and setUserSet, following the
     * boolean is-prefix convention.
     */
    private boolean isUserSet;

    
    /**
     * This getter uses a get prefix, while the other booleans in this class use is.
     */
    public boolean getNewOrderRemind() {
        return newOrderRemind;
    }

    
    public void setNewOrderRemind(boolean newOrderRemind) {
        this.newOrderRemind = newOrderRemind;
    }

    
    public String getRemindTime() {
        return remindTime;
    }

    
    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    
    public boolean isEventNotification() {
        return eventNotification;
    }

    
    public void setEventNotification(boolean eventNotification) {
        this.eventNotification = eventNotification;
    }

    
    public boolean isUserSet() {
        return isUserSet;
    }

    
    public void setUserSet(boolean isUserSet) {
        this.isUserSet = isUserSet;
    }
}
