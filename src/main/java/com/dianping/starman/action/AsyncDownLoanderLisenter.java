/*
 * Callback interface for download events: a task starting, progress with total and downloaded byte
 * counts, pausing, succeeding and failing.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

public interface AsyncDownLoanderLisenter {
	//开始下载
	void onTaskStart(DownloadTask task);
	//下载进度
	void onTaskProgress(DownloadTask task,long totlelLenght,long downloadLenght);
	//暂停
	void onTaskPause(DownloadTask task);
	//下载成功
	void onTaskSuccess(DownloadTask task);
	//下载失败
	void onTaskError(DownloadTask task);
}
