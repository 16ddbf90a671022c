package com.sankuai.meituan.pai.downUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;

/**
 * The update check from outside the app's own screens (a mini-program page): a BaseActivity runs
 * its own check; from any other context the update server is asked and, when a newer build is
 * out, the update prompt shows.
 */
public class AppDownloadUtil {

    private AppDownloadUtil() {
    }

    public static void checkUpdate(final Context context, final boolean showToast) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).checkUpdateWithPermission(showToast);
            return;
        }
        UpdateUtils.getInstance(context.getApplicationContext()).sendUpdate(new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(final Object object) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdate(context, (VersionRes) object, showToast);
                    }
                });
            }
        });
    }

    /** Prompts for the newer build the server names; with none, says so when showToast is set. */
    public static void showUpdate(Context context, VersionRes res, boolean showToast) {
        if (res == null || res.versioninfo == null || !res.versioninfo.isUpdated()) {
            if (showToast) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The singleton's fields are overwritten before update(), so the last call wins.
        UpdateAppUtils update = UpdateAppUtils.getInstance();
        update.apkPath = res.versioninfo.getAppurl();
        update.serverVersionCode = res.versioninfo.getCurrentVersion();
        update.serverVersionName = res.versioninfo.getVersionname();
        update.updateInfo = res.versioninfo.getChangeLog();
        // Only a value of exactly 1 forces the update; any other value leaves it optional.
        update.isForce = res.versioninfo.getForceupdate() == 1;
        update.update();
    }
}
