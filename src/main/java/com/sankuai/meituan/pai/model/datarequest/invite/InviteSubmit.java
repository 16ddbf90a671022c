/*
 * JSON-mapped result of submitting an invite: a success flag, the inviter's name and a failure
 * reason.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class InviteSubmit {

	private Boolean result = false;
	private String inviterName = null;
	private String faultReason = null;
	
	
	/**
	 * The getter is named getInviteName while the setter is setInviterName; both read or write the
	 * inviterName field.
	 */
	public String getInviteName() {
		return inviterName;
	}

	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}

	public String getFaultReason() {
		return faultReason;
	}

	public void setFaultReason(String faultReason) {
		this.faultReason = faultReason;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	
}
