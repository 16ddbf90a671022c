/*
 * Needs the engine for its whole lifetime. start registers with the controller and begins periodic
 * reporting at once, and stop undoes both.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;

public class OridinaryRequestWrapper extends BaseRequestWrapper {

	public OridinaryRequestWrapper(MegrezRequestController localController, RequestListener listener,
			RequestConfig localRequestConfig) {
		super(localController, listener, localRequestConfig);
	}

	@Override
	public void onStart() {
		startRealMegrezRequest();
		startReportOut();

	}
	
	@Override
	public void onStop() {
		stopRealMegrezRequest();
		stopReportOut();
	}

}
