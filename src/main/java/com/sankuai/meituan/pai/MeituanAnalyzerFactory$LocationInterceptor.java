package com.sankuai.meituan.pai;

import android.location.Location;

import com.google.inject.Inject;
import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.sankuai.meituan.pai.base.location.LocationCache;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.model.dao.City;

import java.util.Map;

class MeituanAnalyzerFactory$LocationInterceptor implements Interceptor {

	@Inject
	private CityController cityController;

	@Inject
	private LocationCache locationCache;

	@Override
	public void process(Map<String, Object> map) {
		City currentCity = cityController.getCurrentCity();
		// Without a current city the keys are still sent, as an empty name and id 0.
		if (currentCity != null) {
			map.put("city", currentCity.getName());
			map.put("cityid", currentCity.getId());
		} else {
			map.put("city", "");
			map.put("cityid", 0);
		}

		Location location = locationCache.getLocation();
		// lat and lng are left out when no location is cached.
		if (location != null) {
			map.put("lat", location.getLatitude());
			map.put("lng", location.getLongitude());
		}
	}
}
