/*
 * JobIntentService that runs ShadowXTask detection tasks from queued intents on its background
 * worker. Int extras choose the tasks: when "rush3task" or "rush5task" is positive, only that pair
 * is considered and the method returns. Otherwise rushtask and rush2task each run unless their
 * extra is 1. Every task is also gated by its persisted isShouldStart check, and nothing runs
 * before ShadowUserInfo.context is set.
 */
package com.meituan.banma.shadow;

import static com.meituan.banma.shadow.ShadowUtils.TAG;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class ShadowXService extends JobIntentService {

    /**
     * JobIntentService requires every enqueueWork call for this class to use this same job ID.
     */
    public static final int JOB_ID = 120006;

    public ShadowXService() {
        super();
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ShadowXService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (ShadowUserInfo.context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        int bathTask = intent.getIntExtra("rush3task",0);
        int rush5TaskFlag = intent.getIntExtra("rush5task",0);
        // Example: rush5task=1 and rush3task=0 runs only the rush5 check, then returns without
        // touching rush or rush2.
        if (bathTask > 0 || rush5TaskFlag > 0) {
            if (rush5TaskFlag > 0 && ShadowXTask.isShouldStartRush5()) {
                ShadowLog.w(TAG,"ShadowXService start rush5Task");
                ShadowXTask.rush5Task();
            }
            if (bathTask > 0 &&ShadowXTask.isShouldStartRush3()) {
                ShadowLog.w(TAG,"ShadowXService start rush3Task");
                ShadowXTask.rush3Task();
            }
            return;
        }

        // a value of 1 turns the task off
        int rushTask = intent.getIntExtra("rushtask",0);
        int rush2Task = intent.getIntExtra("rush2task",0);

        ShadowLog.w(TAG,"rushtask=" + rushTask);
        ShadowLog.w(TAG,"rush2task=" + rush2Task);

        // A missing extra defaults to 0, so rush runs whenever isShouldStartRush allows it.
        if (rushTask != 1 && ShadowXTask.isShouldStartRush()) {
            ShadowLog.w(TAG,"ShadowXService start rushTask");
            ShadowXTask.rushTask();
        }

        if (rush2Task != 1 && ShadowXTask.isShouldStartRush2()) {
            ShadowLog.w(TAG,"ShadowXService start rush2Task");
            ShadowXTask.rush2Task();
        }
    }
}
