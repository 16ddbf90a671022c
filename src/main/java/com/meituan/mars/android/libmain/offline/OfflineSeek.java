/*
 * Looks up offline positions for nearby cell towers and Wi-Fi access points by binary-searching
 * sorted, fixed-size record files in the app's files/offline directory, then fuses the hits into
 * one location. getOfflineResult picks area files named by geohash prefixes of a given coordinate,
 * while getOfflineUserResult reads per-user files named user.<type>.bin. Both send each cell
 * through getOfflineLocation to searchGsmLocation or searchCdmaLocation, and each scan result
 * through findWifiLocation; matches are decoded by parseLocation. Each match becomes a
 * "lat|lng|accuracy|1|trainTime" point fed to FullyConnetedComponent, whose computed Location is
 * stamped and wrapped in an MtLocation. One instance is shared through getInstance, and the
 * running and userRunning flags report whether a lookup of each kind is in progress.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.provider.CellInfo;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

public class OfflineSeek {
    private static final String logTag = "OfflineSeek ";

    private static OfflineSeek instance = null;

    private Context context;

    /**
     * Set true for the duration of getOfflineResult and cleared on each of its exits; read through
     * getRunning.
     */
    private volatile boolean running = false;

    /**
     * Same role as running, but for getOfflineUserResult; read through getUserRunning.
     */
    private volatile boolean userRunning = false;

    /**
     * Shared by all callers and accessed only through the synchronized static getter and setter,
     * so both use the class lock.
     */
    private static MtLocation lastLocation = null;

    /**
     * The offsets below imply this file layout: a 4-byte int at offset 0, a 1-byte header, an
     * 8-byte train timestamp at offset 5, fixed-size records starting at offset 13, and a 4-byte
     * footer at the end.
     */
    private static final int headerLength = 1;
    private static final int timestampLength = 8;
    private static final int shortLength = 2;
    private static final int intLength = 4;
    private static final int footerLength = 4;
    private static final int macPrefixLength = 2;
    private static final int cidShortLength = 2;
    private static final int signalLength = 2;
    private static final int macLength = 6;
    private static final int gpsIntLength = 4;

    private static final int gpsLengthBytes = 4;
    private static final int accuracyLength = 2;
    private static final int reserveLength = 4;

    /**
     * Evaluates to 16 bytes (6 + 4 + 2 + 4), the same stride as cellRecordLength, so every record
     * type has one size.
     */
    private static final int wifiRecordLength = macLength + gpsLengthBytes + accuracyLength + reserveLength;
    private static final int cellRecordLength = 16;
    private static final int gsmRecordLength = cidShortLength + intLength + 2 * gpsLengthBytes + accuracyLength;

    /**
     * These values cap binary-search probes per lookup. Twenty-six halvings cover tables of tens
     * of millions of Wi-Fi records.
     */
    private static final int maxWifiSeeks = 26;
    private static final int maxCellSeeks = 1000;


    /**
     * Binary-searches one Wi-Fi file for the scan result's BSSID, comparing MACs as 48-bit
     * numbers, so a hit needs records sorted ascending by MAC. Returns the decoded location on an
     * exact match. Returns null when the size check fails, the key is absent or the probe cap is
     * hit; any exception, such as an unreadable file or a missing or malformed BSSID, is logged
     * and also gives null.
     */
    private Location findWifiLocation(ScanResult result, String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long location;
            long len = file.length();
            // min is the first record offset (4 + 1 + 8 = 13) and max the footer offset; every
            // later update keeps both a whole number of records away from min.
            long min = intLength + headerLength + timestampLength;
            long max = file.length() - footerLength;
            int seekCount = 0;
            byte[] record = new byte[wifiRecordLength];

            // Rejects files whose body isn't a whole number of 16-byte records; e.g. a 50-byte
            // file leaves 50 - 4 - 1 - 8 - 4 = 33 bytes, 33 % 16 = 1, so null is returned.
            if ((len - footerLength - headerLength - timestampLength - intLength) % wifiRecordLength != 0) {
                LogUtils.d("OfflineSeek wifi bin content error: " + path);
                return null;
            }
            LogUtils.d("OfflineSeek getOfflineLocation file: " + path);

            while (min <= max) {

                if (++seekCount > maxWifiSeeks) {
                    LogUtils.d("OfflineSeek wifi seek over times");
                    break;
                }

                //seek时保证偏移为records的整数倍
                location = (((max - min) / wifiRecordLength) / 2) * wifiRecordLength + min;
                // (max - min) / 16 counts the records between the bounds, and halving it picks the
                // middle one; with 5 records min = 13 and max = 93, so the probe reads offset 13 +
                // 2 * 16 = 45, the third record.
                file.seek(location);
                file.readFully(record);

                byte[] macBytes = new byte[macLength];
                System.arraycopy(record, 0, macBytes, 0, macLength);
                String mac1 = LocationUtils.getMacFrom6Ba(macBytes);

                // Both MACs lose their colons and are parsed as hex, so the comparison is numeric;
                // a long holds all 48 bits with no sign issue.
                mac1 = mac1.replace(":", "");
                String mac2 = result.BSSID.replace(":", "");

                long macNum1 = Long.valueOf(mac1, 16);
                long macNum2 = Long.valueOf(mac2, 16);

                if (macNum2 == macNum1) {
                    return parseLocation(record, "wifi");
                }
                //二分法，更新指针max，min
                else if (macNum2 < macNum1) {
                    // Keeps only the records before the probe: the new max is the start of the
                    // record just below it, which can drop under min and end the loop.
                    max = min + (((max - min) / wifiRecordLength) / 2 - 1) * wifiRecordLength;
                } else {
                    // Moves min to the record just after the probe.
                    min += (((max - min) / wifiRecordLength) / 2 + 1) * wifiRecordLength;
                }
            }
        } catch (Exception e) {
            LogUtils.d("getOfflineLocation wifiInfo failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Binary search over records ordered by sid, then nid, then bid, each an unsigned 16-bit field
     * at offsets 0, 2 and 4. The first unequal field decides the direction, with the same halving
     * arithmetic as findWifiLocation. Returns the decoded record on a full three-field match, or
     * null when the range empties or 1000 probes are used. IOExceptions, including a read past the
     * end, propagate to getOfflineLocation.
     */
    private Location searchCdmaLocation(CellInfo mCellInfo, long min, long max, RandomAccessFile file, int cellRecordLength) throws IOException {
        long location;
        byte[] record = new byte[cellRecordLength];
        int seekCount = 0;

        while (min <= max) {
            if (++seekCount > maxCellSeeks) {
                LogUtils.d("OfflineSeek cdma seek over times");
                break;
            }

            int targetSid;
            int currSid;
            //seek时保证偏移为records的整数倍
            location = min + (((max - min) / cellRecordLength) / 2) * cellRecordLength;
            file.seek(location);
            file.readFully(record);

            byte[] sidBytes = new byte[cidShortLength];
            targetSid = mCellInfo.sid;
            System.arraycopy(record, 0, sidBytes, 0, 2);
            // Masking with 0xffff reads the short as unsigned, so a stored 0xFFFF compares as
            // 65535 rather than -1.
            currSid = 0xffff & LocationUtils.getShortFrom2Ba(sidBytes);
            if (targetSid == currSid) {
                int targetNid;
                int currNid;

                byte[] nidBytes = new byte[cidShortLength];
                targetNid = mCellInfo.nid;
                System.arraycopy(record, 2, nidBytes, 0, 2);
                currNid = 0xffff & LocationUtils.getShortFrom2Ba(nidBytes);
                if (targetNid == currNid) {
                    int targetBid;
                    int currBid;

                    byte[] bidBytes = new byte[cidShortLength];
                    targetBid = mCellInfo.bid;
                    System.arraycopy(record, 4, bidBytes, 0, 2);
                    currBid = 0xffff & LocationUtils.getShortFrom2Ba(bidBytes);
                    if (targetBid == currBid) {
                        return parseLocation(record, "cdma");
                    }
                    //二分法，更新指针max，min
                    else if (targetBid < currBid) {
                        max = min + (((max - min) / cellRecordLength) / 2 - 1) * cellRecordLength;
                    } else {
                        min += (((max - min) / cellRecordLength) / 2 + 1) * cellRecordLength;
                    }

                } else if (targetNid < currNid) {
                    max = min + (((max - min) / cellRecordLength) / 2 - 1) * cellRecordLength;
                } else {
                    min += (((max - min) / cellRecordLength) / 2 + 1) * cellRecordLength;
                }
            } else if (targetSid < currSid) {
                max = min + (((max - min) / cellRecordLength) / 2 - 1) * cellRecordLength;
            } else {
                min += (((max - min) / cellRecordLength) / 2 + 1) * cellRecordLength;
            }

        }
        return null;
    }

    /**
     * Checks a cell file's size, then dispatches on the network type. "gsm" uses the lac/cid
     * search, and every other type, null included, falls to the cdma search; both use the shared
     * 16-byte stride. An empty file, a body that isn't whole records, or any exception yields
     * null.
     */
    private Location getOfflineLocation(CellInfo mCellInfo, String path) {
        int targetLac;
        long targetCid;

        Location location = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long len = file.length();

            if (file.length() == 0) {
                LogUtils.d("OfflineSeek getOfflineLocation file length is 0 " + path);
            } else {
                LogUtils.d("OfflineSeek  getOfflineLocation file: " + path);
                LogUtils.d("OfflineSeek  cellInfo : " + mCellInfo.networkType +" lac:"+ mCellInfo.lac +" cid:"+mCellInfo.cid+" sid:"+mCellInfo.sid+" nid:"+ mCellInfo.nid+" bid:"+ mCellInfo.bid);

                long min = intLength + headerLength + timestampLength;
                long max = file.length() - footerLength;

                if ("gsm".equals(mCellInfo.networkType)) {
                    targetLac = mCellInfo.lac;
                    targetCid = mCellInfo.cid;
                }

                if ((len - footerLength - headerLength - timestampLength - intLength) % cellRecordLength != 0) {
                    LogUtils.d("OfflineSeek cell bin content error: " + path);
                    return null;
                }
                if ("gsm".equals(mCellInfo.networkType)) {
                    location = searchGsmLocation(mCellInfo, min, max, file, cellRecordLength);
                } else {
                    location = searchCdmaLocation(mCellInfo, min, max, file, cellRecordLength);
                }
            }

        } catch (Exception e) {
            LogUtils.d("getOfflineLocation cellInfo failed: " + e.getMessage());
            location = null;
        }

        return location;
    }

    /**
     * Every record kind has a 6-byte key (wifi MAC; gsm lac 2 + cid 4; cdma sid, nid and bid at 2
     * each). So latitude, longitude and accuracy always start at bytes 6, 10 and 14, whatever type
     * is.
     */
    private Location parseLocation(byte[] record, String type) {
        long gpsLat;
        long gpsLng;
        int accuracy;

        LogUtils.d("OfflineSeek enter getLocation");

        if ("wifi".equals(type)) {
            gpsLat = macLength;
            gpsLng = macLength + gpsLengthBytes;
            accuracy = macLength + 2 * gpsLengthBytes;
        } else if ("gsm".equals(type)) {
            gpsLat = 2 * cidShortLength;
            gpsLng = 2 * cidShortLength + gpsLengthBytes;
            accuracy = 2 * cidShortLength + 2 * gpsLengthBytes;
        }

        byte[] latBytes = new byte[gpsLengthBytes];
        byte[] lngBytes = new byte[gpsLengthBytes];
        byte[] accuracyBytes = new byte[accuracyLength];

        System.arraycopy(record, 6, latBytes, 0, gpsLengthBytes);
        System.arraycopy(record, 6 + gpsLengthBytes, lngBytes, 0, gpsLengthBytes);
        System.arraycopy(record, 6 + 2 * gpsLengthBytes, accuracyBytes, 0, accuracyLength);

        // Coordinates are stored as signed ints scaled by 1.2e6; e.g. 48,000,000 / 1.2e6 = 40.0
        // degrees.
        double latitude = LocationUtils.getIntFrom4Ba(latBytes) / 1.2e6;
        double longitude = LocationUtils.getIntFrom4Ba(lngBytes) / 1.2e6;

        Location location = new Location("gears");
        // Accuracy is read as a signed 16-bit value, without the unsigned mask used on the search
        // keys.
        location.setAccuracy(LocationUtils.getShortFrom2Ba(accuracyBytes));
        // The Location gets the gps2Mars-converted position, while the extras keep the raw decoded
        // values under gpslat and gpslng.
        double[] temp = LocationUtils.gps2Mars(new double[]{latitude, longitude});
        location.setLatitude(temp[0]);
        location.setLongitude(temp[1]);

        Bundle bundle = new Bundle();
        bundle.putDouble("gpslat", LocationUtils.getIntFrom4Ba(latBytes) / 1.2e6);
        bundle.putDouble("gpslng", LocationUtils.getIntFrom4Ba(lngBytes) / 1.2e6);
        location.setExtras(bundle);

        LogUtils.d("OfflineSeek getLocation: " + type);
        return location;
    }

    public synchronized static MtLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * arguments are ignored.
     */
    public synchronized static OfflineSeek getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineSeek(context);
        }
        return instance;
    }

    /**
     * Reads the 8-byte train timestamp at offset 5 and returns it as a decimal string. Returns ""
     * if the file can't be opened or is shorter than 13 bytes, because readFully then throws. Also
     * used by OfflineUserDataDownloader.
     */
    static String getFileTrainTime(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[8];
            file.seek(5);
            file.readFully(bytes);
            long time = LocationUtils.getLongFrom8Ba(bytes);
            LogUtils.d("OfflineSeek getTrainTime: " + time + path);
            return Long.toString(time);
        } catch (Exception e) {
            LogUtils.d("OfflineSeek getFileTrainTime exception: " + e.getMessage());
        }

        return "";
    }

    /**
     * Locations rejected by LocationUtils.locCorrect are ignored, so they never replace the stored
     * one; accepted ones are stored as a new MtLocation built from the argument.
     */
    public synchronized static void setLastLocation(MtLocation location) {
        if (LocationUtils.locCorrect(location)) {
            lastLocation = new MtLocation(location);
        }
    }

    private OfflineSeek(Context context) {
        this.context = context;
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }


    /**
     * Uses the same halving search as searchCdmaLocation, keyed on an unsigned 16-bit lac at
     * offset 0 and then a 32-bit cid at offsets 2 to 5. A hit therefore needs records sorted by
     * lac, then cid.
     */
    private Location searchGsmLocation(CellInfo mCellInfo, long min, long max, RandomAccessFile file, int cellRecordLength) throws IOException {
        long location;
        byte[] record = new byte[cellRecordLength];
        int seekCount = 0;

        while (min <= max) {
            if (++seekCount > maxCellSeeks) {
                LogUtils.d("OfflineSeek gsm seek over times");
                break;
            }

            int targetLac;
            int currLac;
            //seek时保证偏移为records的整数倍
            location = min + (((max - min) / cellRecordLength) / 2) * cellRecordLength;
            file.seek(location);
            file.readFully(record);

            byte[] lacBytes = new byte[cidShortLength];
            System.arraycopy(record, 0, lacBytes, 0, cidShortLength);
            targetLac = mCellInfo.lac;
            currLac = 0xffff & LocationUtils.getShortFrom2Ba(lacBytes);
            if (targetLac == currLac) { // 比较lac
                LogUtils.d("OfflineSeek targetLac = currlac " + currLac);
                int targetCid;
                int currCid;
                byte[] cidBytes = new byte[intLength];
                targetCid = mCellInfo.cid;
                System.arraycopy(record, 2, cidBytes, 0, 4);
                // The cid is compared as a signed int, with no unsigned mask.
                currCid = LocationUtils.getIntFrom4Ba(cidBytes);
                if (targetCid == currCid) {
                    LogUtils.d("OfflineSeek targetCid = currcid " + currCid);
                    return parseLocation(record, "gsm");
                }
                //二分法，更新指针max [old_min,max]size[2n+1][min,max]->size[n] [old_min,min]
                else if (targetCid < currCid) {
                    max = min + (((max - min) / cellRecordLength) / 2 - 1) * cellRecordLength;
                }
                //二分法，更新指针min [old_min,max]->[min,max]
                else {
                    min += (((max - min) / cellRecordLength) / 2 + 1) * cellRecordLength;
                }
            } else if (targetLac < currLac) {
                max = min + (((max - min) / cellRecordLength) / 2 - 1) * cellRecordLength;
            } else {
                min += (((max - min) / cellRecordLength) / 2 + 1) * cellRecordLength;
            }

        }
        return null;
    }

    private synchronized void setUserRunning(boolean userRunning) {
        this.userRunning = userRunning;
    }

    /**
     * Looks up every cell in user.<networkType>.bin and up to 50 scan results in user.wifi.bin.
     * Each hit is added as a point: type 1 for cells with their signal strength, type 0 for Wi-Fi
     * with its level. Returns the fused result tagged from=offlineUser, or null on any failure.
     * Either list may be null. Unlike getOfflineResult, the result is logged but not saved through
     * OfflineLogUtils.saveLocation.
     */
    public MtLocation getOfflineUserResult(List<CellInfo> cellInfoList, List<ScanResult> list) {
        LogUtils.d("OfflineSeek enter getOfflineUserResult");
        setUserRunning(true);
        MtLocation mtLocation = null;
        try {

            FullyConnetedComponent fullyConnetedComponent = new FullyConnetedComponent();

            if (cellInfoList != null) {
                for (CellInfo mCellInfo : cellInfoList) {
                    String netWorkType = mCellInfo.networkType;
                    String cellPath = context.getFilesDir().getAbsolutePath() + "/offline/user." + netWorkType + ".bin";
                    Location location = getOfflineLocation(mCellInfo, cellPath);
                    if (location != null) {
                        String point =
                                location.getLatitude() + "|" + location.getLongitude() + "|" + location.getAccuracy() + "|1|" + getFileTrainTime(cellPath);
                        fullyConnetedComponent.addPoint(1, point, mCellInfo.signalStrength);
                        LogUtils.d("OfflineSeek add cell location");
                    } else {
                        // Cell misses are written to the timed log with every identifying field;
                        // Wi-Fi misses are not logged.
                        Alog.writeTimed("offlineUser", "cellInfo not include: " + mCellInfo.networkType + " " + mCellInfo.cid + " " + mCellInfo.lac + " " + mCellInfo.nid + " " + mCellInfo.bid + " " + mCellInfo.sid);
                    }
                }
            }
            if (list != null) {
                String wifiPath = context.getFilesDir().getAbsolutePath() + "/offline/user.wifi.bin";
                int maxWifiInfo = 50;
                int count = 0;

                for (ScanResult wifiInfo : list) {
                    // The counter advances for every scan result, hit or miss, so only the first
                    // 50 entries are ever searched.
                    if (count == maxWifiInfo) {
                        break;
                    }
                    Location location = findWifiLocation(wifiInfo, wifiPath);

                    if (location != null) {
                        String point =
                                location.getLatitude() + "|" + location.getLongitude() + "|" + location.getAccuracy() + "|1|" + getFileTrainTime(wifiPath);
                        fullyConnetedComponent.addPoint(0, point, wifiInfo.level);
                        LogUtils.d("OfflineSeek add wifi location");
                    }
                    count++;
                }
            }

            Location result;
            // If computeLocation or any later step throws, the catch below clears userRunning and
            // null is returned.
            result = fullyConnetedComponent.computeLocation();

            result.setTime(System.currentTimeMillis());
            if (result.getExtras() == null) {
                result.setExtras(new Bundle());
            }
            result.getExtras().putString("from", "offlineUser");
            LogUtils.d("OfflineSeek doGetPos: " + result.getLongitude() + " " + result.getLatitude());
            Alog.writeTimed("offlineUser", OfflineLogUtils.getInstance(context).buildLocationJson(result).toString());
            // userRunning is cleared here and in the catch, so the flag never stays set after a
            // call returns.
            setUserRunning(false);
            mtLocation = new MtLocation(result, 0);
        } catch (Throwable e) {
            LogUtils.d("OfflineSeek getOfflineResult " + e.getMessage());
            setUserRunning(false);
        }
        return mtLocation;
    }

    /**
     * Finds offline data around lat/lng. Cell files are named by the 6-character geohash and the
     * Wi-Fi file by the 7-character one, so only the tables for that area are read. cellInfoList
     * and list must not be null: a null list throws inside the outer try and the method returns
     * null.
     */
    public MtLocation getOfflineResult(final List<CellInfo> cellInfoList, List<ScanResult> list, double lat, double lng) {
        LogUtils.d("OfflineSeek enter getOfflineResult");
        setRunning(true);
        try {
            String gh6 = Geohash.fromCoordinates(lat, lng, 6).toHashString();
            String gh7 = Geohash.fromCoordinates(lat, lng, 7).toHashString();

            String wifiPath = context.getFilesDir().getAbsolutePath() + "/offline/" + gh7 + ".wifi.bin";

            FullyConnetedComponent fullyConnetedComponent = new FullyConnetedComponent();

            String offlinePath = context.getFilesDir().getAbsolutePath() + "/offline";
            File file = new File(offlinePath);
            // The directory listing is gathered only for the debug log.
            File[] files = file.listFiles();
            StringBuilder log = new StringBuilder();
            if (files != null) {
                for (File f : files) {
                    log.append(f.getName()).append("\n");
                }
                LogUtils.d("OfflineSeek current file: " + log.toString());
            }

            for (CellInfo mCellInfo : cellInfoList) {
                String netWorkType = mCellInfo.networkType;
                String cellPath = context.getFilesDir().getAbsolutePath() + "/offline/" + gh6 + "." + netWorkType + ".bin";
                Location location = getOfflineLocation(mCellInfo, cellPath);
                if (location != null) {
                    String point =
                            location.getLatitude() + "|" + location.getLongitude() + "|" + location.getAccuracy() + "|1|" + getFileTrainTime(cellPath);
                    fullyConnetedComponent.addPoint(1, point, mCellInfo.signalStrength);
                    LogUtils.d("OfflineSeek add cell location");
                }
            }

            //wifi定位
            int maxWifiInfo = 50;
            int count = 0;

            for (ScanResult wifiInfo : list) {
                if (count == maxWifiInfo) {
                    break;
                }
                Location location = findWifiLocation(wifiInfo, wifiPath);

                if (location != null) {
                    String point =
                            location.getLatitude() + "|" + location.getLongitude() + "|" + location.getAccuracy() + "|1|" + getFileTrainTime(wifiPath);
                    fullyConnetedComponent.addPoint(0, point, wifiInfo.level);
                    LogUtils.d("OfflineSeek add wifi location");
                }
                count++;
            }

            //计算最终位置
            try {
                // A failure from here on is caught locally and falls through to the reset and null
                // return below.
                Location result = fullyConnetedComponent.computeLocation();

                //保存位置
                result.setTime(System.currentTimeMillis());
                if (result.getExtras() == null) {
                    result.setExtras(new Bundle());
                }
                result.getExtras().putString("from", "offline");
                LogUtils.d("OfflineSeek doGetPos: " + result.getLongitude() + " " + result.getLatitude());
                // Only this path persists the fused result, through OfflineLogUtils.saveLocation.
                OfflineLogUtils.getInstance(context).saveLocation(result);
                Alog.writeTimed("offline", OfflineLogUtils.getInstance(context).buildLocationJson(result).toString());
                setRunning(false);
                return new MtLocation(result, 0);
            } catch (Exception e) {
                LogUtils.d("OfflineSeek doGetPos failed: " + e.getMessage());
            }
        } catch (Throwable e) {
            LogUtils.d("OfflineSeek getOfflineResult " + e.getMessage());
        }
        // Reached after any caught failure, so running is cleared on every path that returns null.
        setRunning(false);
        return null;
    }

    public synchronized boolean getRunning() {
        return running;
    }

    public synchronized boolean getUserRunning() {
        return userRunning;
    }
}
