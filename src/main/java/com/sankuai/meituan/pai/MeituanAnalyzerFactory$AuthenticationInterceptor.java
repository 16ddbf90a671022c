package com.sankuai.meituan.pai;

import com.google.inject.Inject;
import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.sankuai.meituan.pai.common.config.AppConstants;
import com.sankuai.meituan.pai.model.AccountProvider;

import java.util.Map;

class MeituanAnalyzerFactory$AuthenticationInterceptor implements Interceptor {

	@Inject
	private AccountProvider accountProvider;

	@Override
	public void process(Map<String, Object> map) {
		// uid is added only for a positive id, so there is no uid key when no one is signed in.
		if (accountProvider.getUserId() > 0) {
			map.put("uid", accountProvider.getUserId());
		}
		map.put("uuid", AppConstants.uuid);
	}
}
