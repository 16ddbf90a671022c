package com.sankuai.meituan.pai;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.meituan.android.common.analyse.mtanalyse.AppLifecycleListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;

class MeituanAnalyzerFactory$ExceptionHandlerLogEventListener implements AppLifecycleListener {

	@Inject
	Context context;

	/**
	 * Installs the crash handler when the app starts and restores the previous one when it quits.
	 */
	@Override
	public void onStart(Event onStartEvent, Activity activity) {
		MeituanAnalyzerFactory$ResetExceptionHandler.registerExceptionHandler(context);
	}

	@Override
	public void onQuit(Event onQuitEvent, Activity activity) {
		MeituanAnalyzerFactory$ResetExceptionHandler.unregisterExceptionHandler();
	}

}
