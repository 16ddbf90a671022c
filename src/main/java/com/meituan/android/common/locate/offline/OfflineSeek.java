/*
 * Looks up stored positions for the current cell and up to three Wi-Fi access points in binary
 * files kept per geohash cell under the app files directory, then passes each hit to
 * FullyConnetedComponent to get one fix. Each file holds a 13-byte preamble (4 head, 1 version, 8
 * timestamp bytes), sorted 16-byte records and a 4-byte tail. Every record is a 6-byte key
 * followed by latitude, longitude and radius. The getOfflineLocation overloads open a file, check
 * that the body holds whole records and binary-search it by byte offset, with at most 18 probes.
 * getLocation decodes a matching record.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class OfflineSeek {

    private static final String TAG = "OfflineSeek ";

    /**
     * Records begin at offset 4 + 1 + 8 = 13 and end where the 4-byte tail starts. The timestamp
     * occupies offsets 5 to 12.
     */
    private static final int HEAD_LENGTH = 4;

    private static final int VERSION_LENGTH = 1;

    private static final int TIMESTAMP_LENGTH = 8;

    private static final int TAIL_LENGTH = 4;

    private static final int LAT_LENGTH = 4;

    private static final int LON_LENGTH = 4;

    private static final int RADIUS_LENGTH = 2;

    /**
     * All three record types share this 16-byte size: a 6-byte key, 4-byte latitude, 4-byte
     * longitude and 2-byte radius.
     */
    private static final int WIFI_BODY_LENGTH = 16;

    private static final int CDMA_BODY_LENGTH = 16;

    private static final int GSM_BODY_LENGTH = 16;

    private static final int LAC_LENGTH = 2;

    private static final int CID_LENGTH = 4;

    /**
     * Also the offset of latitude in every record, because GSM keys (lac 2 + cid 4 bytes) and CDMA
     * keys (sid, nid and bid, 2 bytes each) are 6 bytes long too.
     */
    private static final int MAC_LENGTH = 6;

    private static final int SID_LENGTH = 2;

    private static final int NID_LENGTH = 2;

    private static final int BID_LENGTH = 2;

    /**
     * Cap on records read per search. 18 halvings cover 2^18 - 1 = 262143 records in one plain
     * search, but the phases of the CDMA and GSM searches share this one budget.
     */
    private static final int MAX_SEEK_TIMES = 18;

    private static OfflineSeek instance = null;

    private Context context;


    /**
     * Creates the single instance lazily. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public synchronized static OfflineSeek getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineSeek(context);
        }
        return instance;
    }

    private OfflineSeek(Context context) {
        this.context = context;
    }

    /**
     * Builds the file names from a 6-character geohash of the given coordinates, for example
     * <filesDir>/offline/<geohash>.gsm.bin for a gsm cell and <geohash>.wifi.bin for Wi-Fi.
     * Returns what doGetPos() yields from the collected points, or null if it throws.
     */
    public Location getOfflineResult(CellInfo cellInfo, List<ScanResult> wifiInfoList, double lat, double lon) {
        String geohasStr = Geohash.from(lat, lon, 6).toBase32String();
        String cellfile = "";
        String wifiFile = "";
        String radioType = cellInfo.radio_type;
        cellfile = context.getFilesDir().getAbsolutePath() + "/offline/" + geohasStr + "." + radioType + ".bin";
        wifiFile = context.getFilesDir().getAbsolutePath() + "/offline/" + geohasStr + ".wifi." + "bin";
        Location result = null;
        FullyConnetedComponent fullyConnetedComponent = new FullyConnetedComponent();
        Location cellLocation = getOfflineLocation(cellInfo, cellfile);
        // Each hit becomes a point string lat|lon|accuracy|1|trainTime. The cell's point is added
        // with type 1 and the cell's rss.
        if (cellLocation != null) {
            int v = 1;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(cellLocation.getLatitude());
            stringBuilder.append("|");
            stringBuilder.append(cellLocation.getLongitude());
            stringBuilder.append("|");
            stringBuilder.append(cellLocation.getAccuracy());
            stringBuilder.append("|");
            stringBuilder.append(v);
            stringBuilder.append("|");
            stringBuilder.append(getTrainTime(cellfile));
            fullyConnetedComponent.addPoint(1, stringBuilder.toString(), (int) cellInfo.rss);
        }

        // i counts scan results tried, not hits, so only the first three entries of the list are
        // looked up, even when some of them miss.
        int i = 0;
        for (ScanResult wifiInfo : wifiInfoList) {
            if (i == 3) {
                break;
            }
            Location wifiLocation = getOfflineLocation(wifiInfo, wifiFile);
            if (wifiLocation != null) {
                int v = 1;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(wifiLocation.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append(wifiLocation.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append(wifiLocation.getAccuracy());
                stringBuilder.append("|");
                stringBuilder.append(v);
                stringBuilder.append("|");
                stringBuilder.append(getTrainTime(wifiFile));

                // Wi-Fi points use type 0 and the scan result's level.
                fullyConnetedComponent.addPoint(0, stringBuilder.toString(), wifiInfo.level);
            }
            i++;
        }

        try {
            result = fullyConnetedComponent.doGetPos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the gsm radio type selects the lac/cid search. Every other type is searched by sid, nid
     * and bid. A missing file, a short read or any other exception is logged and yields null.
     */
    private Location getOfflineLocation(CellInfo cellInfo, String fileName) {
        Location location = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName, "r");
            long fileLength = raf.length();
            // This is the offset just past the last record, and it serves as the first upper bound
            // of the search.
            long maxSeek = raf.length() - TAIL_LENGTH;
            if ("gsm".equals(cellInfo.radio_type)) {
            }
            // The body must hold whole 16-byte records. For example, an 81-byte file has an 81 -
            // 17 = 64-byte body, which is 4 records, while a 77-byte file leaves 60 bytes and is
            // rejected.
            long fileBodyLength = fileLength - HEAD_LENGTH - VERSION_LENGTH - TIMESTAMP_LENGTH - TAIL_LENGTH;
            if (fileBodyLength % CDMA_BODY_LENGTH != 0) {
                LogUtils.d(TAG + "GSM bin content error: " + fileName);
            } else {
                if ("gsm".equals(cellInfo.radio_type)) {
                    location = startGsmSeek(cellInfo, HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH, maxSeek, raf, GSM_BODY_LENGTH);
                } else {
                    location = startCdmaSeek(cellInfo, HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH, maxSeek, raf, CDMA_BODY_LENGTH);
                }
            }

        } catch (Exception e) {
            LogUtils.d("getOfflineLocation cellInfo exception: " + e.getMessage());
        } finally {
            closeQuietly(raf);
        }
        return location;
    }

    /**
     * Records are sorted by MAC read as a 48-bit number. The scanned BSSID is compared the same
     * way, with colons removed and the rest parsed as hex.
     */
    private Location getOfflineLocation(ScanResult wifiInfo, String fileName) {
        Location location = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName, "r");
            long fileLength = raf.length();
            long maxSeek = raf.length() - TAIL_LENGTH;
            long fileBodyLength = fileLength - HEAD_LENGTH - VERSION_LENGTH - TIMESTAMP_LENGTH - TAIL_LENGTH;
            if (fileBodyLength % WIFI_BODY_LENGTH != 0) {
                LogUtils.d(TAG + "GSM bin content error: " + fileName);
            } else {
                long length = fileBodyLength / WIFI_BODY_LENGTH;
                long aseek = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
                long bseek = maxSeek;
                byte[] bytes = new byte[WIFI_BODY_LENGTH];
                int seekTimes = 0;
                // aseek and bseek are byte offsets of record starts, and each probe reads the
                // middle record, rounded down. With 4 records, aseek 13 and bseek 77 give (64 / 16
                // / 2) * 16 = 32, so offset 45 (record 2) is read first. A smaller MAC then sets
                // bseek to 13 + (2 - 1) * 16 = 29.
                while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
                    length = length / 2;
                    raf.seek(aseek + ((bseek - aseek) / WIFI_BODY_LENGTH / 2 * WIFI_BODY_LENGTH));
                    raf.readFully(bytes);

                    byte[] macb = new byte[MAC_LENGTH];
                    System.arraycopy(bytes, 0, macb, 0, MAC_LENGTH);
                    String macSeek = LocationUtils.getMacFrom6Ba(macb).replace(":", "");
                    // A null BSSID, or one that is not hex, throws here. The exception is caught
                    // below, and location stays null.
                    String wifiMac = wifiInfo.BSSID.replace(":", "");
                    long macSeekInt = Long.valueOf(macSeek, 16);
                    long wifiMacInt = Long.valueOf(wifiMac, 16);
                    if (wifiMacInt == macSeekInt) {
                        location = getLocation(bytes, "wifi");
                    } else if (wifiMacInt < macSeekInt) {
                        bseek = aseek + ((bseek - aseek) / WIFI_BODY_LENGTH / 2 - 1) * WIFI_BODY_LENGTH;
                    } else {
                        aseek = aseek + ((bseek - aseek) / WIFI_BODY_LENGTH / 2 + 1) * WIFI_BODY_LENGTH;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d("getOfflineLocation wifiInfo exception: " + e.getMessage());
        } finally {
            closeQuietly(raf);
            // Returning from finally discards any throwable the catch above did not handle, so the
            // current location is returned in its place.
            return location;
        }

    }

    /**
     * CDMA records are sorted by sid, then nid, then bid, each 2 bytes at offsets 0, 2 and 4. Once
     * sid matches, the range is reset to one side of the probe and searched by sid and nid, then
     * in the same way by the full key. All phases share seekTimes.
     */
    private Location startCdmaSeek(CellInfo cellInfo, long aseek, long bseek, RandomAccessFile raf, int bodyLength) throws IOException {
        int seekTimes = 0;
        byte[] bytes = new byte[bodyLength];
        // The first phase narrows by sid alone, stepping one record past the probe on either side.
        while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
            raf.seek(aseek + ((bseek - aseek) / bodyLength / 2 * bodyLength));
            raf.readFully(bytes);

            byte[] b = new byte[SID_LENGTH];
            System.arraycopy(bytes, 0, b, 0, SID_LENGTH);
            int sid = LocationUtils.getShortFrom2Ba(b);
            if (cellInfo.sid != sid) {
                if (cellInfo.sid < sid) {
                    bseek = aseek + ((bseek - aseek) / bodyLength / 2 - 1) * bodyLength;
                } else {
                    aseek = aseek + ((bseek - aseek) / bodyLength / 2 + 1) * bodyLength;
                }
            } else {
                byte[] nidBytes = new byte[NID_LENGTH];
                byte[] bidBytes = new byte[BID_LENGTH];
                System.arraycopy(bytes, SID_LENGTH, nidBytes, 0, NID_LENGTH);
                int nid = LocationUtils.getShortFrom2Ba(nidBytes);
                if (cellInfo.nid != nid) {
                    if (cellInfo.nid < nid) {
                        // When the target nid is below this record's, the range becomes the body
                        // start up to and including this probe. Otherwise it runs from this probe
                        // to the end. Either range can hold other sid values, which is why the
                        // next loop compares sid and nid together.
                        bseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                        aseek = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
                    } else {
                        aseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                        bseek = raf.length() - TAIL_LENGTH;
                    }
                    // Continues with the same seekTimes, so a long sid phase leaves fewer probes
                    // here. Running out in any phase ends every loop, and null is returned.
                    while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
                        raf.seek(aseek + ((bseek - aseek) / bodyLength / 2 * bodyLength));
                        raf.readFully(bytes);
                        System.arraycopy(bytes, 0, b, 0, SID_LENGTH);
                        sid = LocationUtils.getShortFrom2Ba(b);
                        System.arraycopy(bytes, SID_LENGTH, nidBytes, 0, NID_LENGTH);
                        nid = LocationUtils.getShortFrom2Ba(nidBytes);
                        if (cellInfo.sid == sid && cellInfo.nid == nid) {
                            System.arraycopy(bytes, SID_LENGTH + NID_LENGTH, bidBytes, 0, BID_LENGTH);
                            int bid = LocationUtils.getShortFrom2Ba(bidBytes);
                            // The range is widened as for nid, now keyed on bid. The inner loop
                            // then orders records by the full key through compareCdmaKey.
                            if (cellInfo.bid < bid) {
                                bseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                                aseek = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
                            } else {
                                aseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                                bseek = raf.length() - TAIL_LENGTH;
                            }
                            while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
                                raf.seek(aseek + ((bseek - aseek) / bodyLength / 2 * bodyLength));
                                raf.readFully(bytes);
                                System.arraycopy(bytes, SID_LENGTH + NID_LENGTH, bidBytes, 0, BID_LENGTH);
                                bid = LocationUtils.getShortFrom2Ba(bidBytes);
                                if (compareCdmaKey(cellInfo, bytes) == 0) {
                                    return getLocation(bytes, "cdma");
                                } else if (compareCdmaKey(cellInfo, bytes) < 0) {
                                    bseek = aseek + ((bseek - aseek) / bodyLength / 2 - 1) * bodyLength;
                                } else {
                                    aseek = aseek + ((bseek - aseek) / bodyLength / 2 + 1) * bodyLength;
                                }
                            }
                        } else if (cellInfo.sid < sid || (cellInfo.sid == sid && cellInfo.nid < nid)) {
                            bseek = aseek + ((bseek - aseek) / bodyLength / 2 - 1) * bodyLength;
                        } else {
                            aseek = aseek + ((bseek - aseek) / bodyLength / 2 + 1) * bodyLength;
                        }
                    }
                } else {
                    // sid and nid both matched on this probe, so bid alone decides which side is
                    // searched.
                    System.arraycopy(bytes, SID_LENGTH + NID_LENGTH, bidBytes, 0, BID_LENGTH);
                    int bid = LocationUtils.getShortFrom2Ba(bidBytes);
                    if (cellInfo.bid == bid) {
                        return getLocation(bytes, "cdma");
                    } else if (cellInfo.bid < bid) {
                        bseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                        aseek = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
                    } else {
                        aseek = aseek + ((bseek - aseek) / bodyLength / 2) * bodyLength;
                        bseek = raf.length() - TAIL_LENGTH;
                    }
                    while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
                        raf.seek(aseek + ((bseek - aseek) / bodyLength / 2 * bodyLength));
                        raf.readFully(bytes);
                        System.arraycopy(bytes, SID_LENGTH + NID_LENGTH, bidBytes, 0, BID_LENGTH);
                        bid = LocationUtils.getShortFrom2Ba(bidBytes);
                        if (compareCdmaKey(cellInfo, bytes) == 0) {
                            return getLocation(bytes, "cdma");
                        } else if (compareCdmaKey(cellInfo, bytes) < 0) {
                            bseek = aseek + ((bseek - aseek) / bodyLength / 2 - 1) * bodyLength;
                        } else {
                            aseek = aseek + ((bseek - aseek) / bodyLength / 2 + 1) * bodyLength;
                        }
                    }
                }
            }
        }
        // Reached when a range empties or all 18 probes are used without an exact key match.
        return null;
    }

    /**
     * Orders the target against a record by sid, then nid, then bid, and returns -1, 0 or 1 as the
     * target sorts before, at or after the record. For example, target (5, 3, 9) against record
     * (5, 4, 1) gives -1 because nid 3 < 4. One 2-byte buffer serves all three fields.
     */
    private static int compareCdmaKey(CellInfo cellInfo, byte[] bytes) {
        byte[] b = new byte[SID_LENGTH];
        System.arraycopy(bytes, 0, b, 0, SID_LENGTH);
        int sid = LocationUtils.getShortFrom2Ba(b);
        if (cellInfo.sid != sid) {
            return cellInfo.sid < sid ? -1 : 1;
        }
        System.arraycopy(bytes, SID_LENGTH, b, 0, NID_LENGTH);
        int nid = LocationUtils.getShortFrom2Ba(b);
        if (cellInfo.nid != nid) {
            return cellInfo.nid < nid ? -1 : 1;
        }
        System.arraycopy(bytes, SID_LENGTH + NID_LENGTH, b, 0, BID_LENGTH);
        int bid = LocationUtils.getShortFrom2Ba(b);
        if (cellInfo.bid != bid) {
            return cellInfo.bid < bid ? -1 : 1;
        }
        return 0;
    }

    /**
     * GSM records are sorted by lac (2 bytes at offset 0), then cid (4 bytes at offset 2). After
     * lac matches, a second search by lac and cid runs over one side of the probe and shares the
     * probe budget.
     */
    private Location startGsmSeek(CellInfo cellInfo, long aseek, long bseek, RandomAccessFile raf, int gsmBodyLength) throws IOException {
        // The first phase narrows by lac alone.
        int seekTimes = 0;
        byte[] bytes = new byte[gsmBodyLength];
        while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
            raf.seek(aseek + ((bseek - aseek) / gsmBodyLength / 2 * gsmBodyLength));
            raf.readFully(bytes);

            byte[] b = new byte[LAC_LENGTH];
            System.arraycopy(bytes, 0, b, 0, LAC_LENGTH);
            int lac = LocationUtils.getShortFrom2Ba(b);
            if (cellInfo.lac != lac) {
                if (cellInfo.lac < lac) {
                    bseek = aseek + ((bseek - aseek) / gsmBodyLength / 2 - 1) * gsmBodyLength;
                } else {
                    aseek = aseek + ((bseek - aseek) / gsmBodyLength / 2 + 1) * gsmBodyLength;
                }
            } else {
                byte[] cidBytes = new byte[CID_LENGTH];
                System.arraycopy(bytes, LAC_LENGTH, cidBytes, 0, CID_LENGTH);
                int cid = LocationUtils.getIntFrom4Ba(cidBytes);
                if (cellInfo.cid == cid) {
                    return getLocation(bytes, "gsm");
                } else if (cellInfo.cid < cid) {
                    // When the cid is below the record's, the range becomes the body start through
                    // this probe. Otherwise it runs from this probe to the end. Both ranges can
                    // still hold other lac values.
                    bseek = aseek + ((bseek - aseek) / gsmBodyLength / 2) * gsmBodyLength;
                    aseek = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
                } else {
                    aseek = aseek + ((bseek - aseek) / gsmBodyLength / 2) * gsmBodyLength;
                    bseek = raf.length() - TAIL_LENGTH;
                }
                // Searches by the (lac, cid) pair with the remaining shared probes. lac decides
                // first, then cid.
                while (aseek <= bseek && ++seekTimes <= MAX_SEEK_TIMES) {
                    raf.seek(aseek + ((bseek - aseek) / gsmBodyLength / 2 * gsmBodyLength));
                    raf.readFully(bytes);
                    System.arraycopy(bytes, LAC_LENGTH, cidBytes, 0, CID_LENGTH);
                    cid = LocationUtils.getIntFrom4Ba(cidBytes);
                    System.arraycopy(bytes, 0, b, 0, LAC_LENGTH);
                    lac = LocationUtils.getShortFrom2Ba(b);
                    if (cellInfo.lac == lac && cellInfo.cid == cid) {
                        return getLocation(bytes, "gsm");
                    } else if (cellInfo.lac < lac || (cellInfo.lac == lac && cellInfo.cid < cid)) {
                        bseek = aseek + ((bseek - aseek) / gsmBodyLength / 2 - 1) * gsmBodyLength;
                    } else {
                        aseek = aseek + ((bseek - aseek) / gsmBodyLength / 2 + 1) * gsmBodyLength;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the 8 bytes at offset 5 and returns the decoded value as a decimal string. Returns an
     * empty string if the file is missing or too short. Each call reopens the file.
     */
    public static String getTrainTime(String fileName) {
        String time = "";
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName, "r");
            long fileLength = raf.length();
            raf.seek(HEAD_LENGTH + VERSION_LENGTH);
            byte[] bytes = new byte[TIMESTAMP_LENGTH];
            raf.readFully(bytes);
            time = Long.toString(LocationUtils.getLongFrom8Ba(bytes));
        } catch (Exception e) {
            LogUtils.d(TAG + "getFileTrainTime exception: " + e.getMessage());
        } finally {
            closeQuietly(raf);
        }
        return time;
    }

    /**
     * Logs a failed close instead of throwing it, so callers can call it from finally blocks.
     */
    private static void closeQuietly(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                LogUtils.d(TAG + "close exception: " + e.getMessage());
            }
        }
    }

    /**
     * Decodes every record type with the same offsets: latitude at 6, longitude at 10 and radius
     * at 14. Coordinates are stored as integers in units of 1e-5 degree, so 3112345 becomes
     * 31.12345. The radius becomes the accuracy, and extras mark the fix as from offline.
     */
    private Location getLocation(byte[] bytes, String type) {
        if ("wifi".equals(type)) {

        } else if ("gsm".equals(type)) {

        }
        byte[] latBytes = new byte[LAT_LENGTH];
        byte[] lonBytes = new byte[LON_LENGTH];
        byte[] radiusBytes = new byte[RADIUS_LENGTH];
        System.arraycopy(bytes, MAC_LENGTH, latBytes, 0, LAT_LENGTH);
        System.arraycopy(bytes, MAC_LENGTH + LAT_LENGTH, lonBytes, 0, LON_LENGTH);
        System.arraycopy(bytes, MAC_LENGTH + LAT_LENGTH + LON_LENGTH, radiusBytes, 0, RADIUS_LENGTH);

        int radius = LocationUtils.getShortFrom2Ba(radiusBytes);
        int lat = LocationUtils.getIntFrom4Ba(latBytes);
        int lon = LocationUtils.getIntFrom4Ba(lonBytes);

        Location location = new Location("gears");
        location.setAccuracy(radius);
        location.setLatitude(lat / 1e5);
        location.setLongitude(lon / 1e5);
        location.setExtras(new Bundle());
        location.getExtras().putString("from", "offline");
        return location;
    }

}
