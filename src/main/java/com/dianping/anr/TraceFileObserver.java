/*
 * Forwards close-after-write events on the watched path to the manager's handler as
 * MSG_ANALYZE_TRACE messages carrying the event path, at most once per ten seconds.
 */
package com.dianping.anr;

import android.os.FileObserver;
import android.os.Handler;

import java.util.Calendar;

/**
 * <p><b>监听ANR消息</b></p> 
 */
public class TraceFileObserver extends FileObserver {
	private Handler handler = null;
	/**
	 * Set at construction, so events in the first ten seconds are also dropped.
	 */
	long lastEventTime = Calendar.getInstance().getTimeInMillis();
	public TraceFileObserver(String path) {
		super(path);
	}
	
	public TraceFileObserver(String path, int mask) {
		super(path, mask);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onEvent(int event, String path) {
    	long now = Calendar.getInstance().getTimeInMillis();
    	if(now - lastEventTime>= 10*1000){// 10s内不多次触发
    		lastEventTime = now;
    		handler.obtainMessage(AnrCatchManager.MSG_ANALYZE_TRACE, path).sendToTarget();
    	}
	}
}
