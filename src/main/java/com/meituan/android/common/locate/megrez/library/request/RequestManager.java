/*
 * Keeps every request wrapper, plus the subset that currently need the engine, and starts or stops
 * the shared Engine through a use counter. add builds a GPS-driven wrapper for auto-mode configs
 * and an ordinary one otherwise, then starts it. Wrappers call back startRealListener and
 * stopRealListener, which raise or lower the counter at most once per wrapper. The counter's
 * onStart starts the Engine from the first valid start location found among all wrappers' configs,
 * and its onStop stops the Engine.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.Engine;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.UsedCounterUtils;

import java.util.ArrayList;

public class RequestManager implements MegrezRequestController {

	private static final String TAG="RequestManager ";

	private UsedCounterUtils mMegrezCoreEngineUseCounter=new UsedCounterUtils() {

		@Override
		public String getName() {
			return TAG;
		}
		@Override
		public void onStart() {
			// If no wrapper's config has a valid start location, the Engine is not started and
			// only a log line is written.
			RequestConfig.StartLocation config = findValidRequestConfig();
			if(config==null){
				MegrezLogUtils.d(TAG+"Exception!!! can not find valid start location");
			}else{
				Engine.getInstance().start(config.getStartLocation(),config.getStartHeading(),config.getCep(),config.getSpeed());
			}
		}
		
		@Override
		public void onStop() {
			Engine.getInstance().stop();
		}
	};
	

	
	private ArrayList<BaseRequestWrapper> mAllRequestWrapper = new ArrayList<BaseRequestWrapper>();
	private ArrayList<BaseRequestWrapper> mStartedRequestWrapper = new ArrayList<BaseRequestWrapper>();

	/**
	 * Walks wrappers in insertion order and returns the first start location that is non-null with
	 * nonzero latitude and longitude; later wrappers are not checked.
	 */
	private RequestConfig.StartLocation findValidRequestConfig() {
		RequestConfig.StartLocation result = null;
		synchronized (mAllRequestWrapper) {
			for (BaseRequestWrapper wrapper : mAllRequestWrapper) {
				RequestConfig.StartLocation startLocation = wrapper.getRequestConfig().getStartLocation();
				if (startLocation != null && isValidStartLocation(startLocation)) {
					return startLocation;
				}
			}
		}

		return result;
	}

	/**
	 * Compares listeners by identity, so an equal but distinct listener is not found. If one
	 * listener was added twice, the first wrapper wins.
	 */
	private BaseRequestWrapper findWrapperByRequestListener(RequestListener listener) {
		for (BaseRequestWrapper wrapper : mAllRequestWrapper) {
			if (listener == wrapper.getListener()) {
				return wrapper;
			}
		}
		
		return null;
	}

	/**
	 * Zero on either axis counts as unset, matching InertialLocation.hasValidCoords.
	 */
	private static boolean isValidStartLocation(RequestConfig.StartLocation startLocation) {
		return startLocation != null && startLocation.getStartLocation() != null
				&& startLocation.getStartLocation().getLongitude() != 0
				&& startLocation.getStartLocation().getLatitude() != 0;
	}

	/**
	 * 
	 * 增加一个Config 和 RequestListener，并启动对应的请求包装
	 * 
	 * @param config
	 * @param listener
	 */
	public void add(RequestConfig config, RequestListener listener) {
		BaseRequestWrapper wrapper;
		if (config.isAutoMode()) {
			wrapper = new GpsDriveRequestWrapper(this, listener, config);
		} else {
			wrapper = new OridinaryRequestWrapper(this, listener, config);
		}
		// The wrapper joins the list before start. An ordinary wrapper calls startRealListener
		// inside start, and findValidRequestConfig must already see its config if that call starts
		// the Engine.
		synchronized (this) {
			mAllRequestWrapper.add(wrapper);
			wrapper.start();
		}
	}

	/**
	 * 停止并删除该 RequestListener 对应的请求包装
	 * 
	 */
	public synchronized void remove(RequestListener listener) {
		BaseRequestWrapper wrapper = findWrapperByRequestListener(listener);
		if (wrapper != null) {
			// stop releases this wrapper's engine hold through stopRealListener before the wrapper
			// is dropped. A listener that was never added is ignored.
			wrapper.stop();
			mAllRequestWrapper.remove(wrapper);
		}

	}

	@Override
	public synchronized void startRealListener(BaseRequestWrapper wrapper) {
		MegrezLogUtils.d(TAG+"startRealListener");
		// The contains check makes repeated starts from one wrapper count once; two starts raise
		// the counter by one.
		if(!mStartedRequestWrapper.contains(wrapper)){
			mStartedRequestWrapper.add(wrapper);
			mMegrezCoreEngineUseCounter.increase();
		}
	}

	@Override
	public synchronized void stopRealListener(BaseRequestWrapper wrapper) {
		// Stopping a wrapper that never started, or stopping it twice, leaves the counter
		// unchanged.
		if(mStartedRequestWrapper.contains(wrapper)){
			mStartedRequestWrapper.remove(wrapper);
			mMegrezCoreEngineUseCounter.decrease();
		}
	}

	@Override
	public String toString() {
		return "allRequest:"+mAllRequestWrapper.size()+ " startedRequest:"+mStartedRequestWrapper.size() +" engine started:"+Engine.getInstance().isEngineStarted();
	}

}
