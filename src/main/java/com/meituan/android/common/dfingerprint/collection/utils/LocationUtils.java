/*
 * Reads cell and position data through the telephony and location services. baseStation and nearly
 * both use cells and split its entries by isRegistered. cells returns an empty list when there is
 * no context, no fine location permission, or a service failure. append writes each GSM, WCDMA or
 * LTE cell as four comma-separated values and joins cells with semicolons. coordinate picks the
 * newest last known fix among the enabled providers.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.meituan.android.common.dfingerprint.utils.Permissions;

import java.util.List;

/**
 * The location values of the fingerprint: the serving cell (its country code, then network, area
 * and cell), the cells around it, and the last known position; "" for what can't be read (no
 * permission, no service, nothing known).
 */
public class LocationUtils {

    public static String baseStation(Context context) {
        StringBuilder out = new StringBuilder();
        for (CellInfo cell : cells(context)) {
            // Only cells the device is registered on are kept; a device with two SIMs can have
            // more than one, joined by ';'.
            if (cell.isRegistered()) {
                append(out, cell);
            }
        }
        return out.toString();
    }

    public static String nearly(Context context) {
        StringBuilder out = new StringBuilder();
        for (CellInfo cell : cells(context)) {
            if (!cell.isRegistered()) {
                append(out, cell);
            }
        }
        return out.toString();
    }

    @SuppressLint("MissingPermission")
    public static String coordinate(Context context) {
        // Either fine or coarse permission is enough here, whereas cells needs fine.
        if (context == null || (!Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION", context)
                && !Permissions.isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", context))) {
            return "";
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the greatest time, so a fresh network fix beats an old GPS
                // one; when times are equal, the first one found stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private static List<CellInfo> cells(Context context) {
        List<CellInfo> cells = null;
        if (context != null && Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION", context)) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getAllCellInfo can return null, and that result or any throw becomes the empty
                // list.
                cells = manager == null ? null : manager.getAllCellInfo();
            } catch (Throwable e) {
                cells = null;
            }
        }
        return cells == null ? java.util.Collections.<CellInfo>emptyList() : cells;
    }

    private static void append(StringBuilder out, CellInfo cell) {
        String value = null;
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            // Example: a GSM cell with MCC 460, MNC 01, LAC 4100 and CID 12345 gives
            // 460,01,4100,12345. An unknown code is written as null.
            value = id.getMccString() + "," + id.getMncString() + "," + id.getLac() + "," + id.getCid();
        } else if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            value = id.getMccString() + "," + id.getMncString() + "," + id.getLac() + "," + id.getCid();
        } else if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            // LTE puts its tracking area code and cell identity in the third and fourth places.
            // Other radio types add nothing.
            value = id.getMccString() + "," + id.getMncString() + "," + id.getTac() + "," + id.getCi();
        }
        if (value != null) {
            // The separator goes before every value except the first, so there is no leading or
            // trailing ';'.
            if (out.length() > 0) {
                out.append(';');
            }
            out.append(value);
        }
    }
}
