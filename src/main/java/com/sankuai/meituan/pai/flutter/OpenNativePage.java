package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import com.meituan.pai.mt_custom_image_picker.IOpenNativePage;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class OpenNativePage implements IOpenNativePage, PluginRegistry.ActivityResultListener {
    /**
     * Only the latest openPage call is kept, and it is set to null once answered so it cannot
     * reply twice.
     */
    private MethodChannel.Result pendingResult;

    @Override
    public void openPage(Activity currentActivity, MethodCall methodCall, MethodChannel.Result result) {
        pendingResult = result;
        double lat = 0;
        double lng = 0;
        double limit = 0;
        // Only ClassCastException is caught; values not read before it is thrown stay at 0.
        try {
            limit = methodCall.argument("limit");
            Map<String, Object> location = methodCall.argument("location");
            methodCall.argument("address").toString();
            lat = Double.parseDouble(location.get("lat").toString());
            lng = Double.parseDouble(location.get("lng").toString());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("paidian://selectpoi"));
        intent.putExtra("location", new LatLng(lat, lng));
        intent.putExtra("limit", limit);
        // The request code 4000 must match the one tested in onActivityResult.
        currentActivity.startActivityForResult(intent, 4000);
    }

    @Override
    public boolean onActivityResult(int i, int i1, Intent intent) {
        // For any other result code of request 4000, the pending result is answered with null.
        if (i1 == 142) {
            double lat = intent.getDoubleExtra("lat", 0D);
            // The native extras "lon" and "addressSubmit" are returned to Flutter as "lng" and
            // "address".
            double lng = intent.getDoubleExtra("lon", 0D);
            final Map<String, Object> response = new ArrayMap<>();
            response.put("lat", lat);
            response.put("lng", lng);
            response.put("address", intent.getStringExtra("addressSubmit"));
            final Map<String, Object> operationInfoResponse = new ArrayMap<>();
            operationInfoResponse.put("hasDragMap", intent.getBooleanExtra("isDragMap", false));
            response.put("operationInfo", operationInfoResponse);
            // The null check stops a second result from reaching a Result that has already been
            // answered.
            if (pendingResult != null) {
                pendingResult.success(response);
                pendingResult = null;
            }
        } else if (i == 4000 && pendingResult != null) {
            pendingResult.success(null);
            pendingResult = null;
        }
        // Always returns false, so the result is not marked as handled and other listeners may
        // also see it.
        return false;
    }
}
