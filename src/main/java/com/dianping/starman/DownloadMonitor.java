/*
 * Singleton that writes download diagnostics to the library log, and through logMessage also to
 * the Android log in debug mode. Only logMessage writes anything when debug mode is off; the three
 * report methods build their text only when it is on.
 */
package com.dianping.starman;

import android.util.Log;

import com.dianping.starman.action.DownloadMonitorAction;

/**
 *<p>Title:DownloadMonitor</p>
 *<p>Description: the monitor report what happened</p>
 *
 */
public class DownloadMonitor implements DownloadMonitorAction{
	
	private static volatile DownloadMonitor instance;
	private static final String TAG = "starman_monitor";
	
	private DownloadMonitor(){}
	
	/**
	 * Double-checked locking on the volatile field yields one shared instance.
	 */
	public static DownloadMonitor getInstance(){
		if(instance == null){
			
			synchronized (DownloadMonitor.class) {
				
				if(instance == null){
					instance = new DownloadMonitor();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Always forwarded to the library log; the Android log copy appears only when StarmanConfig
	 * debug mode is on.
	 */
	public void logMessage(String msg){
		if(StarmanConfig.isDebugEnabled()){
			
			Log.d(TAG, msg);
		}
		
		com.dianping.starman.util.Log.log(msg);
	}
	
	
	@Override
	public void reportSuccess(String dispatcherStatus, int readyCellsSize, int syncCellsSize, int runningCellsSize,
			int activeThreadSize, int pictureFlag) {
		if(StarmanConfig.isDebugEnabled()){
			
			com.dianping.starman.util.Log.log("dispatcherStatus "+dispatcherStatus+"> readyQueue : "+readyCellsSize + " syncQueue : "+syncCellsSize + " runningQueue : " 
			+ runningCellsSize + " activityThread : "+activeThreadSize + " threadFlag : "+pictureFlag );
			
		}
		
	}


	@Override
	public void reportError(String url, int responseCode,int interval,long contentLength,Throwable e) {
		if(StarmanConfig.isDebugEnabled()){
			
			StringBuilder sb = new StringBuilder("taskResult success > ");
			sb.append("url : ").append(url)
			.append(" | ").append("code : ").append(responseCode).append(" | ")
			.append("interval : ").append(interval).append(" | ").append("contentLength : ")
			.append(contentLength);
			if(e != null){
				sb.append(" | \n").append(e.getMessage());
			}
			com.dianping.starman.util.Log.log(sb.toString());
			if(e != null){
				e.printStackTrace();
			}
		}
	}


	@Override
	public void reportFailure(String url, int responseCode,int interval,long contentLength,Throwable e) {
		if(StarmanConfig.isDebugEnabled()){
			
			StringBuilder sb = new StringBuilder("taskResult fail > ");
			sb.append("url : ").append(url).append(" | ").append("code : ")
			.append(responseCode).append(" | ").append("interval : ").append(interval)
			.append(" | ").append("contentLength : ").append(contentLength);
			if(e != null){
				sb.append(" | \n").append(e.getMessage());
			}
			com.dianping.starman.util.Log.log(sb.toString());
			if(e != null){
				e.printStackTrace();
			}
		}
	}

}
