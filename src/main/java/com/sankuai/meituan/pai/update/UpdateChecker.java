package com.sankuai.meituan.pai.update;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sankuai.meituan.pai.GsonHelper;
import com.sankuai.meituan.pai.downUtil.UpdateUtils;
import com.sankuai.meituan.pai.downUtil.VersionRes;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;

/**
 * The home screen's update check, posted once after it opens: asks the update server through the
 * app's updater, keeps the answer in the status preferences (update_info, update_force,
 * update_display: what the welcome screen reads at the next start) and offers a new version in the
 * update dialog while the screen is still there.
 */
public class UpdateChecker implements Runnable {

    private final Activity activity;
    private final SharedPreferences statusPreferences;

    public UpdateChecker(Activity activity, SharedPreferences statusPreferences) {
        this.activity = activity;
        this.statusPreferences = statusPreferences;
    }

    @Override
    public void run() {
        UpdateUtils.getInstance(activity.getApplicationContext()).sendUpdate(new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object object) {
                VersionRes res = (VersionRes) object;
                boolean hasUpdate = res != null && res.versioninfo != null && res.versioninfo.isUpdated();
                final boolean isForce = hasUpdate && res.versioninfo.getForceupdate() == 1;
                final String info = hasUpdate ? GsonHelper.gson.toJson(res.versioninfo) : "";
                statusPreferences.edit()
                        .putBoolean("update_display", hasUpdate)
                        .putBoolean("update_force", isForce)
                        .putString("update_info", info)
                        .apply();
                if (hasUpdate) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                new UpdateDialog(activity, GsonHelper.gson.fromJson(info, VersionInfo.class), isForce, true).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
