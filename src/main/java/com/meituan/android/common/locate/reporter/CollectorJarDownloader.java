/*
 * Downloads a collector jar into app-private storage and decides when a new download is due.
 * fetchNewJar picks a transport: the shared HttpClient from LocationInfoReporter when one is
 * available, otherwise HttpURLConnection. Both paths build the request from the repo URL that
 * ConfigCenter keeps in its preferences, plus app and SDK query parameters, and both stream the
 * body through writeJarToFile into the path from getCollectorFile. needUpdateJar compares two
 * timestamps kept in those same preferences. Failures inside either download path are logged and
 * reported as false rather than thrown.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CollectorJarDownloader {
    public static final String COLLECT_JAR_NAME = "collectReport";
    public static final int downloadFail = 6;

    /**
     * 创建获取Jar包的URL
     */
    private static URL createDownloadUrl(Context mContext){

        // The base comes from the stored repo URL. When none is stored, the empty default builds a
        // string with no scheme, which java.net.URL rejects, so this method logs the error and
        // returns null.
        Uri.Builder uriBuilder=Uri.parse(ConfigCenter.getConfigSharePreference(mContext).getString(ConfigCenter.REPO_URL, "")).buildUpon();
        LocationSDKInfos infos = new LocationSDKInfos(mContext);
        uriBuilder.appendQueryParameter("appPackageName", infos.getAppPackageName());
        uriBuilder.appendQueryParameter("locationSDKVersion", infos.getSdkVersion());
        uriBuilder.appendQueryParameter("appVersion", infos.getAppVersion());
        URL repoUrl = null;
        try {
            repoUrl = new URL(uriBuilder.build().toString());
        } catch (Exception e) {
            LogUtils.d("Create download URL error");
        }
        return repoUrl;
    }

    /**
     * 用HttpClient下载连接远程的Jar包
     */
    private static boolean downloadNewJarByClient(Context mContext){
        boolean result = false;
        HttpClient client = LocationInfoReporter.getThreadSafeClient();

        try{
            URL jarURL = createDownloadUrl(mContext);
            // A null URL from createDownloadUrl throws here, and the Throwable catch below turns
            // that into a false result.
            LogUtils.d("CollectorJarDownloader fetch new Jar from "+jarURL.toString());
            HttpGet repoGet = new HttpGet(jarURL.toString());
            HttpResponse repoResponse = client.execute(repoGet);
            StatusLine repoStutasLine = repoResponse.getStatusLine();
            // Only a 200 response writes the file. Any other status leaves the existing jar
            // untouched and returns false.
            if (repoStutasLine.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity repoEntity = repoResponse.getEntity();
                InputStream repoContent = repoEntity.getContent();
                // writeJarToFile rethrows write errors as RuntimeException, so result stays false
                // if the copy fails.
                writeJarToFile(mContext,repoContent);
                result = true;
            } else {
                LogUtils.d("CollectorJarDownloader HttpClient return status code is: " + repoStutasLine.getStatusCode());
            }
        }catch (Throwable e) {
            LogUtils.log(CollectorJarDownloader.class, e);
        }

        return result;
    }

    private static boolean downloadNewJarByConnection(Context mContext) {
        boolean result;
        HttpURLConnection conn = null;
        try {
            URL repoUrl = createDownloadUrl(mContext);
            conn = (HttpURLConnection)repoUrl.openConnection();
            LogUtils.d("CollectorJarDownloader fetch new Jar from "+repoUrl.toString());
            // Only the connect phase is bounded, at 15000 ms. Success here depends on
            // getInputStream not throwing; unlike the HttpClient path, there is no status-code
            // check.
            conn.setConnectTimeout(15000);
            InputStream is = conn.getInputStream();
            writeJarToFile(mContext, is);
            conn.disconnect();
            result = true;
        } catch (Throwable e) {
            LogUtils.log(CollectorJarDownloader.class, e);
            result = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 下载新的Jar包
     */
    public static boolean fetchNewJar(Context mContext){

        boolean result = false;
        // A null context returns false before any network or file work.
        if(mContext==null){
            result = false;
        }else{
            LogUtils.d("CollectorJarDownloader start fetchNewJar");
            if (LocationInfoReporter.getThreadSafeClient() == null) {
                //当HttpClient返回null的时候,则用HttpUrlConnection进行请求
                LogUtils.d("CollectorJarDownloader start by HttpUrlConnection");
                result = downloadNewJarByConnection(mContext);
            } else {
                LogUtils.d("CollectorJarDownloader start by HttpClient");
                result = downloadNewJarByClient(mContext);
            }
        }
        return result;
    }

    /**
     * 获取下载后的Jar包存放的文件
     */
    public static File getCollectorFile(Context mContext){
        // The path is <filesDir>/repo/report/collectReport.jar. Each directory is created when
        // missing, and mkdir's result is not checked, so a failed mkdir only shows up when the
        // file is later opened for writing.
        File repo = new File(mContext.getFilesDir(), "repo");
        if (!repo.exists()) {
            repo.mkdir();
        }
        File report = new File(repo, "report");
        if (!report.exists()) {
            report.mkdir();
        }
        return new File(report,COLLECT_JAR_NAME+".jar");
    }

    /**
     * Returns true when the stored jar is missing or empty, or when the server-side update time is
     * newer than the recorded last jar update. Example: update_time 200 with last_update_time 100
     * gives true, while both at 200 with a non-empty file gives false. Missing keys read as 0.
     */
    public static boolean needUpdateJar(Context mContext) {
        SharedPreferences configPreferences = ConfigCenter.getConfigSharePreference(mContext);
        long updatetime = configPreferences.getLong(ConfigCenter.JAR_UPDATE_TIME, 0);
        long lastJarUpdateTime = configPreferences.getLong(ConfigCenter.LAST_JAR_UPDATE_TIME, 0);
        // File.length() is 0 for a file that does not exist, so a never-downloaded jar also counts
        // as needing an update.
        if(getCollectorFile(mContext).length()==0 || lastJarUpdateTime < updatetime){
            LogUtils.d("CollectorJarDownloader " + getCollectorFile(mContext).length()+" lastJarUpdateTime: "+lastJarUpdateTime+" updateTime: "+updatetime);
            return true;
        }else{
            return false;
        }
    }

    /**
     * 将下载的远程Jar包写入文件中
     */
    private static void writeJarToFile(Context mContext,InputStream is){
        FileOutputStream fos = null;
        try {
            // Opening without append truncates any previous jar, so a failed copy has already
            // destroyed the old contents; the catch below then deletes the partial file.
            fos = new FileOutputStream(getCollectorFile(mContext));

            int len = 0;
            // Read bytes from the input stream in 4096-byte chunks and write
            // them to the output stream
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, and each write uses only the len bytes actually
            // read, so a short final chunk is not padded.
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            LogUtils.d("Write Jar to file error");
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
                // The file is deleted only when the output stream was opened, so a failure to open
                // leaves any existing jar in place. Closing the stream first releases the file
                // before it is deleted.
                getCollectorFile(mContext).delete();
            }
            try {
                is.close();
            } catch (Exception ignored) {
            }
            // Wrapping in RuntimeException lets the callers' Throwable catch mark the download as
            // failed.
            throw new RuntimeException(e);
        }
    }

    /**
     * 作用是提供给Repo当做参数
     */
    public static class LocationSDKInfos {
        /**
         * All three fields stay null when the context or the ApplicationInfos instance is null.
         * Otherwise appPackageName and appVersion come from ApplicationInfos.platformName and
         * platformVersion, and sdkVersion from a fixed string.
         */
        String appPackageName;
        String appVersion;
        String sdkVersion;

        public LocationSDKInfos(Context mContext) {
            if (mContext != null) {
                ApplicationInfos info = ApplicationInfos.getInstance(mContext);
                if (info != null) {
                    this.appPackageName = info.platformName;
                    this.appVersion = info.platformVersion;
                    this.sdkVersion = "0.2.6_8.8";
                }
            }
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getSdkVersion() {
            LogUtils.d("sdkVersion :" + sdkVersion);
            return sdkVersion;
        }

    }
}
