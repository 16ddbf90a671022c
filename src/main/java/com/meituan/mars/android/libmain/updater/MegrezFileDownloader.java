/*
 * Downloads a jar into a per-process directory under the app's files dir and passes it to
 * MegrezNativeLibManager. downloadJar picks the transport. It uses the injected NetworkRequester
 * when NetworkRequesterProvider returns one, and otherwise an HttpURLConnection to a URL carrying
 * the app name, SDK version and app version. Both paths stream the response body through
 * writeJarToFile. shouldUpdateJar decides whether a download is needed from the jar's size and the
 * "update_time" and "last_update_time" preferences. One instance is created lazily through a
 * nested holder class.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meituan.mars.android.libmain.megrez.MegrezNativeLibManager;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.NetworkRequesterProvider;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MegrezFileDownloader {

    public static final String TAG = MegrezFileDownloader.class.getSimpleName();


    private static final String DOWNLOAD_URL = "https://mobile-api.example/download/locatejar";
    private static final String JAR_SUFFIX = ".jar";
    private static final String FILE_BASE_NAME = "megrez";

    /**
     * The JVM initialises the holder class once, on the first call, so concurrent first callers
     * all get the same instance.
     */
    static MegrezFileDownloader getInstance() {
        return MegrezJarDownloaderBuilder.INSTANCE;
    }

    private static class MegrezJarDownloaderBuilder {
        private static final MegrezFileDownloader INSTANCE = new MegrezFileDownloader();
    }

    /**
     * Creates the directory from getRepoDir if it is missing and returns the child named fileName
     * plus suffix; for example, "megrez" and ".jar" give megrez.jar.
     */
    private File getRepoFile(Context context, String fileName, String suffix) {
        File file = new File(getRepoDir(context));
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        return new File(file, fileName + suffix);
    }

    /**
     * Overwrites the jar with the whole stream in 4 KB chunks and closes both streams, so the
     * caller must not use inputStream afterwards. On any exception the partly written jar is
     * deleted and the error is only logged, not thrown, so callers cannot learn of a failed write
     * from this method.
     */
    private void writeJarToFile(Context context, InputStream inputStream) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getJarFile(context));
            byte[] buffer = new byte[4096];
            int byteCount;
            // read returns -1 at end of stream and may fill less than the buffer, so each pass
            // writes only byteCount bytes.
            while ((byteCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.close();
            inputStream.close();
            LogUtils.d("Write Jar to file success");

        } catch (Exception e) {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(inputStream);
            //noinspection ResultOfMethodCallIgnored
            getJarFile(context).delete();
            LogUtils.d("Write Jar to file error");
        }
    }

    /**
     * Requests the jar stream from the injected requester with the three LocationSDKInfo values
     * and writes it. Returns false only when the requester call throws. Write errors are absorbed
     * in writeJarToFile, which is why downloadJar checks the file afterwards.
     */
    private boolean fetchJarByRetrofit(Context context, NetworkRequester networkRequester) {
        LogUtils.d(TAG + "start fetching new Jar by retrofit");
        final LocationSDKInfo locationSDKInfo = new LocationSDKInfo(context);
        final String appName = locationSDKInfo.getAppName();
        final String sdkVersion = locationSDKInfo.getSdkVersion();
        final String appVersion = locationSDKInfo.getAppVersion();
        try {
            writeJarToFile(context, networkRequester.getMegrezJarFile(appName, sdkVersion, appVersion));
            LogUtils.d(TAG + " fetch new Jar by retrofit success");
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG + e.getMessage());
            return false;
        }
    }

    public static String listRepoFiles(Context context) {
        String repoDir = getRepoDir(context);
        File file = new File(repoDir);
        if (!file.exists()) {
            return "no dir exist";
        }
        File[] files = file.listFiles();
        StringBuilder sb = new StringBuilder();
        for (File listFile : files) {
            sb.append("name:").append(listFile.getName()).append(":").append(listFile.length() / 1024).append(" ");
        }
        return sb.toString();
    }

    /**
     * Used only when no NetworkRequester is registered. Any Throwable is logged and turned into
     * false, including the NullPointerException raised when buildDownloadUrl returns null.
     */
    private boolean fetchJarByUrlConnection(Context context) {
        try {
            final URL url = buildDownloadUrl(context);
            HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
            LogUtils.d(TAG + " fetch new Jar by url conn: " + url.toString());
            connection.setRequestProperty("X-Stream-Response", "1");
            connection.setRequestProperty("parse", "false");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(15 * 1000);
            // getInputStream sends the request and opens the response body, which is streamed
            // straight into the jar file before the connection is closed.
            writeJarToFile(context, connection.getInputStream());
            connection.disconnect();
            return true;
        } catch (Throwable e) {
            LogUtils.log(MegrezFileDownloader.class, e);
            return false;
        }
    }

    /**
     * Adds appPackageName, locationSDKVersion and appVersion as query parameters to DOWNLOAD_URL.
     * Returns null when the resulting string cannot be parsed as a URL.
     */
    private URL buildDownloadUrl(Context context) {
        final Uri.Builder builder = Uri.parse(DOWNLOAD_URL).buildUpon();
        LocationSDKInfo locationSDKInfo = new LocationSDKInfo(context);
        builder.appendQueryParameter("appPackageName", locationSDKInfo.getAppName());
        builder.appendQueryParameter("locationSDKVersion", locationSDKInfo.getSdkVersion());
        builder.appendQueryParameter("appVersion", locationSDKInfo.getAppVersion());
        URL url = null;
        try {
            String urlStr = builder.build().toString();
            LogUtils.d(TAG + " megrez url is: " + urlStr);
            url = new URL(urlStr);
        } catch (Exception e) {
            LogUtils.d("Create download URL error" + e.getMessage());
        }
        return url;
    }

    private File getJarFile(Context context) {
        return getRepoFile(context, FILE_BASE_NAME, JAR_SUFFIX);
    }

    /**
     * Yields <filesDir>/repo/report/<processName>/, so each process name has its own directory and
     * jar file.
     */
    private static String getRepoDir(Context context) {
        return context.getFilesDir() + "/repo/report/" +
                ProcessInfoProvider.getInstance(context).getProcessName() + "/";
    }

    /**
     * 是否需要更新下载文件
     *
     * @param context 上下文
     * @return 是否更新
     */
    boolean shouldUpdateJar(Context context) {
        final SharedPreferences preferences = ConfigCenter.getPreferences(context);
        // Both timestamps default to 0, so when nothing is stored only the jar size decides.
        long updateTime = preferences.getLong("update_time", 0);
        long lastUpdateTime = preferences.getLong("last_update_time", 0);
        boolean ifUpdate = true;
        // Skips the download only when a non-empty jar exists and the last successful download is
        // at least as new as update_time. Example: update_time 200 and last_update_time 100 give
        // true. Both at 200 with a missing jar still give true, since File.length() returns 0 for
        // a missing file.
        if (getJarFile(context).length() != 0 && lastUpdateTime >= updateTime) {
            ifUpdate = false;
        } else {
            LogUtils.d("MegrezFileDownloader " + getJarFile(context).length() + " lastJarUpdateTime: " + lastUpdateTime + " updateTime: " + updateTime);
        }
        return ifUpdate;
    }

    /**
     * 同步下载, 成功则交给Megrez模块加载
     *
     * @param context 上下文
     */
    boolean downloadJar(Context context) {
        // A null context returns false without any network call.
        boolean ifSuccess = false;
        if (context != null) {
            final NetworkRequester networkRequester = NetworkRequesterProvider.getNetworkRequester();
            boolean downloadFileSuccess;
            if (networkRequester != null) {
                downloadFileSuccess = fetchJarByRetrofit(context, networkRequester);
            } else {
                downloadFileSuccess = fetchJarByUrlConnection(context);
            }

            if (!downloadFileSuccess) {
                LogUtils.d(TAG + "download error");
                return false;
            }
            // 校验文件
            File jarFile = getJarFile(context);
            // The file is rechecked because a fetch can report success while writeJarToFile failed
            // and deleted the file.
            if (!jarFile.exists() || jarFile.length() == 0) {
                LogUtils.d(TAG + "file read error right after download success");
                return false;
            }
            // 更新Megrez模块
            MegrezNativeLibManager.onNewZipDownloaded(context, jarFile);
            ifSuccess = true;
        }
        return ifSuccess;
    }
}
