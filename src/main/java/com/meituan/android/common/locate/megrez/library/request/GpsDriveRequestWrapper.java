/*
 * Runs the engine only while GPS is lost, seeded from the last good GPS fix. While GPS works, it
 * records the latest valid start location and the last nonzero speed. On loss, it builds a start
 * location from them, stores it in the request config, asks the controller for the engine and
 * starts reporting. onGpsGot and onStop undo this. isMegrezStarted pairs each start with exactly
 * one stop.
 */
package com.meituan.android.common.locate.megrez.library.request;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.gps.GpsStatusListener;
import com.meituan.android.common.locate.megrez.library.gps.PassiveGpsLocProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class GpsDriveRequestWrapper extends BaseRequestWrapper {

	private static String TAG = "GpsDriveRequestWrapper ";
	private Location mLastAvailLocation;
	private double mLastAvailSpeed;
	private boolean isMegrezStarted=false;

	private GpsStatusListener mGpsListener=new GpsStatusListener() {
		@Override
		public void onGpsLost() {
			// Repeated loss events are ignored while already running, so reporting and the
			// controller request are not started twice.
			if(isMegrezStarted){
				MegrezLogUtils.d(TAG+"onGpsLost megrez has started.not continue");
				return;
			}
			// No valid fix has been recorded since the last start, so there is nothing to seed the
			// engine with.
			if (mLastAvailLocation==null) {
				MegrezLogUtils.d(TAG+"mLastAvailLocation NULL,not continue");
				return;
			}
			if(PassiveGpsLocProvider.isValidStartLocation(mLastAvailLocation)){
				RequestConfig validRequestConfig=buildStartLocationConfig(mLastAvailLocation,mLastAvailSpeed);
				if(validRequestConfig==null){
					MegrezLogUtils.d(TAG+"not valid requestConfig");
					return;
				}
				//update request config
				refreshCurrentRequestConfig(validRequestConfig);
				
				//try start megrez request.
				MegrezLogUtils.d(TAG+"startRealMegrezRequest");
				startRealMegrezRequest();
				//try start timerjob.
				MegrezLogUtils.d(TAG+"startReportOut");
				startReportOut();
				
				// The saved fix and speed are cleared, so a later loss needs a newly recorded fix
				// before the engine can start again.
				isMegrezStarted=true;
				mLastAvailLocation=null;
				mLastAvailSpeed=0;
			}
		}
		@Override
		public void onGpsGot() {
				MegrezLogUtils.d(TAG+"onGpsGot");
			if(!isMegrezStarted){
				MegrezLogUtils.d(TAG+"onGpsLost megrez NOT started.not continue");
				return;
			}
			// Runs only if this wrapper started the engine. It releases this wrapper's hold
			// through the controller and halts reporting.
			stopRealMegrezRequest();
			stopReportOut();
			isMegrezStarted=false;
		}
		@Override
		public void onNewLocationGot(Location location) {
			updateLastAvailGpsLocation(location);
		}
	};
	

	public GpsDriveRequestWrapper(MegrezRequestController localController, RequestListener listener,
			RequestConfig localRequestConfig) {
		super(localController, listener, localRequestConfig);
	}

	private RequestConfig buildStartLocationConfig(Location location,double speed) {
		RequestConfig config = null;
		if(location!=null&&PassiveGpsLocProvider.isValidStartLocation(location)){
			// Changes and returns the existing config object, so the new start location is also
			// visible through getRequestConfig.
			config = getRequestConfig();
			RequestConfig.StartLocation startLocation=new RequestConfig.StartLocation();
			startLocation.setStartLocation(location);
			startLocation.setSpeed(speed);
			float bearing=location.getBearing();
			// Maps a bearing in 0..360 to -180..180. For example, 270 becomes -90 and 90 stays 90.
			startLocation.setStartHeading(bearing<=180?bearing:(bearing-360));
			// Every start location built here gets a fixed cep of 1.
			startLocation.setCep(1);
			MegrezLogUtils.d(TAG+"build start loc" +location.getAltitude()+","+location.getLongitude());
			config.setStartLocation(startLocation);
		}
		return config;
	}

	private void updateLastAvailGpsLocation(Location location) {
		if(location!=null){
			// A reported speed of 0 is skipped, so the last nonzero speed is kept for the next
			// start.
			if(location.hasSpeed()&&location.getSpeed()!=0.0f){
				mLastAvailSpeed=location.getSpeed();
				MegrezLogUtils.d(TAG+"is valid speed"+mLastAvailSpeed);
			}
			if(PassiveGpsLocProvider.isValidStartLocation(location)){
				MegrezLogUtils.d(TAG+"is valid start loc,recordit");
				this.mLastAvailLocation=location;
			}
		}
	}

	@Override
	public void onStart() {
		PassiveGpsLocProvider.getInstance().addGpsStatusListener(mGpsListener);
	}

	@Override
	public void onStop() {
		PassiveGpsLocProvider.getInstance().removeGpsStatusListener(mGpsListener);
		// Halts the engine request and timer only if a GPS loss started them, so removing this
		// wrapper leaves neither running.
		if(isMegrezStarted){
			stopRealMegrezRequest();		
			stopReportOut();
			isMegrezStarted=false;
		}
	}

}
