package com.meituan.android.common.locate.util;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The location SDK's rules on fixes: which fix is usable, which of two is better, and whether a
 * loader's last fix may still be given out.
 */
public class LocationUtils {
    /** A fix this much newer than the current one wins whatever its accuracy. */
    private static final long SIGNIFICANT_TIME = 2 * 60 * 1000;
    /** A less accurate fix still wins when it is newer and no more than this many metres worse. */
    private static final float SIGNIFICANT_ACCURACY = 200;

    /** The user whose fixes the SDK takes, as the host set it. */
    private static volatile String userid;

    public static void setUserid(String id) {
        userid = id;
    }

    public static boolean isValidLocation(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) {
            return false;
        }
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    public static boolean isBetterLocation(Context context, LocationInfo newInfo, LocationInfo currentBest) {
        if (newInfo == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }
        return isBetter(newInfo.location, newInfo.locationGotTime, currentBest.location, currentBest.locationGotTime);
    }

    public static boolean isBetterMtLocation(Context context, MtLocationInfo newInfo, MtLocationInfo currentBest) {
        if (newInfo == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }
        return isBetter(newInfo.location, newInfo.locationGotTime, currentBest.location, currentBest.locationGotTime);
    }

    private static boolean isBetter(Location location, long gotTime, Location current, long currentGotTime) {
        long timeDelta = gotTime - currentGotTime;
        if (timeDelta > SIGNIFICANT_TIME) {
            return true;
        }
        if (timeDelta < -SIGNIFICANT_TIME) {
            return false;
        }
        boolean isNewer = timeDelta >= 0;
        float accuracyDelta = accuracyOf(location) - accuracyOf(current);
        if (accuracyDelta < 0) {
            return true;
        }
        if (isNewer && accuracyDelta == 0) {
            return true;
        }
        return isNewer && accuracyDelta <= SIGNIFICANT_ACCURACY
                && location.getProvider() != null && location.getProvider().equals(current.getProvider());
    }

    private static float accuracyOf(Location location) {
        return location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
    }

    /**
     * Whether a loader may give out its last fix again: it must be a valid fix of the last two
     * minutes; strictly, the phone must also still see one of the Wi-Fi networks or cells that it
     * saw when the fix was given out.
     */
    public static boolean lastLocationIsAvaliable(RadioInfoProvider radioInfoProvider, WifiInfoProvider wifiInfoProvider,
                                                  Location cachedLocation, boolean strict) {
        if (!isValidLocation(cachedLocation)
                || Math.abs(System.currentTimeMillis() - cachedLocation.getTime()) > SIGNIFICANT_TIME) {
            return false;
        }
        if (!strict) {
            return true;
        }
        List<ScanResult> lastWifi = CacheLocationInfoProvider.getLastLoaderWifiInfo();
        List<com.meituan.android.common.locate.provider.CellInfo> lastCells = CacheLocationInfoProvider.getLastLoaderCellInfo();
        if (lastWifi.isEmpty() && lastCells.isEmpty()) {
            return true;
        }
        Set<String> seen = new HashSet<>();
        for (ScanResult result : lastWifi) {
            seen.add(result.BSSID);
        }
        for (com.meituan.android.common.locate.provider.CellInfo cell : lastCells) {
            seen.add(cellKey(cell));
        }
        if (wifiInfoProvider != null) {
            for (ScanResult result : wifiInfoProvider.getWifiInfos()) {
                if (seen.contains(result.BSSID)) {
                    return true;
                }
            }
        }
        if (radioInfoProvider != null) {
            for (com.meituan.android.common.locate.provider.CellInfo cell : radioInfoProvider.getCellInfos()) {
                if (seen.contains(cellKey(cell))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The key of what the phone sees around it now: the valid Wi-Fi BSSIDs, then the cells.
     */
    public static String getKeyInfoFinger(Context context) {
        StringBuilder finger = new StringBuilder();
        for (ScanResult result : WifiInfoProvider.getSingleton(context).getWifiInfos()) {
            if (WifiUtils.isValidMac(result.BSSID)) {
                finger.append(result.BSSID).append(',');
            }
        }
        finger.append('|');
        for (com.meituan.android.common.locate.provider.CellInfo cell : new RadioInfoProvider(context).getCellInfos()) {
            finger.append(cellKey(cell)).append(',');
        }
        return finger.toString();
    }

    private static String cellKey(com.meituan.android.common.locate.provider.CellInfo cell) {
        return cell.radio_type + ":" + cell.mcc + ":" + cell.mnc + ":" + cell.lac + ":" + cell.cid + ":" + cell.tac
                + ":" + cell.nci + ":" + cell.sid + ":" + cell.nid + ":" + cell.bid;
    }
}
