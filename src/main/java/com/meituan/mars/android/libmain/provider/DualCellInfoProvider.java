/*
 * Collects the serving and neighboring cell towers of one SIM slot (0 or 1) and writes them into a
 * JSON request object. fillCellTowers is the entry point. It calls fetchCellInfos, which calls
 * buildCellInfos to read the cell location, network type, operator code and neighbors from the
 * DualTelephonyInfoProvider. fillCellTowers then serializes each cell and checks whether the first
 * (serving) cell is plausible. Each slot has its own cached list, but one lastUpdateTime covers
 * both, so after a successful rebuild for either slot, both slots return their cached lists for
 * the next 60 seconds. getMccMnc parses the operator code and keeps the last good pair in a static
 * cache shared by all instances.
 */
package com.meituan.mars.android.libmain.provider;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.mars.android.libmain.utils.Reflect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 双卡基站扫描类
 */
public class DualCellInfoProvider {
    private static final String TAG = "DualCellInfoProvider";

    //整个生命周期是一个telephonyManager
    private TelephonyManager telephonyManager = null;

    /**
     * Last list built for slot 0: the first entry is the serving cell and the rest are neighbors.
     * buildCellInfos clears and refills this same list in place, so a list handed out earlier
     * changes on the next rebuild.
     */
    private List<CellInfo> mPrimaryCellInfos;

    /**
     * Same as the slot 0 list, but for slot 1.
     */
    private List<CellInfo> mSecondCellInfos;

    /**
     * Elapsed realtime of the last rebuild that found a valid serving cell. Both slots share it,
     * and it starts at 0, so the first call rebuilds unless the device booted less than a minute
     * ago.
     */
    private long lastUpdateTime;

    /**
     * Static, so it is shared across instances; it is only used to log the network type when that
     * type changes.
     */
    private static int lastNetworkType = -1;

    private Context mContext = null;

    /**
     * Source of per-slot cell location, network type, operator and neighbor data. buildCellInfos
     * calls it after only logging a null, so it needs to be non-null.
     */
    private DualTelephonyInfoProvider dualTelephonyProvider;

    /**
     * If getting the telephony service fails, the failure is only logged and telephonyManager
     * stays null, which later makes getMccMnc skip the operator query.
     */
    public DualCellInfoProvider(Context context, DualTelephonyInfoProvider dualTelephonyProvider) {
        mContext = context;

        try {
            this.telephonyManager = (TelephonyManager) mContext.
                    getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            LogUtils.d("TAG" + "init exception: " + e.getMessage());
        }

        mPrimaryCellInfos = new ArrayList<>();
        mSecondCellInfos = new ArrayList<>();
        lastUpdateTime = 0;

        this.dualTelephonyProvider = dualTelephonyProvider;
    }

    /**
     * 0:主卡 1:副卡
     */
    private List<CellInfo> fetchCellInfos(int index) {
        // Rebuilds the list for the slot and stores it back into that slot's cache. An exception
        // in buildCellInfos is logged and becomes a null return, leaving the cache untouched.
        // Index 0 selects the primary list and any other value selects the second.
        List<CellInfo> cellInfos = null;
        try {
            cellInfos = buildCellInfos(index);
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        if (cellInfos == null) {
            return null;
        }
        if (index == 0) {
            mPrimaryCellInfos = cellInfos;
        } else {
            mSecondCellInfos = cellInfos;
        }
        return cellInfos;
    }

    /**
     * Uses the type code from LocationUtils.getCellLocT to decide whether a location looks real.
     * Code 1 is checked as GSM by LAC and CID bounds, code 2 through reflective ID getters, and
     * any other code is accepted. A null location gives false.
     */
    private boolean isValidCellLocation(CellLocation cellLocation) {
        boolean valid = false;
        if (cellLocation != null) {
            int cellLocType = LocationUtils.getCellLocT(cellLocation, mContext);
            switch (cellLocType) {
                case 1: {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    // LAC must not be -1 or 0 and must be at most 65535. CID must not be -1, 0 or
                    // 65535 and must be below 268435455. For example, LAC 4120 with CID 65535 is
                    // rejected, while CID 65534 passes.
                    valid = gsmCellLocation.getLac() != -1
                            && gsmCellLocation.getLac() != 0
                            && gsmCellLocation.getLac() <=  65535
                            && gsmCellLocation.getCid() != -1
                            && gsmCellLocation.getCid() != 0
                            && gsmCellLocation.getCid() != 65535
                            && gsmCellLocation.getCid() <  268435455;
                    // CIDs 8, 10 and 33 are only logged; they do not change the result.
                    switch (gsmCellLocation.getCid()) {
                        case 8:
                        case 10:
                        case 33:
                            LogUtils.d("cgi|fake");
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 2: {
                    try {
                        // Reflection lets this run on any CellLocation subclass. The system ID
                        // must be positive, and the network and base station IDs must be
                        // non-negative. If any getter call throws, the location is accepted.
                        valid = Reflect.invokeIntMethod(cellLocation, "getSystemId", new Object[0]) > 0 &&
                                Reflect.invokeIntMethod(cellLocation, "getNetworkId", new Object[0]) >= 0 &&
                                Reflect.invokeIntMethod(cellLocation, "getBaseStationId", new Object[0]) >= 0;
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                        valid = true;
                    }
                    break;
                }

                default: {
                    LogUtils.d(TAG + "cgiUseful into default: " + cellLocType);
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Applies the same LAC and CID bounds as the GSM branch, plus a null check; buildCellInfos
     * uses it to filter neighbors before adding them.
     */
    private boolean isValidNeighboringCell(NeighboringCellInfo neighboringCellInfo) {
        return neighboringCellInfo != null
                && neighboringCellInfo.getLac() != -1
                && neighboringCellInfo.getLac() != 0
                && neighboringCellInfo.getLac() <= 65535
                && neighboringCellInfo.getCid() != -1
                && neighboringCellInfo.getCid() != 0
                && neighboringCellInfo.getCid() != 65535
                && neighboringCellInfo.getCid() < 268435455;
    }

    /**
     * 只检测了主小区的合法性
     */
    private boolean isValidCellInfoList(List<CellInfo> cellInfos) {
        // Only the first entry is checked. It is turned back into a platform CellLocation so that
        // the rules in isValidCellLocation apply to cached data too. An entry whose radioType is
        // neither gsm nor cdma gives false.
        if (cellInfos != null && cellInfos.size() != 0) {
            //对主小区做合法性检测
            CellLocation cellLocation = null;
            try {
                CellInfo mainCellInfo = cellInfos.get(0);

                if (mainCellInfo == null) {
                    return false;
                }

                if ("gsm".equals(mainCellInfo.radioType)) {
                    GsmCellLocation gsmCellLocation = new GsmCellLocation();
                    gsmCellLocation.setLacAndCid(mainCellInfo.lac, mainCellInfo.cid);
                    cellLocation = gsmCellLocation;
                } else if ("cdma".equals(mainCellInfo.radioType)) {
                    CdmaCellLocation cdmaCellLocation = new CdmaCellLocation();
                    // The CDMA latitude and longitude are passed as 0, since validation only looks
                    // at sid, nid and bid.
                    cdmaCellLocation.setCellLocationData(mainCellInfo.bid, 0, 0, mainCellInfo.sid, mainCellInfo.nid);
                    cellLocation = cdmaCellLocation;
                }

                if (cellLocation == null) {
                    LogUtils.d("cellLocation is null");
                    return false;
                }
            } catch (Exception e) {
                LogUtils.d("get cellLocation exception: " + e.getMessage());
                return false;
            }
            return isValidCellLocation(cellLocation);
        }
        return false;
    }

    /**
     * Returns the slot's cached list if the last successful rebuild was under 60 seconds ago.
     * Otherwise it clears the list and refills it with the serving cell followed by valid GSM
     * neighbors. When the serving cell fails validation, the cleared, empty list is returned and
     * lastUpdateTime is not advanced, so the next call tries again.
     */
    private List<CellInfo> buildCellInfos(int index) {
        int signalStrength = -50;
        // Produces a random value in (-100, -50], used as the serving cell's signal strength. With
        // random 0.4 this is -50*0.4 - 50 = -70.
        signalStrength = (int) (signalStrength * Math.random() + signalStrength);
        List<CellInfo> cellInfos = null;
        if (index == 0) {
            cellInfos = mPrimaryCellInfos;
        } else {
            cellInfos = mSecondCellInfos;
        }
        if (SystemClock.elapsedRealtime() - lastUpdateTime < 60 * 1000) {
            LogUtils.d("cellid gson time not out");
            return cellInfos;
        }
        // Because the cached list is cleared in place, fetchCellInfos stores the same object back.
        cellInfos.clear();
        if (dualTelephonyProvider == null) {
            LogUtils.d("cellid gson mDualTelephonyProvider null");

        }
        CellLocation cellLocation = dualTelephonyProvider.getCellLocation(index);
        if (isValidCellLocation(cellLocation)) {
            CellInfo mainCellInfo = new CellInfo();
            cellInfos.add(mainCellInfo);
            // Only a valid serving cell advances the shared timestamp.
            lastUpdateTime = SystemClock.elapsedRealtime();
            mainCellInfo.signalStrength = signalStrength;
            int networkType = dualTelephonyProvider.getNetworkType(index);
            if (lastNetworkType != networkType) {
                lastNetworkType = networkType;
                LogUtils.d("cellid gson cellLocation mTeleManager.getNetworkType() " + networkType);
            }
            try {
                String[] strArr = getMccMnc(index);
                mainCellInfo.mcc = Integer.parseInt(strArr[0]);
                mainCellInfo.mnc = Integer.parseInt(strArr[1]);
            } catch (Exception e) {
                // Reached when the operator parts do not parse as integers: mcc becomes 999, and
                // mnc becomes 0 for network types 1 or 2 and 1 otherwise. An operator with no
                // usable value reaches here only as "0" strings from getMccMnc, which parse to mcc
                // 0 and mnc 0 instead.
                mainCellInfo.mcc = 999;
                int radioType = dualTelephonyProvider.getNetworkType(index);
                if (radioType == 1 || radioType == 2) {
                    mainCellInfo.mnc = 0;
                } else {
                    mainCellInfo.mnc = 1;
                }
            }
            LogUtils.d("cell mcc :" + mainCellInfo.mcc + " mnc:" + mainCellInfo.mnc);
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                mainCellInfo.cid = gsmCellLocation.getCid();
                mainCellInfo.lac = gsmCellLocation.getLac();

                mainCellInfo.radioType = "gsm";

                // Neighbors are read only when the slot's network type is not 4. Each kept
                // neighbor inherits the serving cell's mcc and mnc.
                if (networkType != 4) {
                    List<NeighboringCellInfo> neighbours = dualTelephonyProvider.getNeighboringCellInfo(index);
                    if (neighbours != null) {
                        for (NeighboringCellInfo neighbour : neighbours) {
                            if (isValidNeighboringCell(neighbour)) {
                                CellInfo cellInfo = new CellInfo();
                                cellInfo.mcc = mainCellInfo.mcc;
                                cellInfo.mnc = mainCellInfo.mnc;
                                cellInfo.cid = neighbour.getCid();
                                cellInfo.lac = neighbour.getLac();
                                // Converts RSSI in ASU to dBm; an RSSI of 10 gives 10*2 - 113 =
                                // -93.
                                cellInfo.signalStrength = (neighbour.getRssi() * 2 - 113);
                                cellInfo.radioType = "gsm";
                                cellInfos.add(cellInfo);
                            }
                        }
                    }
                }
            } else if (cellLocation instanceof CdmaCellLocation) {

                // CDMA cells carry sid, nid and bid instead of lac and cid, plus the base station
                // coordinates. No neighbors are added for CDMA.
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;

                mainCellInfo.sid = cdmaCellLocation.getSystemId();
                mainCellInfo.nid = cdmaCellLocation.getNetworkId();
                mainCellInfo.bid = cdmaCellLocation.getBaseStationId();
                mainCellInfo.cdmaLat = cdmaCellLocation.getBaseStationLatitude();
                mainCellInfo.cdmaLon = cdmaCellLocation.getBaseStationLongitude();

                mainCellInfo.radioType = "cdma";

                LogUtils.d("cdmaCell sid:" + mainCellInfo.sid + " nid:" + mainCellInfo.nid + " bid:" + mainCellInfo.bid);

            }

        } else {
            LogUtils.d("cellid gson cellLocation null or invalid");
        }
        return cellInfos;
    }

    //cached mcc and mnc for later use
    private static String[] cachedMccMnc = null;

    /**
     * Splits the slot's operator string into mcc (the first three digits) and mnc (the rest); for
     * example, "46001" gives "460" and "01". The string must be non-empty, all digits and at least
     * 5 characters long, otherwise both parts stay "0".
     */
    private String[] getMccMnc(int index) {
        String networkOperator = null;
        if (telephonyManager != null) {
            networkOperator = dualTelephonyProvider.getNetworkOperator(index);
        }

        String[] strArr = new String[]{"0", "0"};
        boolean networkOperatorIllegal = false;
        if (TextUtils.isEmpty(networkOperator)) {
            LogUtils.d("Network Operator String is null or empty");
        } else if (!TextUtils.isDigitsOnly(networkOperator)) {
            LogUtils.d("Network Operator is illegal,str: " + networkOperator);
        } else if (networkOperator.length() <= 4) {
            LogUtils.d("Length of network operator is less than 4,str: " + networkOperator);
        } else {
            // Set true only when the string passed every check above, so the split below can run.
            networkOperatorIllegal = true;
        }

        if (networkOperatorIllegal) {
            strArr[0] = networkOperator.substring(0, 3);
            strArr[1] = networkOperator.substring(3);
        }

        int tmp = 0;
        try {
            tmp = Integer.parseInt(strArr[0]);
        } catch (Exception e) {
        }
        // An mcc of all zeros, such as "000", is normalized to "0" so the check below treats it as
        // missing.
        if (tmp == 0) {
            strArr[0] = "0";
        }

        // A pair with neither part "0" is cached. When both parts are "0", the cached pair, if
        // there is one, is returned instead. A pair with only one "0" part is returned as is and
        // is not cached.
        if (strArr[0].equals("0") || strArr[1].equals("0")) {
            if (strArr[0].equals("0") && strArr[1].equals("0") && cachedMccMnc != null) {
                strArr = cachedMccMnc;
                LogUtils.d("Failed to obtain mcc and mnc,the cache value would be used");
            }

        } else {
            cachedMccMnc = strArr;
        }

        return strArr;
    }

    /**
     * return true when mainCellLocation is useful.
     */
    public boolean fillCellTowers(JSONObject jsonObject, int index) {
        // Out-of-range indices fall back to slot 1; for example, 5 and -1 both become 1.
        if (index > 1 || index < 0) {
            index = 1;
        }
        List<CellInfo> cellInfos = fetchCellInfos(index);
        JSONArray jsonArray = new JSONArray();
        //no cell info
        if (cellInfos != null && cellInfos.size() <= 0) {
            // An empty list means the serving cell was invalid at the last rebuild. A null list
            // instead falls through and ends as false from isValidCellInfoList.
            LogUtils.d(TAG + "error:no support dual sim or no radio info has been scanned");
            return false;
        }

        try {
            if (cellInfos != null && !cellInfos.isEmpty()) {
                CellInfo mainCell = cellInfos.get(0);
                // The top-level country code, network code and radio type come from the serving
                // cell. An mcc of 460 selects zh_CN, and any other value selects en_US.
                jsonObject.put("home_mobile_country_code", mainCell.mcc);
                jsonObject.put("home_mobile_network_code", mainCell.mnc);
                if (mainCell.mcc == 460) {
                    jsonObject.put("address_language", "zh_CN");
                } else {
                    jsonObject.put("address_language", "en_US");
                }
                jsonObject.put("radio_type", mainCell.radioType);
                JSONObject cellJson = null;
                // Every cell, serving cell first, becomes one array entry holding both GSM and
                // CDMA fields. Cells whose lac, cid, sid, nid and bid are all 0 are skipped.
                for (CellInfo cell : cellInfos) {
                    //invalid cell info
                    if (cell.sid == 0 && cell.nid == 0 && cell.bid == 0 && cell.lac == 0 && cell.cid == 0) {
                        continue;
                    }

                    cellJson = new JSONObject();
                    cellJson.put("mobile_country_code", cell.mcc);
                    cellJson.put("mobile_network_code", cell.mnc);
                    cellJson.put("location_area_code", cell.lac);
                    cellJson.put("cell_id", cell.cid);
                    cellJson.put("system_id", cell.sid);
                    cellJson.put("network_id", cell.nid);
                    cellJson.put("base_station_id", cell.bid);
                    cellJson.put("cdma_lat", cell.cdmaLat);
                    cellJson.put("cdma_lon", cell.cdmaLon);
                    cellJson.put("signal_strength", cell.signalStrength);
                    jsonArray.put(cellJson);
                }

                // Slot 0 writes cell_towers and slot 1 writes cell_towers2, so both slots can be
                // filled into the same object.
                if (index == 0) {
                    jsonObject.put("cell_towers", jsonArray);
                } else {
                    jsonObject.put("cell_towers2", jsonArray);
                }
            }
        } catch (Throwable e) {
            // A JSON error is only logged; any fields written before it stay in the object.
            LogUtils.d("add cellInfo error: " + e.getMessage());
        }

        // The result reflects only the serving cell's validity, whether or not the JSON was fully
        // written.
        return isValidCellInfoList(cellInfos);
    }
}
