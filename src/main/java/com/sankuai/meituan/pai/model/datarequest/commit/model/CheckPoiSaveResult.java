/*
 * JSON-mapped result of saving a POI check, holding a claim time and a user task id behind plain
 * getters and setters.
 */
package com.sankuai.meituan.pai.model.datarequest.commit.model;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class CheckPoiSaveResult {

    private long claim_time;

    private long user_task_id;

    public long getClaimTime() {
        return claim_time;
    }

    public void setClaimTime(long claim_time) {
        this.claim_time = claim_time;
    }

	public long getUserTaskId() {
		return user_task_id;
	}

	public void setUserTaskId(int user_task_id) {
		this.user_task_id = user_task_id;
	}

	
}
