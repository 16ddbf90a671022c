package com.sankuai.meituan.pai;

import android.content.Context;

import com.google.inject.Inject;
import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.analyse.mtanalyse.AnalyzerFactory;
import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.meituan.android.common.analyse.mtanalyse.plugin.ReportStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Builds one Analyzer per call, wired with the injected interceptors, the listeners and a single
 * report strategy.
 */
public class MeituanAnalyzerFactory implements AnalyzerFactory {

	@Inject
	MeituanAnalyzerFactory$AuthenticationInterceptor authenticationInterceptor;

	@Inject
	MeituanAnalyzerFactory$DeviceInfoInterceptor deviceInfoInterceptor;

	@Inject
	MeituanAnalyzerFactory$NetworkInterceptor networkInterceptor;

	@Inject
	MeituanAnalyzerFactory$ExceptionHandlerLogEventListener exceptionHandlerLogEventListener;

	@Inject
	MeituanAnalyzerFactory$LocationInterceptor locationInterceptor;

	@Inject
	MeituanAnalyzerFactory$ChannelInterceptor channelInterceptor;

	@Inject
	MeituanAnalyzerFactory$LaunchInterceptor launchInterceptor;

	@Inject
	HttpClient httpClient;

	@Inject
	MeituanAnalyzerFactory$DebugEventListener debugEventListener;

	@Inject
	MeituanAnalyzerFactory$LocEventListener locEventListener;

	@Override
	public Analyzer createAnalyzer(Context context) {
		// Interceptors go into the list in this order, and the Analyzer gets the list as built.
		List<Interceptor> interceptors = new ArrayList<Interceptor>();
		interceptors.add(channelInterceptor);
		interceptors.add(deviceInfoInterceptor);
		interceptors.add(locationInterceptor);

		interceptors.add(authenticationInterceptor);

		// The same launchInterceptor is also added as a lifecycle listener below; being a
		// singleton, both roles share its session state.
		interceptors.add(launchInterceptor);
		interceptors.add(networkInterceptor);

		List<ReportStrategy> reportStrategies = new ArrayList<ReportStrategy>();
		// This is the only report strategy, so only the events it accepts trigger a report.
		reportStrategies.add(new MeituanAnalyzerFactory$TriggersEventReportsStrategy());

		Analyzer analyzer = new Analyzer(context, new MeituanAnalyzerFactory$GsonSerializer(), httpClient);

		analyzer.setInterceptors(interceptors);
		analyzer.setReportStrategies(reportStrategies);

		analyzer.addEventLoggedListener(locEventListener);
		analyzer.addEventLoggedListener(debugEventListener);

		analyzer.addLifecycleListener(launchInterceptor);

		return analyzer;
	}

	// Deletes the files below the given path; directories themselves are kept.
	static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// listFiles returns null on an I/O error, which is skipped. Failed deletes are
			// ignored.
			File[] children = file.listFiles();
			if (children != null) {
				for (File childFile : children) {
					deleteRecursively(childFile);
				}
			}
		}
	}
}
