/*
 * Keeps a small on-device log of offline location fixes and sends it to a server. A constructor
 * call stores the app files directory, the log file and the Wi-Fi and cell providers in static
 * fields that every method shares. d() turns each fix into a JSON object, adding tower arrays when
 * providers exist, and appends it through writeFile while the file is under 50 KB. uploadLog()
 * takes the whole file through readLogFile, deletes it, gzips the bytes and posts them. writeFile,
 * readLogFile and the read-and-delete step all synchronize on the class.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ReporterUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class OfflineLogUtils {

    private static final String BASEURL = "https://api.locate.example/locate/v2/sdk/error";

    private static final String TAG = "OfflineLogUtils ";

    /**
     * App files directory. It stays empty until a constructor runs with a non-null context, so the
     * fallback in d() would then name /offline.log.
     */
    private static String path = "";

    /**
     * 51200 bytes. The size is checked before a write, not after, so the last record written can
     * take the file past this limit.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024;

    /**
     * uploadLog() deletes the file but keeps this reference, so the next write through
     * FileOutputStream creates the file again.
     */
    private static File logFile;

    private static RadioInfoProvider radioInfoProvider;

    private static WifiInfoProvider wifiInfoProvider;

    /**
     * Every field set here is static, so each construction replaces the shared state for all
     * callers. With a null context nothing changes.
     */
    public OfflineLogUtils(Context context) {
        if (context != null) {
            path = context.getFilesDir().getPath();
            logFile = new File(path + "/offline.log");
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
            }
            radioInfoProvider = new RadioInfoProvider(context);
            wifiInfoProvider = WifiInfoProvider.getSingleton(context);
        }

    }


    /**
     * Appends one JSON object per fix, with lat, lon, accuracy, time and address, plus wifi_towers
     * and cell_towers when a provider exists. Objects are written as UTF-8, one after another,
     * with nothing added between them.
     */
    public static void d(Location offlineLocation) {
        if (logFile == null) {
            logFile = new File(path + "/offline.log");
        }
        if (!logFile.exists()) {
            logFile.getParentFile().mkdirs();
        }
        // Once the file is full, new fixes are only logged and dropped until uploadLog() deletes
        // the file.
        if (logFile.length() >= MAX_FILE_SIZE) {
            LogUtils.d(TAG + "offline log file is full");
        } else {
            JsonObject object = new JsonObject();
            object.addProperty("lat",offlineLocation.getLatitude());
            object.addProperty("lon",offlineLocation.getLongitude());
            object.addProperty("accuracy",offlineLocation.getAccuracy());
            object.addProperty("time",offlineLocation.getTime());
            object.addProperty("address",offlineLocation.getExtras().getString("address", ""));
            JsonObject wifiJsonObject = new JsonObject();
            if (wifiInfoProvider != null) {
                // The provider fills a scratch object, and only its wifi_towers array is copied
                // into the record.
                wifiInfoProvider.addWifiInfoForLocate(wifiJsonObject);
                object.add("wifi_towers", wifiJsonObject.getAsJsonArray("wifi_towers"));
            }
            JsonObject radioJsonObject = new JsonObject();
            if (radioInfoProvider != null) {
                radioInfoProvider.addCellInfoForLocate(radioJsonObject);
                object.add("cell_towers", radioJsonObject.getAsJsonArray("cell_towers"));
            }
            boolean append = logFile.length() == 0 ? false : true;
            writeFile(logFile, object.toString().getBytes(Charset.forName("UTF-8")), append);
        }

    }

    /**
     * Returns true only when the write and the first close both succeed. Any failure is logged and
     * reported as false. The finally block closes the streams again, which covers the case where
     * write throws.
     */
    public synchronized static boolean writeFile(File file, byte[] data, boolean append) {
        boolean result = false;
        FileOutputStream fOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            fOutputStream = new FileOutputStream(file, append);
            dataOutputStream = new DataOutputStream(fOutputStream);
            dataOutputStream.write(data);
            dataOutputStream.close();
            result = true;
        } catch (Throwable e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e1) {
                    LogUtils.log(ReporterUtils.class, e1);
                }
            }
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException e1) {
                    LogUtils.log(ReporterUtils.class, e1);
                }
            }
        }
        return result;
    }

    /**
     * Sizes the buffer from the file's current length and fills it with a single read call.
     * Returns null when opening fails or memory runs out.
     */
    public synchronized static byte[] readLogFile() {
        byte[] data = null;
        FileInputStream file = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        try {
            file = new FileInputStream(logFile);
            bis = new BufferedInputStream(file);
            dis = new DataInputStream(bis);
            data = new byte[(int) logFile.length()];
            dis.read(data);
            dis.close();
        } catch (OutOfMemoryError e) {
            System.gc();
            LogUtils.d("readLogFile OOM");
        } catch (Throwable t) {
            LogUtils.d("readLogFile exception: " + t.getMessage());
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    /**
     * A 200 reply whose body contains success is logged. Any other status has its entity consumed.
     * Every exception ends in a log line, and data already deleted is not restored.
     */
    public static void uploadLog(final HttpClient client) {
        try {
            // The file is read and deleted under the class lock, before anything else can fail,
            // so no record written meanwhile is lost. Records are therefore sent at most once.
            byte[] data;
            synchronized (OfflineLogUtils.class) {
                data = readLogFile();
                logFile.delete();
            }
            HttpPost httpPost = new HttpPost(BASEURL);
            httpPost.addHeader("gzipped", "1");
            byte[] zippedData = ReporterUtils.gz(data);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(zippedData);
            httpPost.setEntity(byteArrayEntity);
            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (body.contains("success")) {
                    LogUtils.d("CrashReporter report success");
                }
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (Throwable t) {
            LogUtils.d("uploadLog exception: " + t.getMessage());
        }
    }

}
