package com.sankuai.meituan.pai;

import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.sankuai.meituan.pai.common.config.AppConstants;

import java.util.Map;

class MeituanAnalyzerFactory$DeviceInfoInterceptor implements Interceptor {
	@Override
	public void process(Map<String, Object> map) {
		// Values are copied from AppConstants as they stand; nothing is read from the device here.
		map.put("mac", AppConstants.mac);
		map.put("iccid", AppConstants.iccid);
		map.put("imsi", AppConstants.imsi);
	}

}
