/*
 * Wraps a Baidu LocationClient as a locator. The constructor configures the client, and onStart
 * registers this object as its listener, starts it and requests a fix. onReceive parses each JSON
 * reply into an Android Location, passes it to notifyLocatorMsg, and then stops unless
 * isIstantStrategy() is true. onStop detaches the listeners and stops the client, which is the
 * only state these methods share.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONObject;

public class BaiduLocator extends AbstractLocator implements ReceiveListener
{

    public static final String BAIDU_PROVIDER = "baidu";
    public static final String COOR_TYPE = "gcj02"; // 坐标
    private final LocationClient locationClient;

    public BaiduLocator(LocationInfoReporter locationInfoReporter, Context context)
    {
        locationClient = new LocationClient(context);
        locationClient.closeGPS(); // 关闭百度的GPS
        locationClient.setCoorType(COOR_TYPE);
        locationClient.setAddrType("country|province|city|district|street|street_number");
        locationClient.setServiceMode(LocServiceMode.Immediat);
    }

    @Override
    protected int onStart()
    {
        try
        {
            // When isIstantStrategy() is true, the Immediat mode set in the constructor is
            // replaced by Background mode, and onReceive keeps the client running after each fix.
            if(isIstantStrategy()) {
                locationClient.setServiceMode(LocServiceMode.Background);
            }

            locationClient.addRecerveListener(this);
            locationClient.start();
            locationClient.getLocation();
        }
        catch (Exception e)
        {
            // Any failure while starting is logged and the locator is stopped, but 1 is still
            // returned.
            LogUtils.d(e.getLocalizedMessage());
            stop();
        }
        return 1;
    }


    @Override
    protected void onStop()
    {
        // Each teardown step has its own try, so a failure while removing listeners still lets the
        // client stop.
        try {
            locationClient.removeReceiveListeners(); // 移除监听
        }
        catch (Exception e) {
            LogUtils.log(getClass(), e);
        }

        try {
            locationClient.stop();
        }
        catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    @Override
    public void onReceive(String locationJson)
    {
        try {
            // A null reply or the literal "InternetException" triggers a new request instead of
            // parsing.
            if (locationJson == null || "InternetException".equals(locationJson)) {
                locationClient.getLocation();
                return;
            }
            JSONObject jsonObject = new JSONObject(locationJson);

            JSONObject jsonContent = jsonObject.optJSONObject("content");

            JSONObject result = jsonObject.optJSONObject("result");
            // Only replies whose result error is the string "161" become a Location. If the
            // "result" or "content" object is missing, the code throws and the catch below only
            // logs it.
            if (!"161".equals(result.optString("error"))) {
                return;
            }
            // If "radius" is absent, optDouble returns NaN, which then becomes the accuracy.
            double radius = jsonContent.optDouble("radius");
            JSONObject point = jsonContent.optJSONObject("point");
            double lng = point.optDouble("x"); // lng
            double lat = point.optDouble("y"); // lat

            Location location = new Location(BAIDU_PROVIDER);
            location.setTime(System.currentTimeMillis());
            location.setAccuracy((float) radius);
            location.setLatitude(lat);
            location.setLongitude(lng);

            Bundle bundle = new Bundle();
            bundle.putString("locationType", "mars");
            bundle.putInt("step", 1);
            bundle.putInt("type",1);
            location.setExtras(bundle);

            notifyLocatorMsg(location); //通知上层

            // Without isIstantStrategy(), the first accepted fix ends the session.
            if (!isIstantStrategy()) {
                stop();
            }
        }
        catch (Exception e) {
            LogUtils.d(e.getLocalizedMessage());
        }
    }
}
