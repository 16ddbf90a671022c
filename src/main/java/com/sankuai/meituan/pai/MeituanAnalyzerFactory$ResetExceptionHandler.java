package com.sankuai.meituan.pai;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.analyse.ExceptionHandlerWrapper;
import com.sankuai.meituan.model.PreferencesHelper;

import java.io.File;

/**
 * Counts crashes in the "status" preferences; from the second crash on, it deletes the app's data
 * files before passing the crash on.
 */
class MeituanAnalyzerFactory$ResetExceptionHandler extends ExceptionHandlerWrapper {

	private static final String PREF_EXCEPTION_COUNT = "count";
	private static final int MAX_CRASH_TIMES = 2;

	public static void registerExceptionHandler(Context context) {
		// Holds the application context so the handler keeps no Activity alive.
		Context applicationContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Skips wrapping when the default handler is already a wrapper, so handlers are not
		// stacked on each start.
		if (!(defaultHandler instanceof ExceptionHandlerWrapper)) {
			Thread.setDefaultUncaughtExceptionHandler(new MeituanAnalyzerFactory$ResetExceptionHandler(applicationContext, defaultHandler));
		}
	}

	public static void unregisterExceptionHandler() {
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The old handler is restored only when ours is still the default; a handler installed on
		// top of it is left alone.
		if (defaultHandler instanceof MeituanAnalyzerFactory$ResetExceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(((MeituanAnalyzerFactory$ResetExceptionHandler) defaultHandler).getWrappedExceptionHandler());
		}
	}

	private final Context context;
	private final SharedPreferences statusPreferences;

	MeituanAnalyzerFactory$ResetExceptionHandler(Context context, Thread.UncaughtExceptionHandler wrappedExceptionHandler) {
		super(wrappedExceptionHandler);
		this.context = context;
		statusPreferences = context.getSharedPreferences("status", 0);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Example: the first crash stores count 1 and passes the crash on; the second gets
		// currentTimes 2, which is not below MAX_CRASH_TIMES, so the wipe runs.
		int currentTimes = statusPreferences.getInt(PREF_EXCEPTION_COUNT, 0) + 1;
		if (currentTimes < MAX_CRASH_TIMES) {
			PreferencesHelper.apply(statusPreferences.edit().putInt(PREF_EXCEPTION_COUNT, currentTimes));
			super.uncaughtException(thread, ex);
		} else {
			// Repeated crash: wipe the app's data files before passing the crash on.
			MeituanAnalyzerFactory.deleteRecursively(new File(context.getApplicationInfo().dataDir));
			// The crash is passed on only if a handler was wrapped.
			if (getWrappedExceptionHandler() != null) {
				getWrappedExceptionHandler().uncaughtException(thread, ex);
			}
		}
	}

}
