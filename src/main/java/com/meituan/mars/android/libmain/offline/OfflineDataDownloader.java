/*
 * Decides when to fetch offline station data around a location fix and stores it as files named
 * <geohash>.<type>.bin under the app's offline directory. onLocationGot turns each fix into a
 * 6-character and a 7-character geohash, skips any fetched within the last day, and counts hits
 * per geohash in two maps. Once a top-three count reaches three, downloadNeighborhood checks a
 * five-minute interval, Wi-Fi and a byte limit, then fetches the cell and its neighbours on a pool
 * thread. Each fetch goes through the stored NetworkRequester or a direct HTTP request, and
 * saveOfflineFile keeps the body only if its header and trailer check out. Fetch times live in
 * memory and in OfflineDbManager's table, and throttling counters live in shared preferences.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.updater.LocationSDKInfo;
import com.meituan.mars.android.libmain.utils.LocateThreadPool;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is shared through getInstance; geohashTimestamps is guarded by synchronizing on
 * itself, while the two hit-count maps are used without a lock.
 */
public class OfflineDataDownloader {
    /**
     * 粗略场景 hash 长度
     */
    private static final int MIN2_HASH = 6;
    /**
     * 详细场景 hash 长度
     */
    private static final int MIN_HASH = 7;
    /**
     * 命中阈值
     */
    private static final int MIN_LIMIT = 3;
    /**
     * 内存缓存条数上限
     */
    private static final int MAX_ENTRY_LIMIT = 100;
    /**
     * Value the first four bytes of a complete offline file must decode to in checkFileComplete.
     */
    private static final int OFFLINE_FILE_MAGIC = 0x28c8;
    /**
     * Once the offline directory holds 10 MiB (10,485,760 bytes) or more, saveOfflineFile discards
     * new downloads.
     */
    private static final long MAX_OFFLINE_DATA_BYTES = (1024 * 1024 * 10);
    /**
     * Limit for the "ReportedData" preference in reachedReportLimit: 2 MiB, or 2,097,152 bytes.
     */
    private static final long MAX_REPORTED_BYTES = (1024 * 1024 * 2);
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    /**
     * Minimum gap between neighbourhood downloads, 300,000 ms, measured from the "lastDownTime"
     * preference.
     */
    private static final long MIN_DOWNLOAD_INTERVAL_MILLIS = 1000 * 60 * 5;
    private Context context;
    private static OfflineDataDownloader instance;
    private NetworkRequester requester;
    private HashMap<String, Integer> coarseHitCounts;
    private HashMap<String, Integer> fineHitCounts;
    /**
     * Last fetch time per geohash, loaded from the database at construction; an absent key reads
     * as 0.
     */
    private HashMap<String, Long> geohashTimestamps;
    private static final String OFFLINE_DIR_NAME = "offline";
    /**
     * Static but assigned only in the constructor, so it stays null if the first getInstance call
     * passed a null context.
     */
    private static SharedPreferences prefs;
    private static final String LOG_TAG = "OfflineDataDownloader ";
    private String baseUrl = "https://apimobile.example/locate/v2/sdk/station?";

    /**
     * The database is trimmed before loading, so loadTimestamps copies only the retained rows into
     * geohashTimestamps.
     */
    private OfflineDataDownloader(Context context) {
        coarseHitCounts = new HashMap<>();
        fineHitCounts = new HashMap<>();
        geohashTimestamps = new HashMap<>();
        if (context == null) {
            LogUtils.d(LOG_TAG + "context is null");
        } else {
            this.context = context;
            prefs = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
            OfflineDbManager.getInstance(context).trimOldEntries();
            OfflineDbManager.getInstance(context).loadTimestamps(context, geohashTimestamps);
            LogUtils.d(LOG_TAG + geohashTimestamps.size());
        }
    }

    /**
     * Recursively sums file lengths; a plain file returns its own length and a directory whose
     * listFiles returns null counts as 0.
     */
    private long directorySize(File dir) {
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += directorySize(file);
            }
        }
        return size;
    }

    private long getGeohashTime(String geoHash) {
        synchronized (geohashTimestamps) {
            Long time = geohashTimestamps.get(geoHash);
            return time != null ? time : 0;
        }
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized OfflineDataDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineDataDownloader(context);
        }
        return instance;
    }

    /**
     * Returns a new LinkedHashMap ordered by count, highest first: {a=1, b=4, c=2} yields b, c, a.
     * Collections.sort is stable, so equal counts keep the input map's iteration order.
     */
    private LinkedHashMap<String, Integer> sortByCountDescending(Map<String, Integer> map) {
        LinkedHashMap<String, Integer> output = new LinkedHashMap<>();
        if (null == map || map.isEmpty()) {
            return output;
        }
        //将Map.entrySet()转成list
        List<Map.Entry<String, Integer>> list = new ArrayList<>();
        list.addAll(map.entrySet());
        //然后通过比较器来实现排序
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            //降序排序
            @Override
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
                int cnt1 = 0;
                int cnt2 = 0;
                try {
                    cnt1 = o1.getValue();
                    cnt2 = o2.getValue();
                } catch (NumberFormatException e) {
                }
                // Reversed operands give descending order: with o1 at 2 and o2 at 4 this returns
                // 2, placing o2 first.
                return cnt2 - cnt1;
            }
        });
        for (Map.Entry<String, Integer> entry : list) {
            output.put(entry.getKey(), entry.getValue());
        }
        return output;
    }

    /**
     * The fetch time is recorded first, then the quota is checked, then an old non-empty file is
     * removed before getOfflineFile recreates it and the stream is copied; a file that then fails
     * checkFileComplete is deleted so a partial write does not remain.
     */
    private void saveOfflineFile(InputStream inputStream, String geoHash, String type) {
        // Recorded before any write, so the geohash counts as fetched for a day even when the
        // quota check or the write fails.
        recordGeohashAccess(geoHash);
        File offlineDir = new File(context.getFilesDir(), OFFLINE_DIR_NAME);
        if (offlineDir != null && offlineDir.exists()) {
            long size = directorySize(offlineDir);
            if (size >= MAX_OFFLINE_DATA_BYTES) {
                LogUtils.d(LOG_TAG + "offline data has reached max");
                IOUtils.closeQuietly(inputStream);
                return;
            }
            File oldFile = new File(offlineDir, geoHash + "." + type + ".bin");
            // An empty old file is left in place; FileOutputStream truncates it on open anyway.
            if (oldFile.exists() && oldFile.length() != 0) {
                oldFile.delete();
                LogUtils.d(LOG_TAG + oldFile.getAbsolutePath() + " has been deleted");
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(getOfflineFile(geoHash, type));
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
            inputStream.close();
            LogUtils.d(LOG_TAG + "write bin to file success " + geoHash);
        } catch (Exception e) {
            LogUtils.d("write bin to file error " + geoHash);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(inputStream);
        }
        // Runs even after a write exception, so a truncated file lacking its trailer is removed
        // here.
        if (!checkFileComplete(geoHash, type)) {
            LogUtils.d(LOG_TAG + "checkFileComplete failed " + geoHash);
            getOfflineFile(geoHash, type).delete();
        } else {
            LogUtils.d(LOG_TAG + "checkFileComplete success");
        }
    }

    /**
     * Once the in-memory map holds 100 entries no key is added or refreshed there, but the
     * database row is still written, so that time is only seen after the next load.
     */
    private void recordGeohashAccess(String geoHash) {
        synchronized (geohashTimestamps) {
            if (geohashTimestamps.size() < MAX_ENTRY_LIMIT) {
                geohashTimestamps.put(geoHash, System.currentTimeMillis());
            }
        }
        OfflineDbManager.getInstance(context).saveTimestamp(geoHash, System.currentTimeMillis());
    }

    /**
     * Gates run in order: the five-minute interval, a daily reset of "DownloadedData", Wi-Fi, then
     * the report limit; "lastDownTime" is stamped only after all pass, so a call rejected for no
     * Wi-Fi starts no new interval. Example: last download at 10:00 and a call at 10:03 gives a
     * 3-minute gap and returns at once.
     */
    private void downloadNeighborhood(final String type, final String geoHash) {
        long lastDownTime = prefs.getLong("lastDownTime", 0);
        long now = System.currentTimeMillis();
        long timeGap = System.currentTimeMillis() - lastDownTime;
        if (timeGap < MIN_DOWNLOAD_INTERVAL_MILLIS) {
            LogUtils.d(LOG_TAG + "gap is too short");
            return;
        } else {
            // Reset only on calls that pass the interval check and fall on a different day than
            // the last download.
            if (!LocationUtils.isSameDay(lastDownTime, now)) {
                prefs.edit().putLong("DownloadedData", 0).apply();
            }
        }
        if (!LocationUtils.isWifiConnected(context)) {
            LogUtils.d(LOG_TAG + "wifi unconnected");
            return;
        }
        if (reachedReportLimit()) {
            LogUtils.d(LOG_TAG + "reachDownloadMax");
            return;
        }
        // Stamped before the pool task runs, so calls within the next five minutes return early
        // even while these downloads are still running.
        prefs.edit().putLong("lastDownTime", System.currentTimeMillis()).apply();

        final Geohash geohash = Geohash.fromHashString(geoHash);
        final Geohash[] cells = new Geohash[9];
        // cell[0] 是自己所在的 Geohash
        cells[0] = geohash;
        // cell[1..8] 是邻居 Geohash
        final Geohash[] neighbors = geohash.getNeighbors();
        for (int i = 0; i < neighbors.length; i++) {
            cells[i + 1] = neighbors[i];
        }
        // The nine requests run one after another on one pool thread, and both request methods are
        // synchronized on this instance, so they also serialize with fetches from other calls.
        LocateThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cells.length; i++) {
                    Geohash cell = cells[i];
                    // With an empty type nothing is requested, although "lastDownTime" is already
                    // stamped.
                    if (!TextUtils.isEmpty(type)) {
                        if (requester == null) {
                            requestOfflineData(cell.toHashString(), type);
                        } else {
                            downloadViaRequester(cell.toHashString(), type);
                        }
                    }
                }
            }
        });
    }

    /**
     * First sighting stores 1 and downloads nothing. Later sightings increment, sort, and look at
     * the top three entries; each with at least MIN_LIMIT hits calls downloadNeighborhood for the
     * geohash just hit. Example: {x=3, y=5, z=1} and a hit on x gives x=4, ranking y, x, z; y and
     * x qualify, so downloadNeighborhood(type, x) runs twice and the second call normally stops at
     * the five-minute check.
     */
    private void recordHit(final String type, String geoHash, HashMap<String, Integer> map) {
        LogUtils.d(LOG_TAG + "downloadOfflineData");
        if (map.containsKey(geoHash)) {
            LogUtils.d(LOG_TAG + "containsKey: " + geoHash);
            int count = map.get(geoHash);
            count++;
            map.put(geoHash, count);
            LogUtils.d(LOG_TAG + "geohash: " + geoHash + " hit times: " + count);
            LinkedHashMap<String, Integer> output = sortByCountDescending(map);
            Iterator<String> iterator = output.keySet().iterator();
            for (int i = 0; iterator.hasNext() && i < 3; i++) {
                String geohash = iterator.next();
                int useTimes = output.get(geohash);
                LogUtils.d(LOG_TAG + "rank " + (i + 1) + " geoHash " + geohash + " useTimes " + useTimes);
                if (useTimes < MIN_LIMIT) {
                    continue;
                }
                downloadNeighborhood(type, geoHash);
            }
        } else {
            map.put(geoHash, 1);
            LogUtils.d(LOG_TAG + "hit " + geoHash + " times " + map.get(geoHash));
        }
    }

    /**
     * Reads the "ReportedData" preference, not the "DownloadedData" counter this class updates.
     */
    private synchronized boolean reachedReportLimit() {
        return prefs.getLong("ReportedData", 0) >= MAX_REPORTED_BYTES;
    }

    /**
     * Builds the query from the cell centre, a type code, the stored file's train time and app
     * name plus version, and saves the body only when both the HTTP status and the X-StatusCode
     * header are 200. Every failure is logged and swallowed.
     */
    private synchronized void requestOfflineData(String geoHash, String type) {
        try {
            StringBuffer condition = new StringBuffer();
            condition.append(baseUrl);
            Geohash geohash = Geohash.fromHashString(geoHash);
            Coordinate coordinate = geohash.getCenter();
            String oriLat = coordinate.getLatitude()+"";
            String oriLon = coordinate.getLongitude()+"";
            String[] latSplit = oriLat.split("\\.");
            String[] lonSplit = oriLon.split("\\.");
            String lat = oriLat;
            String lon = oriLon;
            // Truncates, not rounds, to six decimal digits by splitting the string: 39.90876543
            // becomes 39.908765, while a value with six or fewer digits is unchanged.
            if (latSplit.length > 1) {
                String latFloat = (latSplit[1].length() > 6 ? latSplit[1].substring(0, 6) : latSplit[1]);
                lat = latSplit[0] + "." + latFloat;
            }
            if (lonSplit.length > 1) {
                String lonFloat = lonSplit[1].length() > 6 ? lonSplit[1].substring(0, 6) : lonSplit[1];
                lon = lonSplit[0] + "." + lonFloat;
            }
            condition.append("location=").append(lat).append(",").append(lon);
            // gsm, cdma and wifi map to 1, 2 and 3; any other type sends no type parameter.
            if (!TextUtils.isEmpty(type)) {
                if ("gsm".equals(type)) {
                    condition.append("&type=").append("1");
                } else if ("cdma".equals(type)) {
                    condition.append("&type=").append("2");
                } else if ("wifi".equals(type)) {
                    condition.append("&type=").append("3");
                }
            }
            // Sent whenever a file for this geohash and type exists, even an empty one.
            if (this.hasOfflineFile(geoHash, type)) {
                condition.append("&traintime=")
                        .append(OfflineSeek.getFileTrainTime(context.getFilesDir().getAbsolutePath() + "/offline/" + geoHash + "." + type + ".bin"));
            }
            LocationSDKInfo info = new LocationSDKInfo(context);
            String clientSource = info.getAppName() + info.getAppVersion();
            condition.append("&client_source=").append(clientSource);
            LogUtils.d(LOG_TAG + "url: " + condition.toString());
            URL url = new URL(condition.toString());
            HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
            connection.setRequestProperty("X-Stream-Response", "1");
            connection.setRequestProperty("parse", "false");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            try {
                connection.connect();
                int code = connection.getResponseCode();
                if (code == 200) {
                    String statusCode = connection.getHeaderField("X-StatusCode");
                    if ("200".equals(statusCode)) {
                        LogUtils.d(LOG_TAG + "download offline data success " + geoHash + " " + type);
                        InputStream inputStream = connection.getInputStream();
                        this.saveOfflineFile(inputStream, geoHash, type);
                    } else {
                        LogUtils.d(LOG_TAG + "download offline data failed " + geoHash + " " + type + " " + statusCode);
                    }
                } else {
                    LogUtils.d(LOG_TAG + "request offline data service failed");
                }
                // getContentLength returns -1 when unknown, so Math.max keeps the counter from
                // shrinking; non-200 responses are counted too.
                long downloaded = Math.max(connection.getContentLength(), 0) + prefs.getLong("DownloadedData", 0);
                prefs.edit().putLong("DownloadedData", downloaded).apply();
            } catch (IOException e) {
                LogUtils.d(LOG_TAG + "download exception: " + e.getMessage());
            } finally {
                connection.disconnect();
            }
        } catch (Throwable throwable) {
            LogUtils.d(LOG_TAG + "post exception: " + throwable.getMessage());
        }
    }

    /**
     * Same truncation and type mapping as requestOfflineData, but through the NetworkRequester,
     * with type 0 for an unknown type and an empty train time when no file exists; a null stream
     * saves nothing.
     */
    private synchronized void downloadViaRequester(String geoHash, String type) {
        try {
            final Geohash geohash = Geohash.fromHashString(geoHash);
            final Coordinate coordinate = geohash.getCenter();
            String oriLat = coordinate.getLatitude()+"";
            String oriLon = coordinate.getLongitude()+"";
            String[] latSplit = oriLat.split("\\.");
            String[] lonSplit = oriLon.split("\\.");
            String lat = oriLat;
            String lon = oriLon;
            if (latSplit.length > 1) {
                String latFloat = (latSplit[1].length() > 6 ? latSplit[1].substring(0, 6) : latSplit[1]);
                lat = latSplit[0] + "." + latFloat;
            }
            if (lonSplit.length > 1) {
                String lonFloat = lonSplit[1].length() > 6 ? lonSplit[1].substring(0, 6) : lonSplit[1];
                lon = lonSplit[0] + "." + lonFloat;
            }

            int typeNum = 0;
            if (!TextUtils.isEmpty(type)) {
                if ("gsm".equals(type)) {
                    typeNum = 1;
                } else if ("cdma".equals(type)) {
                    typeNum = 2;
                } else if ("wifi".equals(type)) {
                    typeNum = 3;
                }
            }
            String trainTime = "";
            if (hasOfflineFile(geoHash, type)) {
                trainTime =
                        OfflineSeek.getFileTrainTime(context.getFilesDir().getAbsolutePath() + "/offline/" + geoHash + "." + type + ".bin");
            }
            LocationSDKInfo info = new LocationSDKInfo(context);
            String clientSource = info.getAppName() + info.getAppVersion();
            InputStream stream = requester.getOfflineData(lat + "," + lon, typeNum, trainTime, clientSource, prefs);
            if (stream != null) {
                this.saveOfflineFile(stream, geoHash, type);
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG + "retrofit download offline data exception: " + e.getMessage());
        }
    }

    /**
     * Checks existence only, so an empty file created by getOfflineFile also counts.
     */
    private boolean hasOfflineFile(String geoHash, String type) {
        if (TextUtils.isEmpty(geoHash)) {
            LogUtils.d(LOG_TAG + "getFile type is null");
            return false;
        }
        File offlineFile = new File(context.getFilesDir().getAbsolutePath() + "/offline/" + geoHash + "." + type + ".bin");
        if (offlineFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Complete means the first four bytes decode to OFFLINE_FILE_MAGIC and the last four to
     * Integer.MAX_VALUE. A file under four bytes, including an empty one, gives seek a negative
     * offset, which throws and returns false.
     */
    private boolean checkFileComplete(String geoHash, String type) {
        File file = getOfflineFile(geoHash, type);
        if (file == null || !file.exists()) {
            return false;
        }
        byte[] magicBytes = new byte[4];
        byte[] maxValueBytes = new byte[4];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.read(magicBytes, 0, magicBytes.length);
            raf.seek(file.length() - 4);
            raf.readFully(maxValueBytes, 0, 4);
            int magic = LocationUtils.getIntFrom4Ba(magicBytes);
            boolean magicNum = (magic == OFFLINE_FILE_MAGIC);
            boolean max = (Integer.MAX_VALUE == LocationUtils.getIntFrom4Ba(maxValueBytes));
            if (magicNum && max) {
                return true;
            }
        } catch (Throwable t) {
            LogUtils.d(LOG_TAG + "checkFileComplete exception: " + t.getMessage() + "file name: " + file.getName());
            return false;
        } finally {
            IOUtils.closeQuietly(raf);
        }
        return false;
    }

    /**
     * Creates the offline directory and an empty file when missing and returns the File even if
     * creation failed; returns null only for an empty geohash.
     */
    private File getOfflineFile(String geoHash, String type) {
        if (TextUtils.isEmpty(geoHash)) {
            LogUtils.d(LOG_TAG + "getFile type is null");
            return null;
        }
        File offlineParent = new File(context.getFilesDir(), "offline");
        if (!offlineParent.exists()) {
            offlineParent.mkdir();
        }
        File trainDataFile = new File(offlineParent, geoHash + "." + type + ".bin");
        if (!trainDataFile.exists()) {
            try {
                trainDataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return trainDataFile;
    }

    /**
     * A null requester keeps any earlier one. Coordinates come from the gpslat and gpslng extras,
     * defaulting to 0. The 6-character geohash counts under the given type and the 7-character one
     * always under wifi, each only when its recorded fetch time is over a day old.
     */
    public void onLocationGot(NetworkRequester requester, MtLocation location, String type) {
        if (location != null) {
            if (requester != null) {
                this.requester = requester;
            }
            LogUtils.d(LOG_TAG + "onLocationGot");
            Bundle bundle = location.getExtras();
            double lat = bundle.getDouble("gpslat", 0);
            double lng = bundle.getDouble("gpslng", 0);
            String coarsGeoHash = Geohash.fromCoordinates(lat, lng, MIN2_HASH).toHashString();
            LogUtils.d(LOG_TAG + "gpsLat: " + lat + " gpsLng: "+ lng);
            long geohashTime = getGeohashTime(coarsGeoHash);
            if (System.currentTimeMillis() - geohashTime > ONE_DAY_MILLIS) {
                this.recordHit(type, coarsGeoHash, coarseHitCounts);
            }
            String geoHash = Geohash.fromCoordinates(lat, lng, MIN_HASH).toHashString();
            long timeStamp = getGeohashTime(geoHash);
            if (System.currentTimeMillis() - timeStamp > ONE_DAY_MILLIS) {
                this.recordHit("wifi", geoHash, fineHitCounts);
            }
        }
    }
}
