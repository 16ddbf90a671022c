/*
 * Keeps the push service running by scheduling a periodic JobScheduler job under one fixed id, and
 * each run calls Push.ensureDpPush. schedule and cancel use the same id, so calling schedule again
 * replaces the pending job instead of adding a second one, and cancel removes it.
 */
package com.dianping.base.push.pushservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * A periodic job that makes sure the push service runs. Its period is the setting
 * Preferences.WAKE_UP_INTERVAL (ms), 15 minutes when unset.
 */
public class PushWakeUpJob extends JobService {
    private static final int JOB_ID = 0x5055;
    private static final long DEFAULT_INTERVAL = 15 * 60 * 1000L;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // The default also covers a failed preference read, so that failure still leaves a
        // 15-minute job.
        long interval = DEFAULT_INTERVAL;
        try {
            interval = ProcessSafePreferences.getInstance(context).getLong(Preferences.WAKE_UP_INTERVAL, DEFAULT_INTERVAL);
        } catch (Exception e) {
            Log.error("PushWakeUpJob", e.toString());
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, PushWakeUpJob.class))
                .setPeriodic(interval)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    public static void cancel(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Push.ensureDpPush(this);
        // False tells the system the work finished inside this call, so it does not wait for
        // jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
