/*
 * Pairs one request config with one RequestListener and runs its lifecycle for a controller. start
 * runs the subclass's onStart and then registers with ErrorProvider; stop runs onStop and then
 * unregisters. Subclasses choose when to call startRealMegrezRequest and startReportOut. The first
 * tells the controller that this wrapper needs the engine. The second starts a timer that pushes
 * the Engine's current location to the listener.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.Engine;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.mars.android.libmain.utils.TimerJob;

/**
 * * 用来把request 和 RequestListener 给一个对应处理, * 他是 megrezRequestController
 * 的工作角色，所以本抽象类要管理 megrezRequestController 定义的两个方法的调用 1 start (定义实机Request的真正开始）（可能发生在初始化之后）
 * 2 stop (定义实机Request的真正结束）（发生在运行时，或者初始化之后）
 * 
 */
public abstract class BaseRequestWrapper {

	private RequestConfig mRequestConfig;

	protected TimerJob mTimerJob;

	private RequestListener listener;

	private MegrezRequestController controller;

	public BaseRequestWrapper(MegrezRequestController localController, RequestListener listener,
			RequestConfig localRequestConfig) {
		this.listener = listener;
		this.mRequestConfig = localRequestConfig;
		this.controller = localController;

		// Built here but not started; startReportOut and stopReportOut toggle it. The interval is
		// read from the config only once, so a later refreshCurrentRequestConfig does not change
		// it.
		mTimerJob = new TimerJob().setInterval(localRequestConfig.getCallbackInterval()).setTask(new Runnable() {

			@Override
			public void run() {
				// Each tick reads the shared Engine location through the overridable
				// buildResultLocation and passes it to this wrapper's listener.
				InertialLocation loc = buildResultLocation();
				BaseRequestWrapper.this.listener.onDataReceive(loc);
			}
		});
	}

	protected InertialLocation buildResultLocation() {
		return Engine.getInstance().getLocation();
	}

	public RequestListener getListener() {
		return this.listener;
	}
	// -------------------------------------start methods

	public RequestConfig getRequestConfig() {
		return mRequestConfig;
	}

	protected abstract void onStart();

	/**
	 * Marked final so every subclass keeps the same order: its own start logic first, then error
	 * registration.
	 */
	public final void start() {
		onStart();
		registerErrorListener();
	}

	protected void startRealMegrezRequest() {
		controller.startRealListener(this);
	}

	protected void startReportOut() {
		mTimerJob.start();
	}
	// ---------------------------------------end methods

	// ---------------------------------------------error report
	private ErrorProvider.ErrorHappenListener errorHappenListener = new ErrorProvider.ErrorHappenListener() {

		@Override
		public void onNewErrorHappended(int errorType) {
			// Forwards each ErrorProvider error type to this wrapper's listener while the wrapper
			// is between start and stop.
			BaseRequestWrapper.this.listener.onInnerErrorHappend(errorType);
		}
	};

	private void registerErrorListener() {
		ErrorProvider.addListener(errorHappenListener);
	}

	private void unregistErrorListener() {
		ErrorProvider.removeListener(errorHappenListener);
	}

	// --------------------------------------------stop methods
	protected abstract void onStop();

	public final void stop() {
		onStop();
		unregistErrorListener();
	}

	/**
	 * Replaces the object that getRequestConfig returns. RequestManager reads that object when it
	 * looks for an engine start location.
	 */
	protected void refreshCurrentRequestConfig(RequestConfig config) {
		this.mRequestConfig = config;
	}

	protected void stopRealMegrezRequest() {
		controller.stopRealListener(this);
	}

	protected void stopReportOut() {
		mTimerJob.stop();
	}
	// --------------------------------------------stop methods end

}
