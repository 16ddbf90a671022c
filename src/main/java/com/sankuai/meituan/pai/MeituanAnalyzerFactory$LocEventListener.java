package com.sankuai.meituan.pai;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.meituan.android.common.analyse.mtanalyse.OnEventLoggedListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.sankuai.meituan.pai.common.location.CellWifiLocator;

public class MeituanAnalyzerFactory$LocEventListener implements OnEventLoggedListener {

	@Inject
	private Context context;

	@Override
	public void onEventLogged(Event event) {
		// A new locator is built for every logged event, and its result replaces the event's
		// location.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		CellWifiLocator locator = new CellWifiLocator(tm, wm);
		event.setLoc(locator.locate());
	}

}
