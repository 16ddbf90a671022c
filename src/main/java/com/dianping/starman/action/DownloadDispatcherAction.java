/*
 * Hands download cells and tasks off to be run, and cancels a task.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadCell;
import com.dianping.starman.DownloadTask;

public interface DownloadDispatcherAction {
	void dispatchCell(DownloadCell cell);
	void dispatchTask(DownloadTask task);
	void cancelTask(DownloadTask task);
}
