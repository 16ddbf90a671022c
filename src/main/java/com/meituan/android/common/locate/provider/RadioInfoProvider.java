/*
 * Reads TelephonyManager's cell list and converts each GSM, WCDMA, LTE or CDMA entry into the
 * SDK's CellInfo, setting only the fields of that radio type plus signal strength in dBm and the
 * entry's age; entries of any other kind are skipped. A missing manager, a missing permission or a
 * null list gives an empty result.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells that the phone's radio reports, read from the TelephonyManager.
 */
public class RadioInfoProvider {
    private final TelephonyManager telephonyManager;

    public RadioInfoProvider(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return the registered and neighbouring cells; empty without a radio or the permission
     */
    public List<CellInfo> getCellInfos() {
        // A new list on each call; every early return hands back this empty list, never null.
        List<CellInfo> cells = new ArrayList<>();
        if (telephonyManager == null) {
            return cells;
        }
        List<android.telephony.CellInfo> all;
        try {
            all = telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            LogUtils.log(getClass(), e);
            return cells;
        }
        if (all == null) {
            return cells;
        }
        // Read once so every cell's age uses the same reference; both this clock and
        // CellInfo.getTimeStamp count nanoseconds since boot.
        long now = SystemClock.elapsedRealtimeNanos();
        for (android.telephony.CellInfo info : all) {
            CellInfo cell = new CellInfo();
            if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                cell.radio_type = "gsm";
                cell.mcc = id.getMcc();
                cell.mnc = id.getMnc();
                cell.lac = id.getLac();
                cell.cid = id.getCid();
                cell.rss = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
            } else if (info instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                cell.radio_type = "wcdma";
                cell.mcc = id.getMcc();
                cell.mnc = id.getMnc();
                cell.lac = id.getLac();
                cell.cid = id.getCid();
                cell.rss = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
            } else if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                cell.radio_type = "lte";
                cell.mcc = id.getMcc();
                cell.mnc = id.getMnc();
                // LTE fills tac, nci and pci instead of lac and cid, which stay 0; fields of the
                // other radio types likewise keep their defaults.
                cell.tac = id.getTac();
                cell.nci = id.getCi();
                cell.pci = id.getPci();
                cell.rss = ((CellInfoLte) info).getCellSignalStrength().getDbm();
            } else if (info instanceof CellInfoCdma) {
                CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
                cell.radio_type = "cdma";
                cell.sid = id.getSystemId();
                cell.nid = id.getNetworkId();
                cell.bid = id.getBasestationId();
                // CDMA gives its position in quarter seconds of arc.
                cell.cdmalat = id.getLatitude() / 14400.0;
                // 14400 quarter seconds make one degree, so a raw value of 1728000 gives 120.0
                // degrees.
                cell.cdmalon = id.getLongitude() / 14400.0;
                cell.rss = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
            } else {
                // Skipped entries add nothing, so the result may hold fewer cells than the radio
                // reported.
                continue;
            }
            // Age in milliseconds: with now at 5000000000 ns and a timestamp of 3500000000 ns,
            // cgiage is 1500000000 / 1000000 = 1500.
            cell.cgiage = (now - info.getTimeStamp()) / 1000000L;
            cells.add(cell);
        }
        return cells;
    }
}
