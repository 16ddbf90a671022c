/*
 * Builds the analytics Analyzer: createAnalyzer gives it a fixed list of injected interceptors,
 * and each interceptor adds fields such as channel, device ids, city and location, user, launch
 * session and network to an event map. It also sets a Gson-backed serializer, a report strategy
 * for a few named events, and two event-logged listeners. LaunchInterceptor is also registered as
 * a lifecycle listener and is the only stateful part. It keeps lch, pushid, msid and the last quit
 * time in the "status" preferences and in shared AppConstants fields. ResetExceptionHandler counts
 * crashes in the same preferences file and, once the count reaches its limit, deletes the files
 * under the app data directory.
 */
package com.sankuai.meituan.pai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.meituan.android.common.analyse.AnalyseClient;
import com.meituan.android.common.analyse.ExceptionHandlerWrapper;
import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.analyse.mtanalyse.AnalyzerFactory;
import com.meituan.android.common.analyse.mtanalyse.AppLifecycleListener;
import com.meituan.android.common.analyse.mtanalyse.OnEventLoggedListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.meituan.android.common.analyse.mtanalyse.plugin.ReportStrategy;
import com.meituan.android.common.analyse.mtanalyse.plugin.Serializer;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.sankuai.meituan.model.GsonProvider;
import com.sankuai.meituan.model.PreferencesHelper;
import com.sankuai.meituan.pai.base.location.LocationCache;
import com.sankuai.meituan.pai.common.config.AppConstants;
import com.sankuai.meituan.pai.common.location.CellWifiLocator;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.model.AccountProvider;
import com.sankuai.meituan.pai.model.dao.City;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

public class MeituanAnalyzerFactory implements AnalyzerFactory {

	@Inject
	AuthenticationInterceptor authenticationInterceptor;

	@Inject
	DeviceInfoInterceptor deviceInfoInterceptor;

	@Inject
	NetworkInterceptor networkInterceptor;

	@Inject
	ExceptionHandlerLogEventListener exceptionHandlerLogEventListener;

	@Inject
	LocationInterceptor locationInterceptor;

	@Inject
	ChannelInterceptor channelInterceptor;

	@Inject
	LaunchInterceptor launchInterceptor;

	@Inject
	HttpClient httpClient;

	@Inject
	DebugEventListener debugEventListener;

	@Inject
	LocEventListener locEventListener;

	@Override
	public Analyzer createAnalyzer(Context context) {
		// The keys written by these interceptors don't overlap, so each field has exactly one
		// source no matter how the Analyzer applies the list.
		List<Interceptor> interceptors = new ArrayList<Interceptor>();
		interceptors.add(channelInterceptor);
		interceptors.add(deviceInfoInterceptor);
		interceptors.add(locationInterceptor);

		interceptors.add(authenticationInterceptor);

		interceptors.add(launchInterceptor);
		interceptors.add(networkInterceptor);

		List<ReportStrategy> reportStrategies = new ArrayList<ReportStrategy>();
		// The only strategy, so needReport on other event names depends on the Analyzer's default
		// behavior.
		reportStrategies.add(new TriggersEventReportsStrategy());

		Analyzer analyzer = new Analyzer(context, new GsonSerializer(), httpClient);

		analyzer.setInterceptors(interceptors);
		analyzer.setReportStrategies(reportStrategies);

		// LocEventListener stamps each logged event with a cell/Wi-Fi location; the debug listener
		// only prints when dev mode is on.
		analyzer.addEventLoggedListener(locEventListener);
		analyzer.addEventLoggedListener(debugEventListener);

		// The same singleton instance is both interceptor and lifecycle listener, so the msid that
		// onStart sets is the one process later writes into events.
		analyzer.addLifecycleListener(launchInterceptor);

		return analyzer;
	}

	// Deletes the files below the given path; directories themselves are kept.
	static void deleteRecursively(File file) {
		if (file.isFile()) {
			// The result of delete is ignored, so a file that can't be removed is left without
			// notice.
			file.delete();
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error, and that directory is then skipped.
			if (children != null) {
				for (File childFile : children) {
					deleteRecursively(childFile);
				}
			}
		}
	}

	static class AuthenticationInterceptor implements Interceptor {

		@Inject
		private AccountProvider accountProvider;

		@Override
		public void process(Map<String, Object> map) {
			// uid is added only for positive ids; zero or a negative id leaves the key out
			// entirely.
			if (accountProvider.getUserId() > 0) {
				map.put("uid", accountProvider.getUserId());
			}
			// uuid is put on every event, whatever its value.
			map.put("uuid", AppConstants.uuid);
		}
	}

	static class ChannelInterceptor implements Interceptor {

		@Override
		public void process(Map<String, Object> map) {
			map.put("ch", AppConstants.channel);
			map.put("subcid", AppConstants.subChannelId);
		}

	}

	static class DebugEventListener implements OnEventLoggedListener {

		@Inject
		@Named("devmode")
		private SharedPreferences preferences;

		@Override
		public void onEventLogged(Event event) {
			// Dev mode defaults to off when the key has never been written.
			if (preferences.getBoolean("devmode", false)) {
				Log.d("Analyse", "Event logged: " + String.format("name:%s  id:%d   val:%s", event.getNm(), event.getId(), event.getVal()));
			}

		}

	}

	static class DeviceInfoInterceptor implements Interceptor {
		@Override
		public void process(Map<String, Object> map) {
			map.put("mac", AppConstants.mac);
			map.put("iccid", AppConstants.iccid);
			map.put("imsi", AppConstants.imsi);
		}

	}

	/**
	 * Installs the crash-counting handler when the app starts and restores the previous handler
	 * when it quits.
	 */
	static class ExceptionHandlerLogEventListener implements AppLifecycleListener {

		@Inject
		Context context;

		@Override
		public void onStart(Event onStartEvent, Activity activity) {
			ResetExceptionHandler.registerExceptionHandler(context);
		}

		@Override
		public void onQuit(Event onQuitEvent, Activity activity) {
			ResetExceptionHandler.unregisterExceptionHandler();
		}

	}

	static class GsonSerializer implements Serializer {

		@Override
		public String serialize(Object object) {
			return GsonProvider.getInstance().getGson().toJson(object);
		}

	}

	/**
	 * Singleton because session state (msid, lastQuitTime, observers) must be shared by everything
	 * that injects it.
	 */
	@Singleton
	public static class LaunchInterceptor implements Interceptor, AppLifecycleListener {

		private static final String KEY_LCH = "lch";
		private static final String KEY_MSID = "msid";
		private static final String KEY_PUSHID = "pushid";
		private static final String KEY_LAST_QUIT_TIME = "lastQuitTime";
		/**
		 * 30 × 60 × 1000 ms.
		 */
		private static final long SESSION_VALIDITY = 1800000L; // 30 minutes

		/**
		 * Guarded by synchronizing on the list itself in register, unregister and
		 * notifySessionChanged.
		 */
		private final ArrayList<SessionObserver> observers = new ArrayList<SessionObserver>();
		private final SharedPreferences statusPreferences;
		private final FingerprintManager fingerprintManager;
		private final Context context;
		private String msid;
		private long lastQuitTime;
		private final CityController cityController;

		@Inject
		public LaunchInterceptor(@Named("status") SharedPreferences preferences, FingerprintManager fingerprintManager, Context context,
				CityController cityController) {
			statusPreferences = preferences;
			this.fingerprintManager = fingerprintManager;
			// Restores persisted state with these defaults: pushid "", lch "group", msid "", quit
			// time 0. With quit time 0 the first onStart always finds the session expired and
			// starts a new one.
			AppConstants.pushId = statusPreferences.getString(KEY_PUSHID, "");
			AppConstants.lch = statusPreferences.getString(KEY_LCH, "group");
			msid = statusPreferences.getString(KEY_MSID, "");
			lastQuitTime = statusPreferences.getLong(KEY_LAST_QUIT_TIME, 0);
			this.cityController = cityController;
			this.context = context;
		}

		public void register(SessionObserver observer) {
			synchronized (observers) {
				// Duplicates, judged by equals, are ignored, so an observer is notified at most
				// once per change.
				if (!observers.contains(observer)) {
					observers.add(observer);
				}
			}
		}

		public void unregister(SessionObserver observer) {
			if (observer != null) {
				synchronized (observers) {
					// Removes the first equal entry; because register refuses duplicates, there is
					// at most one.
					int index = observers.indexOf(observer);
					if (index != -1) {
						observers.remove(index);
					}
				}
			}
		}

		private void notifySessionChanged() {
			synchronized (observers) {
				// Observers run while the lock is held and the list is being iterated, so
				// onSessionChanged must not register or unregister observers.
				for (SessionObserver o : observers) {
					o.onSessionChanged();
				}
			}
		}

		public final String getSessionId() {
			return msid;
		}

		@Override
		public void process(Map<String, Object> map) {
			map.put(KEY_LCH, AppConstants.lch);
			map.put(KEY_PUSHID, AppConstants.pushId);
			map.put(KEY_MSID, msid);

			// The fingerprint key is added only when the manager returns a non-empty value.
			String fingerprint = fingerprintManager.getFingerprint();
			if (!TextUtils.isEmpty(fingerprint)) {
				map.put("fingerprint", fingerprint);
			}
		}

		@Override
		public void onStart(Event launchEvent, Activity activity) {
			boolean lchAnalyzed = analyseLch(activity.getIntent());
			// A new session starts when the intent carried an lch, or when the old session
			// expired. Example: quit at 10:00, relaunch at 10:20 with no lch keeps msid; relaunch
			// at 10:40 resets lch to "meituanpd", clears pushid and starts a new session.
			if (lchAnalyzed || !isMsidValid()) {
				if (!lchAnalyzed) {
					// Default lch value.
					AppConstants.lch = "meituanpd";
					AppConstants.pushId = "";
					PreferencesHelper.apply(statusPreferences.edit().putString(KEY_LCH, AppConstants.lch).putString(KEY_PUSHID, AppConstants.pushId));
				}
				startNewSession();
			}
		}

		@Override
		public void onQuit(Event quitEvent, Activity activity) {
			// The quit time is persisted so session expiry still works after the process restarts.
			lastQuitTime = System.currentTimeMillis();
			PreferencesHelper.apply(statusPreferences.edit().putLong(KEY_LAST_QUIT_TIME, lastQuitTime));
		}

		private boolean isMsidValid() {
			// Example: lastQuitTime 1,000,000 and now 2,800,000 gives a difference of 1,800,000,
			// which still counts as valid; at 2,800,001 the session has expired.
			return msid != null && System.currentTimeMillis() - lastQuitTime <= SESSION_VALIDITY;
		}

		private void startNewSession() {
			// The msid is the configured prefix followed by the current millisecond timestamp.
			msid = AppConstants.sessionIdPrefix + System.currentTimeMillis();
			PreferencesHelper.apply(statusPreferences.edit().putString(KEY_MSID, msid));
			// Order matters: the msid is saved before the launch event and before observers are
			// notified, so getSessionId already returns the new id when they run.
			launchReport();
			notifySessionChanged();
		}

		/**
		 * Reports a launch event. Called whenever a new session is started.
		 */
		private void launchReport() {
			HashMap<String, Object> ch = new HashMap<String, Object>();
			// dtk is sent only when non-empty. The params go to AnalyseClient before the launch
			// event is logged.
			if (!TextUtils.isEmpty(AppConstants.dtk)) {
				ch.put("dtk", AppConstants.dtk);
			}
			ch.put("ps", 1);
			ch.put("pts", 32767);
			ch.put("pt", 560);
			AnalyseClient.getInstance().addParams(ch);
			AnalyseClient.getInstance().logEvent("launch", null);
		}

		private boolean analyseLch(Intent startupIntent) {
			int flags = startupIntent.getFlags();
			// Intents relaunched from recent tasks, and intents already marked as analysed, are
			// ignored so the same launch isn't counted twice.
			if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && !startupIntent.getBooleanExtra("analysed", false)) {
				Uri data = startupIntent.getData();
				if (data != null && data.getQueryParameter(KEY_LCH) != null) {
					// The launch channel comes from the data URI of the intent.
					AppConstants.lch = data.getQueryParameter(KEY_LCH);
					// Example: ?lch=push&pushid=42 stores lch "push" and pushId "42". ?lch=push
					// alone, or any other lch, stores an empty pushId.
					if ("push".equals(AppConstants.lch) && data.getQueryParameter(KEY_PUSHID) != null) {
						AppConstants.pushId = data.getQueryParameter(KEY_PUSHID);
					} else {
						// Clear any saved pushids if a new lch is seen
						// instead of push.
						AppConstants.pushId = "";
					}

					PreferencesHelper.apply(statusPreferences.edit().putString(KEY_LCH, AppConstants.lch).putString(KEY_PUSHID, AppConstants.pushId));
					// Marking the intent makes a later onStart with this same intent return false
					// and fall back to the expiry check.
					startupIntent.putExtra("analysed", true);

					return true;
				}
			}

			return false;
		}
	}

	public static class LocEventListener implements OnEventLoggedListener {

		@Inject
		private Context context;

		@Override
		public void onEventLogged(Event event) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A new locator is built for every logged event, and the event's loc field is set from
			// its result.
			CellWifiLocator locator = new CellWifiLocator(tm, wm);
			event.setLoc(locator.locate());
		}

	}

	static class LocationInterceptor implements Interceptor {

		@Inject
		private CityController cityController;

		@Inject
		private LocationCache locationCache;

		@Override
		public void process(Map<String, Object> map) {
			City currentCity = cityController.getCurrentCity();
			// With no current city the keys are still sent, as "" and 0. lat and lng are left out
			// when no location is cached.
			if (currentCity != null) {
				map.put("city", currentCity.getName());
				map.put("cityid", currentCity.getId());
			} else {
				map.put("city", "");
				map.put("cityid", 0);
			}

			Location location = locationCache.getLocation();
			if (location != null) {
				map.put("lat", location.getLatitude());
				map.put("lng", location.getLongitude());
			}
		}
	}

	static class NetworkInterceptor implements Interceptor {

		@Override
		public void process(Map<String, Object> map) {
			map.put("mno", AppConstants.mno);
			map.put("net", AppConstants.getNetworkType());
		}
	}

	static class ResetExceptionHandler extends ExceptionHandlerWrapper {

		private static final String PREF_EXCEPTION_COUNT = "count";
		/**
		 * The stored count starts at 0. The first crash stores 1 and delegates normally. The
		 * second computes 2, which is not below 2, and wipes data instead; that branch doesn't
		 * write the count.
		 */
		private static final int MAX_CRASH_TIMES = 2;

		public static void registerExceptionHandler(Context context) {
			Context applicationContext = context.getApplicationContext();
			Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The instanceof check stops repeated onStart calls from wrapping the handler more
			// than once.
			if (!(defaultHandler instanceof ExceptionHandlerWrapper)) {
				Thread.setDefaultUncaughtExceptionHandler(new ResetExceptionHandler(applicationContext, defaultHandler));
			}
		}

		public static void unregisterExceptionHandler() {
			Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The previous handler is restored only if this wrapper is still the default; a
			// handler installed later stays in place.
			if (defaultHandler instanceof ResetExceptionHandler) {
				Thread.setDefaultUncaughtExceptionHandler(((ResetExceptionHandler) defaultHandler).getWrappedExceptionHandler());
			}
		}

		private final Context context;
		private final SharedPreferences statusPreferences;

		ResetExceptionHandler(Context context, Thread.UncaughtExceptionHandler wrappedExceptionHandler) {
			super(wrappedExceptionHandler);
			this.context = context;
			// The context here is the application context passed by registerExceptionHandler, so
			// no activity is held.
			statusPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			int currentTimes = statusPreferences.getInt(PREF_EXCEPTION_COUNT, 0) + 1;
			if (currentTimes < MAX_CRASH_TIMES) {
				PreferencesHelper.apply(statusPreferences.edit().putInt(PREF_EXCEPTION_COUNT, currentTimes));
				super.uncaughtException(thread, ex);
			} else {
				// Repeated crash: wipe the app's data files before passing the crash on.
				MeituanAnalyzerFactory.deleteRecursively(new File(context.getApplicationInfo().dataDir));
				// The wrapped handler can be null when no default handler existed at registration,
				// so the crash is then passed on only if one is present.
				if (getWrappedExceptionHandler() != null) {
					getWrappedExceptionHandler().uncaughtException(thread, ex);
				}
			}
		}

	}

	static class TriggersEventReportsStrategy implements ReportStrategy {

		@Override
		public boolean needReport(Event event) {
			// Null events and empty names are never reported. The name match is exact and
			// case-sensitive.
			if (event != null && !TextUtils.isEmpty(event.getNm())) {
				String eventName = event.getNm();
				if ("selectcity".equals(eventName) || "order".equals(eventName) || "pay".equals(eventName)) {
					return true;
				}
			}

			return false;
		}

	}
}
