package com.sankuai.meituan.pai.downUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.meituan.pai.base.PaiApplication;

/**
 * Gets a new version of the app: in the app, with UpdateChecker's progress dialog over the screen
 * on top and its installer, or by handing the link to the browser.
 */
public class DownloadAppUtils {

    public static void downloadForAutoInstall(UpdateAppUtils updater) {
        new UpdateChecker(PaiApplication.getInstance().currentActivity, updater).startDownLoader();
    }

    public static void downloadForWebView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
