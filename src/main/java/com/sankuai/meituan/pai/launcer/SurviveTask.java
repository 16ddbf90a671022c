package com.sankuai.meituan.pai.launcer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.meituan.banma.base.common.utils.BmServiceForegroundHelper;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.service.foreground.ForegroundNotifier;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;

import java.util.Collections;
import java.util.List;

public class SurviveTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        // 后台保活
        BmServiceForegroundHelper.setNotificationProvider(new BmServiceForegroundHelper.FgNotificationProvider() {
            @NonNull
            @Override
            public Notification getNotification() {
                // Uses PaiApplication.getInstance rather than execute's parameter, so a new
                // notification is built for every request.
                return getFgNotification(PaiApplication.getInstance());
            }
        });
    }

    /**
     * Builds a low-importance, ongoing notification on the "default" channel, with the logo icon,
     * a fixed title, text from ForegroundNotifier.getContentText and a content intent for the home
     * URI.
     */
    private Notification getFgNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // If the lookup returns null, no channel is created, yet the builder below still
            // targets "default".
            if (manager != null) {
                // Creating a channel whose id already exists does not fail on Android; the id
                // "default" must match the builder's channel id below.
                NotificationChannel channel = new NotificationChannel("default", "其他", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with request code 1 and an equal
        // intent, so each build gets a new one.
        final int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        final Context appContext = context;
        Intent intent = createLauncherIntent(appContext);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("示例应用")
                .setContentText(ForegroundNotifier.getContentText())
                .setOngoing(true)
                .setContentIntent(contentIntent);
        // Notification.CATEGORY_REMINDER exists from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCategory(Notification.CATEGORY_REMINDER);
        }
        return builder.build();
    }

    private static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("paidian://home"));
        return intent;
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BIZ;
    }

    @Override
    public LaunchHost host() {
        return LaunchHost.PAI_SOURCE;
    }

    @Override
    public List<String> dependsOn() {
        return null;
    }

    @Override
    public List<LaunchProcess> process() {
        return Collections.singletonList(LaunchProcess.MAIN);
    }

    @Override
    public boolean async() {
        return false;
    }

    @Override
    public boolean blockIntoHomePage() {
        return true;
    }
}
