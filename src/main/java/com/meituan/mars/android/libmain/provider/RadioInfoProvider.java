/*
 * Reads the cells the telephony service reports and turns each GSM, WCDMA, LTE or CDMA entry into
 * a flat CellInfo, with the registered cells first. It can also write such a list into a JSON
 * request as "cell_towers". One instance is shared, and every getInstance call re-points it at the
 * caller's application context, fetching a fresh TelephonyManager when that context has changed.
 * Read failures are logged and give an empty list rather than an exception.
 */
package com.meituan.mars.android.libmain.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.meituan.mars.android.libmain.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered cell towers, as the offline lookup and the offline log read them.
 */
@SuppressLint("MissingPermission")
public class RadioInfoProvider {
    private static volatile RadioInfoProvider instance;
    private volatile TelephonyManager telephonyManager;

    private volatile Context appContext;

    private RadioInfoProvider(Context context) {
        this.appContext = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Follows the application the caller names, so a new application gets its own services.
     */
    private void attach(Context ctx) {
        Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        // Compared by identity, so the same application object keeps the existing manager.
        if (app != appContext) {
            this.appContext = app;
            this.telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public static RadioInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (RadioInfoProvider.class) {
                if (instance == null) {
                    instance = new RadioInfoProvider(context.getApplicationContext() == null ? context : context.getApplicationContext());
                }
            }
        }
        // Runs on every call, not only at creation, so the instance follows whichever application
        // asked last.
        instance.attach(context);
        return instance;
    }

    /**
     * The registered cells first; empty when the radio gives none or may not be read.
     */
    public List<CellInfo> getCellInfoList() {
        List<CellInfo> cells = new ArrayList<>();
        List<android.telephony.CellInfo> all = null;
        try {
            // getAllCellInfo may throw (for example a SecurityException without location
            // permission) or return null; both end in the empty list below.
            all = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        if (all == null) {
            return cells;
        }
        for (android.telephony.CellInfo info : all) {
            CellInfo cell = toCellInfo(info);
            // Radio types that toCellInfo does not handle come back as null and are dropped.
            if (cell == null) {
                continue;
            }
            if (info.isRegistered()) {
                // Inserting at index 0 reverses the registered cells among themselves: [A, B
                // registered, C registered] becomes [B, A], then [C, B, A].
                cells.add(0, cell);
            } else {
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * Gives the same list as getCellInfoList; each call queries the radio again.
     */
    public List<CellInfo> getCellList() {
        return getCellInfoList();
    }

    /**
     * The GSM-family branches fill mcc/mnc/lac/cid, and CDMA fills sid/nid/bid plus coordinates.
     * Fields a branch does not set keep whatever CellInfo starts them with.
     */
    private static CellInfo toCellInfo(android.telephony.CellInfo info) {
        CellInfo cell = new CellInfo();
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            cell.radioType = "gsm";
            cell.mcc = id.getMcc();
            cell.mnc = id.getMnc();
            cell.lac = id.getLac();
            cell.cid = id.getCid();
            cell.signalStrength = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            cell.radioType = "wcdma";
            cell.mcc = id.getMcc();
            cell.mnc = id.getMnc();
            cell.lac = id.getLac();
            cell.cid = id.getCid();
            cell.signalStrength = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            cell.radioType = "lte";
            cell.mcc = id.getMcc();
            cell.mnc = id.getMnc();
            // LTE has no LAC or CID, so its tracking area code and cell identity take those two
            // slots.
            cell.lac = id.getTac();
            cell.cid = id.getCi();
            cell.signalStrength = ((CellInfoLte) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
            cell.radioType = "cdma";
            cell.sid = id.getSystemId();
            cell.nid = id.getNetworkId();
            cell.bid = id.getBasestationId();
            cell.cdmaLat = id.getLatitude();
            cell.cdmaLon = id.getLongitude();
            cell.signalStrength = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
        } else {
            return null;
        }
        // The offline data keeps CDMA cells apart; every other radio is looked up like GSM.
        cell.networkType = "cdma".equals(cell.radioType) ? "cdma" : "gsm";
        // cellKey is only the network type, so every non-CDMA cell gets the key "gsm".
        cell.cellKey = cell.networkType;
        return cell;
    }

    /**
     * Puts "cell_towers": [{...}] into json.
     */
    public void addCellTowers(JSONObject json, List<CellInfo> cells) throws JSONException {
        // Every cell is written with all eight identity fields plus signal strength, including
        // fields its radio type left unset. networkType, cellKey and the CDMA coordinates stay
        // out. A null list gives an empty array, not a missing key.
        JSONArray towers = new JSONArray();
        if (cells != null) {
            for (CellInfo cell : cells) {
                JSONObject tower = new JSONObject();
                tower.put("radio_type", cell.radioType);
                tower.put("mcc", cell.mcc);
                tower.put("mnc", cell.mnc);
                tower.put("lac", cell.lac);
                tower.put("cid", cell.cid);
                tower.put("sid", cell.sid);
                tower.put("nid", cell.nid);
                tower.put("bid", cell.bid);
                tower.put("signal_strength", cell.signalStrength);
                towers.put(tower);
            }
        }
        json.put("cell_towers", towers);
    }
}
