/*
 * A runnable unit that accepts tasks and plain runnables, optionally delayed, and can be paused,
 * resumed and queried for running state.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

public interface DownloadCellAction extends Runnable {
	void submit(Runnable runnable);
	void submitDelayed(Runnable runnable,long delay);
	void pause();
	void resume();
	boolean isRunning();
	boolean addTask(DownloadTask task);
	void removeTask(DownloadTask task);
}
