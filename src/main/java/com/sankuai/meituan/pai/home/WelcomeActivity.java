/*
 * A startup screen that either shows a forced update dialog or moves on after a delay. When the
 * stored status says a forced update should be displayed, it parses the saved update info as JSON
 * into a VersionInfo and shows the dialog; otherwise it posts WelcomeTask to run after one second.
 * In both cases it starts location reporting, push app-start tracking and the analytics online
 * config. onDestroy clears the handler so the delayed task cannot run after the activity is gone.
 */
package com.sankuai.meituan.pai.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.sankuai.meituan.pai.GsonHelper;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.update.UpdateDialog;
import com.sankuai.meituan.pai.update.VersionInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class WelcomeActivity extends BaseActivity {

    @Inject
    @Named("status")
    private SharedPreferences statusPreferences;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        boolean isForce = statusPreferences.getBoolean("update_force", false);
        boolean isDisplay = statusPreferences.getBoolean("update_display", false);
        // Both flags must be true; an update that is displayed but not forced takes the delayed
        // path.
        if (isDisplay && isForce) {
            final String version = statusPreferences.getString("update_info", "");
            VersionInfo versionInfo = GsonHelper.gson.fromJson(version, VersionInfo.class);
            UpdateDialog dialog = new UpdateDialog(this,versionInfo, isForce, isDisplay);
            dialog.show();
        } else {
            // The task receives this activity and runs on the main thread one second after
            // creation.
            handler.postDelayed(new WelcomeTask(this), 1000);
        }

        LocationInfoReporter.startReportAlarm(this);
        PushAgent.getInstance(this).onAppStart();
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, including WelcomeTask.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
