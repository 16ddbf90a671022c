/*
 * @JsonBean data holder for an update check: current version number, updated flag, change log,
 * download address, version name and an integer forceupdate value, each with a plain getter and
 * setter.
 */
package com.sankuai.meituan.pai.update;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class VersionInfo {

	private int currentVersion;
	private boolean isUpdated;
	private String changeLog = "";
	private String appurl;//更新地址
	private String versionname = "";//版本名
	/**
	 * Stored as an int; nothing here assigns meaning to its values.
	 */
	private int forceupdate;

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String url) {
		this.appurl = url;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public int getForceupdate() {
		return forceupdate;
	}

	public void setForceupdate(int forceupdate) {
		this.forceupdate = forceupdate;
	}
}
