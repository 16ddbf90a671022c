/*
 * Starts and stops a single shared location subscription whose fixes are stored in
 * RealTimeLocation. The state is static, so repeated startLocation calls subscribe only once.
 * stopLocation removes the updates and resets the state so that a later start subscribes again.
 */
package com.sankuai.meituan.pai.util;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.pai.location.ILocationUtil;
import com.sankuai.meituan.pai.location.LocationUtilFactory;
import com.sankuai.meituan.pai.location.RealTimeLocation;

public class LocationUtils {
	private static boolean mIsLocating;
	private static ILocationUtil mLocationUtil;
	private static NotificationManager nm;

	public static void startLocation(final Context mContext) {
		if (!mIsLocating && mContext != null) {
			mIsLocating = true;
			// A listener is created only when none exists; stopLocation nulls it, so the next
			// start builds a fresh one.
			if (mLocationUtil == null) {
				mLocationUtil = LocationUtilFactory.createInstance(LocationUtilFactory.Type.MEITUAN);
				mLocationUtil.requestLocationUpdates(mContext, 3000, 5, new ILocationUtil.ILocationUpdateListener() {
					@Override
					public void onLocationChanged(Location location) {
						/**将定位的数据保存成实体*/
						if (location != null) {
							// Null fixes are dropped, so the last stored location is kept.
							RealTimeLocation.getInstance(mContext).setLocation(location);
						}
					}
				});
			}
			LogUtils.setLogEnabled(false);
		}
	}

	public static void stopLocation(Context context) {
		if (mLocationUtil != null) {
			mLocationUtil.removeAllUpdates(context);
			mLocationUtil = null;
		}
		if (nm != null) {}
		// Reset even when no listener existed, so the next startLocation call is never blocked.
		mIsLocating = false;
	}

}
