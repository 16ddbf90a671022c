/*
 * Builds the confirm dialog from a VersionInfo. The Callback's confirm copies the url, version
 * name and change log, together with the force flag, into the UpdateAppUtils singleton before
 * starting the download. Cancel exits the process only when the update is forced.
 */
package com.sankuai.meituan.pai.update;

import android.app.Activity;
import android.text.TextUtils;

import com.sankuai.meituan.pai.downUtil.Callback;
import com.sankuai.meituan.pai.downUtil.ConfirmDialog;
import com.sankuai.meituan.pai.downUtil.DownloadAppUtils;
import com.sankuai.meituan.pai.downUtil.UpdateAppUtils;

/**
 * Offers the stored update: confirming downloads and installs it through the app's updater; a
 * forced update can't be put aside, and declining it ends the app, as UpdateAppUtils does.
 */
public class UpdateDialog extends ConfirmDialog {

    public UpdateDialog(final Activity activity, final VersionInfo versionInfo, final boolean isForce, boolean isDisplay) {
        super(activity, new Callback() {
            @Override
            public void cancel() {
                if (isForce) {
                    System.exit(0);
                }
            }

            @Override
            public void confirm() {
                // The singleton's fields are filled first because downloadForAutoInstall is handed
                // that same updater.
                UpdateAppUtils updater = UpdateAppUtils.getInstance();
                updater.apkPath = versionInfo.getAppurl();
                updater.serverVersionName = versionInfo.getVersionname();
                updater.updateInfo = versionInfo.getChangeLog();
                updater.isForce = isForce;
                DownloadAppUtils.downloadForAutoInstall(updater);
            }
        });
        // The change log is appended after a blank line only when it is non-empty. With an empty
        // log the text is just the prefix and the version name.
        String content = "发现新版本:" + versionInfo.getVersionname();
        if (!TextUtils.isEmpty(versionInfo.getChangeLog())) {
            content = content + "\n\n" + versionInfo.getChangeLog();
        }
        setContent(content);
        // A forced update makes the dialog non-cancelable, so back or an outside tap does not
        // dismiss it.
        setCancelable(!isForce);
    }
}
