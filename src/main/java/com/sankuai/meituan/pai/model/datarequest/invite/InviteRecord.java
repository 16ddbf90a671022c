/*
 * JSON-mapped list of invited users, each one an InviteInfoObj, together with a success flag that
 * defaults to false and a failure reason.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class InviteRecord {

	/**
	 * Null until set, so callers must check it before iterating, even when the result flag is
	 * true.
	 */
	private List<InviteInfoObj> inviteObjs = null;
	private Boolean isResult = false;
	private String faultReason;
	

	public List<InviteInfoObj> getInviteObjs() {
		return inviteObjs;
	}

	public void setInviteObjs(List<InviteInfoObj> inviteObjs) {
		this.inviteObjs = inviteObjs;
	}

	public Boolean getResult() {
		return isResult;
	}

	public void setResult(Boolean isResult) {
		this.isResult = isResult;
	}

	public String getFaultReason() {
		return faultReason;
	}

	public void setFaultReason(String faultReason) {
		this.faultReason = faultReason;
	}

	/**
	 * Static nested, JSON-mapped entry for one invited user. It holds the name, the user id, the
	 * registration time and the income, all as ints except the name.
	 */
	@JsonBean
	public static class InviteInfoObj {

		private String userName;
		private int userId;
		private int regTime;
		private int income;
		
		public String getUserName() {
			return userName;
		}

		public int getUserId() {
			return userId;
		}

		public int getRegTime() {
			return regTime;
		}

		public int getIncome() {
			return income;
		}
		
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public void setUserId(int userId) {
			this.userId = userId;
		}
		public void setRegTime(int regTime) {
			this.regTime = regTime;
		}
		public void setIncome(int income) {
			this.income = income;
		}
		
	}

}
