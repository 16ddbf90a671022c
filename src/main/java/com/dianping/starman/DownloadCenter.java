/*
 * Holds one process-wide set of download collaborators. It creates the dispatcher and the callback
 * dispatcher itself, and takes the monitor, breakpoint store, connection factory and network
 * helper from their own getInstance calls. The host must call setAppContext before the first
 * getInstance, because the constructor reads that context and throws NullPointerException when it
 * is absent. Other classes then reach each collaborator through the getters on the shared
 * instance.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.dianping.starman.breakpoint.BreakPointManager;
import com.dianping.starman.dispatcher.CallbackDispatcher;
import com.dianping.starman.network.DownloadConnectionFactory;
import com.dianping.starman.util.NetworkUtil;

/**
 *<p>Title:DownloadCenter</p>
 *<p>Description: the entry point to starman</p>
 *
 */
public class DownloadCenter {
	private static volatile DownloadCenter instance;
	public static Context appContext;
	private final DownloadDispatcher dispatcher;//the dispatcher center of adjusting DownloadTask.
	private final BreakPointManager breakPointManager;//the breakpoint resume storage manager
	private final DownloadConnectionFactory connectionFactory;//the connection factory of support response
	private final CallbackDispatcher callbackDispatcher;
	private final NetworkUtil networkUtil;
	private final DownloadMonitor monitor;
	
	/**
	 * Only getInstance calls this, under the class lock, so at most one dispatcher and one
	 * callback dispatcher exist per process.
	 */
	private DownloadCenter(){

		if(appContext == null){
			throw new NullPointerException("context is null");
		}
		
		dispatcher = new DownloadDispatcher();
		callbackDispatcher = new CallbackDispatcher();
		monitor = DownloadMonitor.getInstance();
		breakPointManager = BreakPointManager.getInstance(getAppContext());
		connectionFactory = DownloadConnectionFactory.getInstance();
		networkUtil = NetworkUtil.getInstance(getAppContext());
		Logan.a(getAppContext());
	}
	
	public static Context getAppContext(){
		return appContext;
	}
	
	/**
	 * Stores the application context rather than the one passed in, so an activity handed here is
	 * not held for the life of the process.
	 */
	public static void setAppContext(Context hostAppContext){
		appContext = hostAppContext.getApplicationContext();
	}
	
	public static DownloadCenter getInstance(){
		
		// Double-checked locking: the volatile field makes a fully built instance visible to
		// threads that skip the synchronized block.
		if(instance == null){
			
			synchronized (DownloadCenter.class) {
				
				if(instance == null){
					instance = new DownloadCenter();
				}
			}
		}
		
		return instance;
	}

	public BreakPointManager getBreakPointManager() {
		return breakPointManager;
	}
	
	public DownloadDispatcher getDownloadDispatcher(){
		return dispatcher;
	}

	public DownloadConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public CallbackDispatcher getCallbackDispatcher() {
		return callbackDispatcher;
	}

	public NetworkUtil getNetworkUtil() {
		return networkUtil;
	}

	public DownloadMonitor getDownloadMonitor() {
		return monitor;
	}
}
