/*
 * Compares the server's version with the installed app's version and, when the server's is newer,
 * shows a confirmation dialog that the user must answer. Callers fill the public fields
 * (serverVersionCode or serverVersionName, apkPath, updateInfo, isForce) on the singleton and then
 * call update(). The installed version is read once, when the singleton is built. Confirming hands
 * the singleton to DownloadAppUtils for an in-app download, asking a second time when the device
 * is not on Wi-Fi, or opens apkPath in a browser. If isForce is set, declining either dialog ends
 * the process.
 */
package com.sankuai.meituan.pai.downUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.pai.base.PaiApplication;

public class UpdateAppUtils {

    private final String TAG = "UpdateAppUtils";

    /**
     * 是否显示通知栏
     */
    public static boolean showNotification = true;

    /**
     * 根据对比服务器VersionCode和本地VersionCode检测更新
     */
    public static final int CHECK_BY_VERSION_CODE = 1002;
    /**
     * 根据对比服务器VersionName和本地VersionName检测更新
     */
    public static final int CHECK_BY_VERSION_NAME = 1001;
    /**
     * 下载方式：直接本APP直接下载
     */
    public static final int DOWNLOAD_BY_APP = 1003;
    /**
     * 下载方式：使用浏览器下载
     */
    public static final int DOWNLOAD_BY_BROWSER = 1004;

    /**
     * 当前检测方式
     */
    private int checkBy = CHECK_BY_VERSION_CODE;

    /**
     * 当前下载方式
     */
    private int downloadBy = DOWNLOAD_BY_APP;

    /**
     * Set by the caller before update(). In version-code mode an update is offered only when this
     * value is strictly greater than the installed versionCode.
     */
    public int serverVersionCode = 0;
    /**
     * Location of the new APK. UpdateChecker parses it as the download Uri, and browser mode
     * passes it to DownloadAppUtils.
     */
    public String apkPath = "";
    public String serverVersionName = "";//服务器端对应app版本名称
    /**
     * Both local version fields are filled once by the constructor, so they keep the values read
     * when the singleton was created.
     */
    private int localVersionCode = 0;// 本地版本号
    private String localVersionName = "";// 本地版本名称

    public String updateInfo = "";// 更新内容的介绍
    private static UpdateAppUtils INSTANCE;
    /**
     * When true, declining either confirmation dialog calls System.exit(0). UpdateChecker copies
     * this flag to lock its progress dialog.
     */
    public boolean isForce = false;

    /**
     * Creates the instance lazily, re-checking for null under the class lock so that concurrent
     * first calls construct it only once.
     */
    public static UpdateAppUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (UpdateAppUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateAppUtils();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 私有的构造方法
     */
    private UpdateAppUtils() {
        // 获取本地版本信息
        getAPPLocalVersion();
    }

    /**
     * 获取本地版本号
     */
    private void getAPPLocalVersion() {
        // Dereferences PaiApplication's currentActivity, so an activity must be current when the
        // singleton is first created.
        PackageManager packageManager = PaiApplication.getInstance().currentActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(PaiApplication.getInstance().currentActivity.getPackageName(), 0);
            localVersionName = packageInfo.versionName;
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the defaults remain: versionCode 0 and an empty
            // versionName.
            e.printStackTrace();
        }
    }


    /**
     * 对比服务器端版本号，更新
     */
    public void update() {
        // Name mode offers an update on any mismatch, even when the server's name is older. Code
        // mode needs a strictly higher code: for example, server 12 against local 11 shows the
        // dialog, while 11 against 11 only logs. Any other checkBy value does nothing.
        switch (checkBy) {
            case CHECK_BY_VERSION_NAME:
                if (!serverVersionName.equals(localVersionName)) {
                    toUpdate();
                } else {
                    Log.i(TAG, "当前版本是最新版本" + serverVersionCode + "/" + serverVersionName);
                }
                break;

            case CHECK_BY_VERSION_CODE:
                if (serverVersionCode > localVersionCode) {
                    toUpdate();
                } else {
                    Log.i(TAG, "当前版本是最新版本" + serverVersionCode + "/" + serverVersionName);
                }
                break;
        }
    }

    /**
     * 更新
     */
    private void toUpdate() {
        realUpdate();
    }


    /**
     * 真实更新
     */
    private void realUpdate() {

        // Both buttons report through mUpDataCallback. The dialog is marked non-cancelable so that
        // the user has to pick a button.
        ConfirmDialog dialog = new ConfirmDialog(PaiApplication.getInstance().currentActivity, mUpDataCallback);
        // With serverVersionName "2.1" and updateInfo "Bug fixes", the text is 发现新版本:2.1, then a
        // blank line, then Bug fixes. An empty updateInfo leaves only the first line.
        String content = "发现新版本:" + serverVersionName;
        if (!TextUtils.isEmpty(updateInfo)) {
            content = "发现新版本:" + serverVersionName + "\n\n" + updateInfo;
        }

        dialog.setContent(content);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 更新回调接口对象
     */
    private Callback mUpDataCallback = new Callback() {

        @Override
        public void cancel() {
            // A declined forced update terminates the process. A declined optional update does
            // nothing here.
            if (isForce) {
                System.exit(0);
            }
        }

        @Override
        public void confirm() {

            // In app mode, a device that is not on Wi-Fi gets a second confirmation through
            // mWIFICallback before the download starts. Browser mode skips the network check.
            if (downloadBy == DOWNLOAD_BY_APP) {//直接通过本App下载

                if (isWifiConnected(PaiApplication.getInstance().currentActivity)) {
                    DownloadAppUtils.downloadForAutoInstall(INSTANCE);
                } else {
                    //目前手机不是wifi状态
                    new ConfirmDialog(PaiApplication.getInstance().currentActivity, mWIFICallback)
                            .setContent("目前手机不是WiFi状态\n继续下载更新？")
                            .show();
                }
            } else if (downloadBy == DOWNLOAD_BY_BROWSER) {//通过浏览器下载

                DownloadAppUtils.downloadForWebView(PaiApplication.getInstance().currentActivity, apkPath);//通过浏览器下载
            }
        }
    };

    /**
     * 是否是wifi状态
     */
    public static boolean isWifiConnected(Context context) {
        // Returns true only when the active network exists and is Wi-Fi. A missing connectivity
        // service or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * wifi状态后续下载回调接口对象
     */
    private Callback mWIFICallback = new Callback() {

        @Override
        public void cancel() {
            if (isForce) {
                System.exit(0);
            }
        }

        @Override
        public void confirm() {
            // The user has agreed to download without Wi-Fi, so the download starts without
            // checking the network again.
            DownloadAppUtils.downloadForAutoInstall(INSTANCE);
        }
    };
}
