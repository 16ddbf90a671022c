/*
 * Buffers location fixes as JSON records in one file under the app's files directory, then ships
 * the gzipped file to a server. One process-wide instance, created by getInstance, resolves the
 * file and the Wi-Fi and cell providers. saveLocation builds a record with buildLocationJson and
 * adds it through writeLogFile until a size cap is reached. upload reads the whole file with
 * readLogFile, gzips it, and sends it either through a supplied NetworkRequester or by a direct
 * POST, deleting the file only after a successful send. The file handle and directory are static,
 * so every caller shares one log.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.Context;
import android.location.Location;

import com.meituan.mars.android.collector.utils.ReporterUtils;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.RadioInfoProvider;
import com.meituan.mars.android.libmain.provider.WifiInfoProvider;
import com.meituan.mars.android.libmain.utils.IOUtils;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OfflineLogUtils {

    /**
     * Size cap in bytes: 50 * 1024 = 51200. It is checked before each write, not after.
     */
    private static final int MAX_LOG_SIZE = 50 * 1024;

    /**
     * 日志文件所在目录（应用的 files 目录）
     */
    private static String logDir = "";

    private static final String LOG_TAG = "OfflineLogUtils ";

    private static final String UPLOAD_URL = "https://api.example/locate/v2/sdk/error";

    private static OfflineLogUtils instance;

    private RadioInfoProvider radioInfoProvider;

    private WifiInfoProvider wifiInfoProvider;

    /**
     * Static and shared by all callers; the constructor sets it, and saveLocation recreates it if
     * it is still null.
     */
    private static File logFile;

    /**
     * With a null context nothing is initialised, so the providers stay null and buildLocationJson
     * then leaves out the wifi_towers and cell_towers arrays.
     */
    private OfflineLogUtils(Context context) {
        if (context != null) {
            OfflineLogUtils.logDir = context.getFilesDir()
                    .getPath();
            logFile = new File(logDir + "/offline.log");
            // A creation failure is only logged; construction still goes on to fetch the
            // providers.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                    LogUtils.d("OfflineLogUtils create log file success");
                }
                catch (IOException e) {
                    LogUtils.d("OfflineLogUtils create log file exception: " + e.getMessage());
                }
            }

            radioInfoProvider = RadioInfoProvider.getInstance(context);
            wifiInfoProvider = WifiInfoProvider.getInstance(context);

        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized OfflineLogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineLogUtils(context);
        }
        return instance;
    }

    /**
     * isCreate is passed as FileOutputStream's append flag: true appends to the existing bytes,
     * false truncates the file first. The class-level lock serialises this with readLogFile.
     */
    private synchronized static boolean writeLogFile(File file, byte[] content, boolean isCreate) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(file, isCreate);
            dos = new DataOutputStream(fos);
            dos.write(content);
            dos.close();
            return true;
        }
        catch (Throwable throwable) {
            LogUtils.log(ReporterUtils.class, throwable);
            return false;
        }
        finally {
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
        }
    }

    /**
     * Reads the entire file into one array sized from its length. It returns null when the file is
     * absent or empty, or when allocating the buffer runs out of memory; upload treats null as
     * nothing to send.
     */
    private synchronized static byte[] readLogFile() {
        DataInputStream in = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        byte[] data = null;
        try {
            if (logFile != null && logFile.exists() && logFile.length() != 0) {
                fis = new FileInputStream(logFile);
                bis = new BufferedInputStream(fis);
                in = new DataInputStream(bis);

                data = new byte[(int) logFile.length()];
                in.read(data);
                in.close();
            }
            else {
                LogUtils.d("OfflineLogUtils offline log file doesn't exist or length is 0");
            }
        }
        catch (OutOfMemoryError e) {
            System.gc();
            LogUtils.d("readLogFile OOM");
        }
        catch (Throwable throwable) {
            LogUtils.d("readLogFile exception: " + throwable.getMessage());
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                }
                catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    void saveLocation(Location locData) {
        if (logFile == null) {
            logFile = new File(logDir + "/offline.log");
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
                LogUtils.d("OfflineLogUtils create offline log file success");
            }
            catch (IOException e) {
                LogUtils.d("OfflineLogUtils create Offline log failed");
            }
        }
        // The check comes before the write, so a file at 51199 bytes still accepts one more record
        // and can end above 51200. Once the file is at or above the cap, new fixes are dropped;
        // the file is not rotated.
        if (logFile.length() >= MAX_LOG_SIZE) {
            LogUtils.d("OfflineLogUtils offline log file is full");
            return;
        }
        // An empty file, whether new or just created, is opened without append; a non-empty one is
        // appended to. Records therefore accumulate back to back, with nothing written between
        // them here.
        boolean isCreate = (logFile.length() != 0);
        JSONObject location = buildLocationJson(locData);
        try {
            byte[] content = LocationUtils.hex2ba(LocationUtils.ba2hex(location.toString().getBytes("UTF-8")));
            writeLogFile(logFile, content, isCreate);
        }
        catch (UnsupportedEncodingException e) {
            LogUtils.d("OfflineLogUtils " + e.getMessage());
        }
    }

    public void upload(NetworkRequester requester) {
        byte[] logContent = readLogFile();
        if (logContent == null || logContent.length == 0) {
            LogUtils.d("OfflineLogUtils log content is null");
            return;
        }
        // The whole file is sent as one gzipped payload, so a send either clears every buffered
        // record or none of them.
        byte[] gzippedOut = ReporterUtils.gzip(logContent);
        //有 requester 时交由其上传，否则直接 POST 到服务端
        if (requester != null) {
            try {
                requester.uploadOfflineLog(gzippedOut);
                // The file is deleted only after a call that did not throw IOException; on failure
                // the file stays for the next upload.
                logFile.delete();
            }
            catch (IOException e) {
                LogUtils.d("OfflineLogUtils uploadLog exception: " + e.getMessage());
            }
        }
        else {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(UPLOAD_URL).openConnection());
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The body is the gzipped bytes, and the custom gzipped header flags that to the
                // server.
                connection.setRequestProperty("gzipped", "1");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.connect();

                IOUtils.copyStream(new ByteArrayInputStream(gzippedOut), connection.getOutputStream());

                // A non-200 status is turned into an IOException so it reaches the same catch as
                // network errors and leaves the file in place.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("response code not " + 200);
                }
                // The file is deleted only when the status is 200 and the response body's
                // "success" flag is true; any other reply keeps it for a later retry.
                if (new JSONObject(IOUtils.readToString(connection.getInputStream()))
                        .optBoolean("success")) {
                    logFile.delete();
                    LogUtils.d("OfflineLogUtils  uploadLog success");
                }
            }
            catch (Exception e) {
                LogUtils.d("OfflineLogUtils uploadlog exception: " + e.getMessage());
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * The basic fields are put first. If a later step throws, the catch returns the object holding
     * whatever was put before the exception, rather than failing the save.
     */
    public JSONObject buildLocationJson(Location locData) {
        JSONObject json = new JSONObject();
        try {
            // basic
            json.put("lat", locData.getLatitude());
            json.put("lon", locData.getLongitude());
            json.put("accuracy", locData.getAccuracy());
            json.put("time", locData.getTime());
            // Location.getExtras() can return null. The resulting exception is caught below, so
            // the address and the Wi-Fi and cell data are then missing from the record.
            json.put("address", locData.getExtras()
                    .getString("address", ""));

            JSONObject tempJson = new JSONObject();
            //wifi
            if (wifiInfoProvider != null) {
                wifiInfoProvider.addWifiTowers(tempJson, wifiInfoProvider.getWifiList());
                json.put("wifi_towers", tempJson.getJSONArray("wifi_towers"));
            }

            // A fresh object keeps the cell step from reading the Wi-Fi array. getJSONArray throws
            // if the provider added no such key, which ends the build through the catch.
            tempJson = new JSONObject();
            //cell
            if (radioInfoProvider != null) {
                radioInfoProvider.addCellTowers(tempJson, radioInfoProvider.getCellList());
                json.put("cell_towers", tempJson.getJSONArray("cell_towers"));
            }
        }
        catch (Exception e) {
            LogUtils.d("OfflineLogUtils d exception: " + e.getMessage());
        }
        return json;
    }
}
