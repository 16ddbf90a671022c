/*
 * Holds static checks that BLE scanning code needs: a runtime permission, whether location
 * services are on, and whether the caller is on the main thread. The two Android checks return
 * true on versions where the check does not apply.
 */
package com.android.scancenter.scan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;

public class ContextUtils {


    public static boolean checkPermission(@SuppressWarnings("SameParameterValue") String permission, @Nullable Context context) {
        // Before API 23 permissions are granted at install time, so this returns true even if
        // context is null. From API 23 on, a null context returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (context == null) return false;
        return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
    }

    // 7.0以下不检查定位服务
    public static boolean isLocationServiceEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 定位功能是否打开
        if (locationManager != null) {
            // API 28 and above have a single switch for location. Older versions count location as
            // on if either the GPS or the network provider is enabled.
            if (Build.VERSION.SDK_INT >= 28) {
                return locationManager.isLocationEnabled();

            } else {
                return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            }

        } else {
            // With no LocationManager the check does not block the caller and reports location as
            // enabled.
            return true;
        }
    }

    public static boolean isMainThread(){
      // myLooper is null on threads without a Looper, so those threads give false.
      return   Looper.getMainLooper() == Looper.myLooper();

    }

}
