/*
 * Holds the resume state of one download: its key, ETag and last-modified values, total and
 * downloaded byte counts, the save path, and a status of idle, downloading or finished. Instances
 * are mutable and pooled. clear wipes every field for reuse. reset instead deletes the partial
 * file, zeroes progress and validators, and drops the cached record, but keeps the key, file name,
 * save path and description. save and removeFromCache go through the breakpoint cache action
 * supplied by DownloadCenter. Several checks compare the file at savePath against downloadedLength
 * or totalLength.
 */
package com.dianping.starman.breakpoint;

import android.text.TextUtils;

import com.dianping.starman.DownloadCenter;
import com.dianping.starman.action.BreakPointCacheAction;

import java.io.File;

public class BreakPointModel {
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISHED = 2;
	private static final long HOUR_MILLIS = 1000 * 60 * 60;
	private static final long DAY_MILLIS = HOUR_MILLIS * 24;
	/**
	 * HOUR_MILLIS is 3,600,000, DAY_MILLIS 86,400,000, and MONTH_MILLIS is thirty days, or
	 * 2,592,000,000. That last value only fits because the arithmetic is done in long.
	 */
	private static final long MONTH_MILLIS = DAY_MILLIS * 30;

	private String key;
	private long totalLength;
	private String etag;
	private long lastModified;
	private long updateTime;
	private long expireTime;
	private String fileName;
	private boolean resumable;
	private String description;
	private String savePath;
	private long downloadedLength;
	private int status;

	/**
	 * isExpired measures every window from this stamp.
	 */
	public void touch() {
		this.updateTime = System.currentTimeMillis();
	}

	/**
	 * Returns the object to the state of a new instance so the pool can hand it out again.
	 */
	public void clear() {
		this.key = null;
		this.totalLength = 0;
		this.etag = null;
		this.lastModified = 0;
		this.updateTime = 0;
		this.expireTime = 0;
		this.fileName = null;
		this.resumable = false;
		this.description = null;
		this.savePath = null;
		this.downloadedLength = 0;
		this.status = 0;
	}

	/**
	 * Adds the byte count of one read chunk to the running total.
	 */
	public void addDownloadedLength(int read) {
		downloadedLength += read;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * savePath is pointed at destPath even when there was no file to rename.
	 */
	public void moveTo(String destPath, String destFileName) {
		File file = new File(savePath);
		if (file.isFile()) {
			File destFile = new File(destPath);
			file.renameTo(destFile);
		}
		savePath = destPath;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	/**
	 * For example, with HOURLY and updateTime T, the model counts as expired once the current time
	 * reaches T + 3,600,000. A null cacheType makes the switch throw NullPointerException.
	 */
	public boolean isExpired(BreakPointCacheType cacheType) {
		long updateTime = BreakPointModel.this.updateTime;
		long currentTime = System.currentTimeMillis();
		// A model that was never stamped is never expired.
		if (0 == updateTime) {
			return false;
		}

		long targetExpireTime = 0;
		switch (cacheType) {
		case NORMAL:
		case SERVICE:
			// An explicit expireTime wins; with none set, the model expires one thirty-day month
			// after updateTime.
			targetExpireTime = (0 == BreakPointModel.this.expireTime) ? updateTime
					+ MONTH_MILLIS : BreakPointModel.this.expireTime;
			break;
		case HOURLY:
			targetExpireTime = updateTime + HOUR_MILLIS;
			break;
		case DAILY:
			targetExpireTime = updateTime + DAY_MILLIS;
			break;
		case MONTH:
			targetExpireTime = updateTime + MONTH_MILLIS;
			break;
		default:
			break;
		}

		return (currentTime >= targetExpireTime);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setDownloadedLength(long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}

	public boolean isValid() {
		return true;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

	public int getStatus() {
		return status;
	}

	public String getKey() {
		return key;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Fills the total from the file's size only while it is still 0; File.length gives 0 for a
	 * missing file, so the next call tries again.
	 */
	public void updateTotalLength(String filePath) {
		if (!TextUtils.isEmpty(filePath) && totalLength == 0) {
			File file = new File(filePath);
			totalLength = file.length();
		}
	}

	/**
	 * Writes this model to the cache action that DownloadCenter provides, under its key.
	 */
	public void save() {
		BreakPointCacheAction action = DownloadCenter.getInstance()
				.getBreakPointManager();
		action.saveModel(this);
	}

	public long getTotalLength() {
		return this.totalLength;
	}

	public String getETag() {
		return this.etag;
	}

	public boolean isResumable() {
		return this.resumable;
	}

	public String getDescription() {
		return this.description;
	}

	public void removeFromCache() {
		// Without a key there is no cache entry to remove, so nothing is done.
		if (!TextUtils.isEmpty(this.key)) {
			BreakPointCacheAction action = DownloadCenter.getInstance()
					.getBreakPointManager();
			action.removeModel(this.key);
		}
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public void setETag(String etag) {
		this.etag = etag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSavePath(String savePathTemp) {
		this.savePath = savePathTemp;
	}

	public boolean isFinished() {
		return (this.status == STATUS_FINISHED);
	}

	public boolean fileExists() {
		if (TextUtils.isEmpty(savePath)) {
			return false;
		}
		File file = new File(savePath);
		return file.isFile();
	}

	/**
	 * True when the file on disk matches the bytes counted so far, whether or not the download has
	 * reached totalLength.
	 */
	public boolean isComplete() {
		if (TextUtils.isEmpty(savePath)) {
			return false;
		}
		File file = new File(savePath);
		return (file.isFile() && file.length() == downloadedLength);
	}

	@Override
	public String toString() {
		return "Download_Status : " + status + " id :" + key
				+ " totalLength : " + totalLength + " savePath : " + savePath;
	}

	/**
	 * Deletes the partial file and clears progress and validators, so the next attempt starts from
	 * byte zero without a stale ETag or cached record.
	 */
	public void reset() {
		setStatus(STATUS_IDLE);
		if (!TextUtils.isEmpty(savePath)) {
			File f = new File(savePath);
			if (f.isFile())
				f.delete();
		}
		etag = null;
		lastModified = 0;
		expireTime = 0;
		updateTime = 0;
		downloadedLength = 0;
		status = 0;
		totalLength = 0;
		removeFromCache();
	}

	public boolean isFullyDownloaded() {
		// A zero totalLength, meaning the size is unknown, never counts as fully downloaded.
		return totalLength > 0 && totalLength == downloadedLength;
	}

	/**
	 * Checks the real file size rather than the counter; with totalLength 0, an empty file at
	 * savePath also returns true.
	 */
	public boolean isDownloaded() {
		if (TextUtils.isEmpty(savePath)) {
			return false;
		}
		File f = new File(savePath);
		return f.isFile() && f.length() == totalLength;
	}
}
