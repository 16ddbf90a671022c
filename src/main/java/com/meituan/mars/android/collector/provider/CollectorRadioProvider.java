/*
 * Reads the serving cell's location from TelephonyManager and filters out implausible values.
 * getCellLocation tries up to four sources in a fixed order and stops at the first result that
 * isValidCellLocation accepts. The second source goes through extractCellLocation, which uses
 * reflection to turn a CellInfo list into a GsmCellLocation or CdmaCellLocation. Each rejection
 * sets the shared status field. isValidNeighboringCell applies the GSM LAC/CID bounds to neighbour
 * cells, and getCellLocationType classifies a location without using the other methods.
 */
package com.meituan.mars.android.collector.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.utils.Reflect;
import com.meituan.mars.android.collector.utils.Utils;

import java.util.List;

public class CollectorRadioProvider {
    /**
     * Set once in the constructor; if it is null, getCellLocation returns null without trying any
     * source.
     */
    TelephonyManager telephonyManager = null;
    Context context = null;
    /**
     * Starts at -1 and is set to 9 only when isValidCellLocation rejects a location; nothing here
     * resets it.
     */
    int status = -1;

    public CollectorRadioProvider() {
        // The context comes from LocationCollector, not from a parameter, so it must already be
        // available before construction.
        context = LocationCollector.getContext();
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Checks run in order: radio off or a null location give 9, and a GsmCellLocation gives 1.
     * Uses the context argument, not the field.
     */
    public int getCellLocationType(CellLocation cellLocation, Context context) {
        int type = 9;
        if (Utils.isRadioOff(context))
            return type;

        if (cellLocation == null)
            return 9;

        if (cellLocation instanceof GsmCellLocation) {
            return 1;
        }

        try {
            // This only checks that the CdmaCellLocation class can be loaded, not the instance's
            // type, so any other non-null location yields 2; 9 comes back only if the lookup
            // throws.
            Class.forName("android.telephony.cdma.CdmaCellLocation");
            return 2;
        } catch (Exception e) {
            Utils.logException(e);

        }

        return type;
    }

    /**
     * 获取基站信息
     */
    @SuppressLint("MissingPermission")
    public CellLocation getCellLocation() {
        Utils.log("cgi|get sim1");
        CellLocation cellLocation = null;

        if (telephonyManager == null)
            return cellLocation;

        // 1
        try {
            // Any exception here, such as a SecurityException when location permission is missing,
            // is swallowed and leaves null, so the next source is tried.
            cellLocation = telephonyManager.getCellLocation();
        } catch (Exception e) {
        }
        if (isValidCellLocation(cellLocation)) {
            Utils.log("cgi|sim1#1");
            return cellLocation;
        }

        // 1.1
        try {
            // Called by reflection, so a missing method is logged at error level instead of
            // crashing. Unlike the later stages, this assigns the result even when it is null,
            // which replaces an invalid result from stage 1.
            Object list = Reflect.invokeMethod(telephonyManager,
                    "getAllCellInfo");
            cellLocation = extractCellLocation((List<?>) list);
        } catch (NoSuchMethodException e) {
            Utils.logWithLevel("cgi|sim1 \u2297 getAllCellInfo", true,
                    "e");
        } catch (Exception e) {
            Utils.logException(e);
        }
        if (isValidCellLocation(cellLocation)) {
            Utils.log("cgi|sim1#2");
            return cellLocation;
        }

        // 2
        try {
            // Only a non-null result overwrites cellLocation, so if this returns null, an earlier
            // invalid value is checked again.
            Object location = Reflect.invokeMethod(telephonyManager,
                    "getCellLocationExt", 1);
            if (location != null) {
                cellLocation = (CellLocation) location;
            }
        } catch (NoSuchMethodException e) {
            Utils.logWithLevel("cgi|sim1 \u2297 getCellLocationExt",
                    true, "e");
        } catch (Exception e) {
            Utils.logException(e);
        }
        if (isValidCellLocation(cellLocation)) {
            Utils.log("cgi|sim1#3");
            return cellLocation;
        }

        // 3
        try {
            Object location = Reflect.invokeMethod(telephonyManager,
                    "getCellLocationGemini", 1);
            if (location != null) {
                cellLocation = (CellLocation) location;
            }
        } catch (NoSuchMethodException e) {
            Utils.logWithLevel("cgi|sim1 \u2297 getCellLocationGemini",
                    true, "e");
        } catch (Exception e) {
            Utils.logException(e);
        }
        if (isValidCellLocation(cellLocation)) {
            Utils.log("cgi|sim1#4");
            return cellLocation;
        }

        // All checks failed, but the last value obtained is still returned, possibly invalid or
        // null, so callers cannot assume it passed validation.
        return cellLocation;
    }

    /**
     * 从 CellInfo 列表中取第一个能解析出的基站位置。
     */
    @SuppressWarnings({"unchecked"})
    private CellLocation extractCellLocation(List cells) {
        if ((cells != null) && (!cells.isEmpty())) {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            CellLocation cellLocation = null;
            GsmCellLocation gsmCellLocation = null;
            int netType = 0;
            // Returns at the first non-null cell whose CellInfo type is recognized and whose
            // getCellIdentity is non-null; later cells are ignored. An exception on one cell is
            // logged and the loop moves on.
            for (int i = 0; i < cells.size(); i++) {
                Object cell = cells.get(i);
                if (cell == null) {
                    continue;
                }
                try {
                    // The four classes are loaded on every pass; if any one is absent, loadClass
                    // throws and every cell is skipped through the catch.
                    Class cellGsm = classLoader
                            .loadClass("android.telephony.CellInfoGsm");
                    Class cellWcdma = classLoader
                            .loadClass("android.telephony.CellInfoWcdma");
                    Class cellLte = classLoader
                            .loadClass("android.telephony.CellInfoLte");
                    Class cellCdma = classLoader
                            .loadClass("android.telephony.CellInfoCdma");

                    // Reset for each cell so an unrecognized cell does not inherit the previous
                    // cell's type.
                    netType = 0;
                    if (cellGsm.isInstance(cell)) {
                        netType = 1;
                    } else if (cellWcdma.isInstance(cell)) {
                        netType = 2;
                    } else if (cellLte.isInstance(cell)) {
                        netType = 3;
                    } else if (cellCdma.isInstance(cell)) {
                        netType = 4;
                    }

                    if (netType <= 0) {
                        continue;
                    }

                    Object cellCast = null;
                    if (netType == 1) {
                        cellCast = cellGsm.cast(cell);
                    } else if (netType == 2) {
                        cellCast = cellWcdma.cast(cell);
                    } else if (netType == 3) {
                        cellCast = cellLte.cast(cell);
                    } else if (netType == 4) {
                        cellCast = cellCdma.cast(cell);
                    }
                    Object cellIdentity = Reflect.invokeMethod(cellCast,
                            "getCellIdentity");

                    if (cellIdentity == null) {
                        continue;
                    }

                    int lacOrTac = 0;
                    int cid = 0;

                    int systemId = 0;
                    int networkId = 0;
                    int baseId = 0;

                    int lat = 0;
                    int lon = 0;

                    if (netType == 4) {
                        // The setter takes the base id first, then latitude, longitude, system id
                        // and network id.
                        cellLocation = new CdmaCellLocation();

                        systemId = Reflect.invokeIntMethod(cellIdentity,
                                "getSystemId");
                        networkId = Reflect.invokeIntMethod(cellIdentity,
                                "getNetworkId");
                        baseId = Reflect.invokeIntMethod(cellIdentity,
                                "getBasestationId");
                        lon = Reflect.invokeIntMethod(cellIdentity,
                                "getLongitude");
                        lat = Reflect
                                .invokeIntMethod(cellIdentity, "getLatitude");

                        ((CdmaCellLocation) cellLocation).setCellLocationData(
                                baseId, lat, lon, systemId, networkId);
                    } else {
                        // LTE cells report their codes through getTac/getCi, while GSM and WCDMA
                        // use getLac/getCid; all three are stored in a GsmCellLocation.
                        if (netType == 3) {
                            lacOrTac = Reflect.invokeIntMethod(cellIdentity,
                                    "getTac");
                            cid = Reflect.invokeIntMethod(cellIdentity, "getCi");
                        } else {
                            lacOrTac = Reflect.invokeIntMethod(cellIdentity,
                                    "getLac");
                            cid = Reflect.invokeIntMethod(cellIdentity, "getCid");
                        }

                        gsmCellLocation = new GsmCellLocation();
                        gsmCellLocation.setLacAndCid(lacOrTac, cid);
                    }
                    if (netType == 1) {
                        Utils.log("gsm@", lacOrTac, "&", cid);
                    } else if (netType == 2) {
                        Utils.log("wcdma@", lacOrTac, "&", cid);
                    } else if (netType == 3) {
                        Utils.log("lte@", lacOrTac, "&", cid);
                    } else if (netType == 4) {
                        Utils.log("cdma@", systemId, "&", networkId, "&",
                                baseId);
                    }

                    return netType == 4 ? cellLocation : gsmCellLocation;
                } catch (Exception e) {
                    Utils.logException(e);
                }
            }

            // Reached only when no cell returned early; the result is whatever location was built
            // before an exception, or null, chosen by the last netType seen.
            return netType == 4 ? cellLocation : gsmCellLocation;
        }

        return null;
    }

    /**
     * Judge whether a cellLocation is valid.
     */
    private boolean isValidCellLocation(CellLocation cellLoc) {
        boolean valid = false;

        if (cellLoc == null)
            return false;

        // Types other than 1 and 2 from Utils.getCellType are accepted without checks.
        switch (Utils.getCellType(cellLoc, context)) {
            case 1: // GSM
                GsmCellLocation gsmCellLoc = (GsmCellLocation) cellLoc;
                // LAC must be 1..65535; CID must not be -1, 0 or 65535 and must be below
                // 268435455. Example: LAC 4660 with CID 65535 fails on the CID test.
                valid = gsmCellLoc.getLac() != -1
                        && gsmCellLoc.getLac() != 0
                        && gsmCellLoc.getLac() <= 65535
                        && gsmCellLoc.getCid() != -1
                        && gsmCellLoc.getCid() != 0
                        && gsmCellLoc.getCid() != 65535
                        && gsmCellLoc.getCid() < 268435455;

                // CIDs 8, 10 and 33 are only logged and do not change valid.
                switch (gsmCellLoc.getCid()) {
                    case 8:
                    case 10:
                    case 33:
                        Utils.log("cgi|fake");
                        break;
                }
                break;
            case 2: // CDMA
                try {
                    // Requires a system id above 0, then network and base station ids of at least
                    // 0, stopping at the first failure.
                    int id = Reflect.invokeIntMethod(cellLoc, "getSystemId");
                    valid = id > 0;
                    if (!valid)
                        break;
                    id = Reflect.invokeIntMethod(cellLoc, "getNetworkId");
                    valid = id >= 0;
                    if (!valid)
                        break;
                    id = Reflect.invokeIntMethod(cellLoc, "getBaseStationId");
                    valid = id >= 0;
                    if (!valid)
                        break;
                } catch (Exception e) {
                    Utils.logException(e);
                    // A reflection failure counts as valid, so an unreadable CDMA location is
                    // still accepted.
                    valid = true;
                }

                break;
            default:
                valid = true;
        }
        if (!valid) {
            status = 9;
            Utils.logWithLevel("cgi|illegal", true, "w");
        }
        return valid;
    }

    /**
     * 判断邻区基站信息是否有效
     */
    public boolean isValidNeighboringCell(NeighboringCellInfo cellInfo) {
        // Null is rejected first, then the same bounds apply as in the GSM branch of
        // isValidCellLocation; for example, LAC 0 fails immediately.
        return (cellInfo != null)
                && (cellInfo.getLac() != -1)
                && (cellInfo.getLac() != 0)
                && (cellInfo.getLac() <= 65535)
                && (cellInfo.getCid() != -1) && (cellInfo.getCid() != 0)
                && (cellInfo.getCid() != 65535)
                && (cellInfo.getCid() < 268435455);
    }
}
