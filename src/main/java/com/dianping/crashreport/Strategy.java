package com.dianping.crashreport;

import android.app.Application;

/**
 * reportCrash records a report only when both checks return true.
 */
public interface Strategy {

	boolean isEnabled(int reportType);

	boolean shouldReport(int reportType, boolean isDebug, Application application);

}
