/*
 * Downloads a user's offline cell or Wi-Fi data and stores it as files/offline/user.<type>.bin,
 * the files OfflineSeek reads in getOfflineUserResult. downloadOfflineData gates each request on a
 * 24-hour gap since the last download, a Wi-Fi connection and a stored reported-bytes limit. When
 * all gates pass, a pool thread fetches the data either through a supplied NetworkRequester or by
 * a direct HTTP GET. Either way the stream goes to saveOfflineData, which enforces a 10 MB cap on
 * the directory, replaces the old file, and deletes the new one unless its header and footer
 * markers match. Timestamps and byte counters live in the "offline" SharedPreferences.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.log.Alog;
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

public class OfflineUserDataDownloader {
    private static final String logTag = "OfflineUserDataDownloader ";
    /**
     * Expected value of the first 4 bytes of a complete file; checkFileComplete also requires
     * 0x7fffffff in the last 4 bytes.
     */
    private static final int headerMagic = 0x28C8;
    private Context context;
    private static final long  downloadGapMillis = (long) 24 * 60 * 60 * 1000;
    /**
     * Static, and assigned only when the constructor receives a non-null context; every gate in
     * downloadOfflineData reads it.
     */
    private static SharedPreferences preferences;
    private static final long storageMaxBytes = 10 * 1024 * 1024;
    private static final long  reportMaxBytes = 2 * 1024 * 1024;
    private static OfflineUserDataDownloader instance;
    private String baseUrl = "https://apimobile.locate.example/locate/v2/sdk/station?";
    private NetworkRequester requester;

    private OfflineUserDataDownloader(Context context) {
        if (context == null) {
            LogUtils.d("OfflineUserDataDownloader context is null");
        } else {
            this.context = context;
            preferences = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        }
    }

    /**
     * Sums file lengths recursively over the whole tree. A path that listFiles can't list
     * contributes 0.
     */
    private long sizeOf(File file) {
        long size = 0;
        if (file.isFile()) {
            size = file.length();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File val : files) {
                    size += sizeOf(val);
                }
            }
        }
        return size;
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * arguments are ignored.
     */
    public synchronized static OfflineUserDataDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineUserDataDownloader(context);
        }
        return instance;
    }

    /**
     * If the offline directory doesn't exist yet, the size check and old-file removal are skipped,
     * and getUserFile later creates both the directory and the file. The input stream is closed on
     * every path.
     */
    private void saveOfflineData(InputStream inputStream, String mapType) {
        File offlineDirectFile = new File(context.getFilesDir(), "offline");
        // 如果没有offline文件 或者
        if (offlineDirectFile == null || (!offlineDirectFile.exists())) {
        } else {
            //检测空间是否已到最大
            if (sizeOf(offlineDirectFile) >= storageMaxBytes) {
                // The size includes the old user file, which is deleted only after this check.
                // When over the limit, the stream is closed unread.
                LogUtils.d("OfflineUserDataDownloader offline data has reached max");
                IOUtils.closeQuietly(inputStream);
                return;
            }

            File offlineFile = new File(offlineDirectFile.getAbsolutePath() + "/user." + mapType + ".bin");
            if (offlineFile.exists() && offlineFile.length() != 0) {
                offlineFile.delete();
                LogUtils.d("OfflineUserDataDownloader " + offlineFile.getAbsolutePath() + " has been deleted");
            }

        }
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates, so a zero-length old file that skipped the delete above
            // is simply overwritten.
            fos = new FileOutputStream(getUserFile(mapType));//新建一个内容为空的文件
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            inputStream.close();
            LogUtils.d("OfflineUserDataDownloader write bin to file success ");
        } catch (Exception e) {
            LogUtils.d("write bin to file error ");
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(inputStream);
        }
        // 检测写入文件是否完整
        if (!checkFileComplete(mapType)) {
            LogUtils.d("OfflineUserDataDownloader checkFileComplete failed ");
            getUserFile(mapType).delete();
        } else {
            LogUtils.d("OfflineUserDataDownloader checkFileComplete success");
        }
    }

    /****
     * 下载用户离线数据
     */
    private void downloadUserData(String userId, String mapType) {
        // Appends to baseUrl, which already ends in '?', so every parameter starts with '&'. The
        // type maps gsm to 1, cdma to 2, wifi to 3 and an empty type to 0; any other non-empty
        // type adds no type parameter.
        try {
            StringBuffer urlString = new StringBuffer();
            urlString.append(baseUrl);
            if (!TextUtils.isEmpty(mapType)) {
                if ("gsm".equals(mapType)) {
                    urlString.append("&type=").append("1");
                } else if ("cdma".equals(mapType)) {
                    urlString.append("&type=").append("2");
                } else if ("wifi".equals(mapType)) {
                    urlString.append("&type=").append("3");
                }
            } else {
                urlString.append("&type=").append("0");
            }

            // traintime is the timestamp read from the existing user file and is omitted when no
            // such file exists.
            if (hasUserData(mapType)) {
                urlString.append("&traintime=").append(OfflineSeek.getFileTrainTime(context.getFilesDir().getAbsolutePath() + "/offline/user." +
                        mapType + ".bin"));
            }
            urlString.append("&userid=").append(userId);
            LocationSDKInfo locationSDKInfo = new LocationSDKInfo(context);
            urlString.append("&location=").append("40.009460,116.471557");
            urlString.append("&enableuserid=true");
            urlString.append("&client_source=").append(locationSDKInfo.getAppName() + locationSDKInfo.getAppVersion());
            LogUtils.d("OfflineUserDataDownloader url: " + urlString.toString());
            HttpURLConnection conn = (HttpURLConnection) HttpURLWrapper.wrap(new URL(urlString.toString()).openConnection());
            conn.setRequestProperty("X-Stream-Response", "1");
            conn.setRequestProperty("parse", "false");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            long contentLength = 0;
            try {
                conn.connect();
                // Data is saved only when both the HTTP status and the X-StatusCode header are
                // 200.
                if (conn.getResponseCode() == 200) {
                    String xStatusCode = conn.getHeaderField("X-StatusCode");
                    if ("200".equals(xStatusCode)) {
                        LogUtils.d("OfflineUserDataDownloader download user offline data success " + mapType);
                        Alog.writeTimed("offlineUser", "userid " + userId + " download success");
                        saveOfflineData(conn.getInputStream(), mapType);
                    } else {
                        LogUtils.d("OfflineUserDataDownloader download user offline data failed " + mapType + " " + xStatusCode);
                    }
                } else {
                    LogUtils.d("OfflineUserDataDownloader request offline data service failed");
                }
                // The updates below run for any response code, provided no IOException occurred
                // first. A Content-Length of -1 (unknown) counts as 0 toward DownloadedData.
                contentLength = Math.max((long) conn.getContentLength(), 0L);
                //更新离线数据app下载时间
                preferences.edit().putLong("lastUserDownTime", System.currentTimeMillis()).apply();
                //更新离线数据 已下载量
                long current = contentLength + preferences.getLong("DownloadedData", 0);
                preferences.edit().putLong("DownloadedData", current).apply();
            } catch (IOException exception) {
                LogUtils.d("OfflineUserDataDownloader download exception: " + exception.getMessage());
            } finally {
                conn.disconnect();
            }
        } catch (Throwable e) {
            LogUtils.d("OfflineUserDataDownloader post exception: " + e.getMessage());
        }
    }

    /**
     * Compares the stored ReportedData counter with the 2 MB cap; a missing key counts as 0.
     */
    private synchronized boolean reachedReportLimit() {
        return preferences.getLong("ReportedData", 0) >= reportMaxBytes;
    }

    private boolean hasUserData(String mapType) {
        String offlinePath = context.getFilesDir().getAbsolutePath() + "/offline/user." + mapType + ".bin";
        File file = new File(offlinePath);
        return file.exists();
    }

    /**
     * Creates the directory and an empty file if they are absent, and returns the File either way.
     * A creation failure is only printed, so the returned file may not exist.
     */
    private File getUserFile(String mapType) {
        File offlineDirectFile = new File(context.getFilesDir(), "offline");
        // 如果没有offline文件 生成空文件
        if (!offlineDirectFile.exists()) {
            offlineDirectFile.mkdir();
        }
        File file = new File(offlineDirectFile, "user." + mapType + ".bin");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Uses the same type mapping as downloadUserData, except that an unknown non-empty type sends
     * 0. A null stream from the requester leaves the existing file untouched. Being synchronized,
     * concurrent requests run one at a time.
     */
    private synchronized void requestOfflineData(String userId, String mapType) {
        try {
            int type = 0;
            if (!TextUtils.isEmpty(mapType)) {
                if ("gsm".equals(mapType)) {
                    type = 1;
                } else if ("cdma".equals(mapType)) {
                    type = 2;
                } else if ("wifi".equals(mapType)) {
                    type = 3;
                }
            }

            // 如果有离线数据 获取离线数据时间戳
            String trainTime = (hasUserData(mapType)) ? OfflineSeek.getFileTrainTime(context.getFilesDir().getAbsolutePath() + "/offline/user." +
                    mapType + ".bin") : "";
            InputStream mInputStream = requester.getOfflineUserData("40.009460,116.471557", type, userId, trainTime, preferences);
            if (mInputStream != null) saveOfflineData(mInputStream, mapType);
        } catch (Exception e) {
            LogUtils.d("OfflineUserDataDownloader requestOfflineData exception: " + e.getMessage());
        }
    }

    /**
     * Reads the first and last 4 bytes as ints. For a file shorter than 4 bytes, including an
     * empty one, the seek offset is negative, which throws and yields false.
     */
    private boolean checkFileComplete(String mapType) {
        boolean result = false;
        File file = getUserFile(mapType);
        if (file == null || !file.exists()) {
        } else {
            boolean Header = false;
            byte[] HeaderInt = new byte[4];
            boolean End = false;
            byte[] EndInt = new byte[4];
            RandomAccessFile fAccessFile = null;
            try {
                fAccessFile = new RandomAccessFile(file, "r");
                fAccessFile.read(HeaderInt, 0, 4);
                fAccessFile.seek(file.length() - 4);
                fAccessFile.readFully(EndInt);
                if (headerMagic == LocationUtils.getIntFrom4Ba(HeaderInt))
                    Header = true;
                if (0x7fffffff == LocationUtils.getIntFrom4Ba(EndInt))
                    End = true;
                result = Header && End;
            } catch (Throwable e) {
                LogUtils.d("OfflineUserDataDownloader checkFileComplete exception: " + e.getMessage() + "file name: " + file.getName());
            } finally {
                IOUtils.closeQuietly(fAccessFile);
            }
        }
        return result;
    }

    /**
     * Checks the gates in order, logs the first one that fails, and queues the work only when all
     * pass. The networkRequester argument, not the stored field, picks the path: null means a
     * direct HTTP request.
     */
    public void downloadOfflineData(final NetworkRequester networkRequester, final String userId, final String mapType) {
        LogUtils.d("OfflineUserDataDownloader downloadOfflineData");
        if (networkRequester != null) {
            requester = networkRequester;
        }
        long lastPostTime = preferences.getLong("lastUserDownTime", 0);
        // E.g. after a download at time T, any call before T + 86,400,000 ms is skipped; with no
        // stored time the default 0 always passes.
        if (System.currentTimeMillis() - lastPostTime < downloadGapMillis) {
            LogUtils.d("OfflineUserDataDownloader download gap is too short");
        } else if (!LocationUtils.isWifiConnected(context)) {
            LogUtils.d("OfflineUserDataDownloader wifi unconnected");
        } else if (reachedReportLimit()) {
            LogUtils.d("OfflineUserDataDownloader reachDownloadMax");
        } else {
            LocateThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (networkRequester == null)
                        downloadUserData(userId, mapType);
                    else
                        requestOfflineData(userId, mapType);
                }
            });
        }
    }
}
