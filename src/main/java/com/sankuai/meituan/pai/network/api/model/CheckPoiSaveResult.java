/*
 * Holds a claim time and a user task id as long fields; setUserTaskId accepts an int and widens it
 * into the long field.
 */
package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class CheckPoiSaveResult {
    private long claim_time;
    private long user_task_id;

    public long getClaimTime() {
        return claim_time;
    }

    public void setClaimTime(long claimTime) {
        this.claim_time = claimTime;
    }

    public long getUserTaskId() {
        return user_task_id;
    }

    public void setUserTaskId(int taskId) {
        this.user_task_id = taskId;
    }
}
