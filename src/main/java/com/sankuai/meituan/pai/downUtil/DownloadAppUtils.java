package com.sankuai.meituan.pai.downUtil;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sankuai.meituan.pai.base.PaiApplication;

import java.io.File;

/**
 * Gets a new version of the app: through the system's download manager, then the installer
 * (the file shared through UpgradeFileProvider), or by handing the link to the browser.
 */
public class DownloadAppUtils {

    /** Authority of UpgradeFileProvider, as the manifest declares it. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.sankuai.meituan.pai.upgrade.fileprovider";

    public static long downloadForAutoInstall(UpdateAppUtils updater) {
        final Context context = PaiApplication.getAppContext();
        final File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "pai_" + updater.serverVersionName + ".apk");
        if (apk.exists()) {
            apk.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updater.apkPath));
        request.setDestinationUri(Uri.fromFile(apk));
        request.setNotificationVisibility(UpdateAppUtils.showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                receiverContext.unregisterReceiver(this);
                if (apk.exists()) {
                    install(receiverContext, apk);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return downloadId;
    }

    public static void install(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void downloadForWebView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
