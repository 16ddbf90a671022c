/*
 * Checks the hand-off between the UpTaskUitls queue and MyIntentService, where tasks are keyed in
 * the queue's progress map by rawPoiId. The first test listens for local status broadcasts and
 * queues task 7, whose only photo path names a file that is never written. It then runs the
 * service synchronously on the intent the queue started and reads both the broadcast status and
 * the queue's state for the task. The second test queues the same list twice and counts
 * MyIntentService start requests, expecting one.
 */
package com.sankuai.meituan.pai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sankuai.meituan.pai.model.LocalPhoto;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.util.UpTaskUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * The upload queue hands a waiting task to MyIntentService; a photo that is no longer on disk ends
 * the upload before it starts, with status 2, and the queue marks the task as missing its photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.service")
public class MyIntentServiceTest {

    @Test
    public void aTaskWhosePhotoIsGoneIsReportedAsMissingFile() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver store the intent, since captured locals
        // must be effectively final.
        final Intent[] status = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent;
            }
        }, new IntentFilter("action.type.service"));

        NonSubmitPoiDetail task = new NonSubmitPoiDetail();
        task.rawPoiId = 7;
        LocalPhoto photo = new LocalPhoto();
        // The path points into the cache directory, but no file is ever written there.
        photo.path = new File(app.getCacheDir(), "gone.jpg").getPath();
        task.localPhotoList = new LocalPhoto[]{photo};
        UpTaskUitls queue = new UpTaskUitls(app);
        queue.addTask(task);

        // The program's start has started its push service first.
        Intent started = shadowOf(app).getNextStartedService();
        // Start requests for other services are skipped until the one addressed to MyIntentService
        // is found.
        while (!MyIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // onHandleIntent is called directly on the test thread, so the upload attempt finishes
        // before the next line runs.
        Robolectric.buildIntentService(MyIntentService.class, started).create().get().onHandleIntent(started);
        // LocalBroadcastManager delivers through the main looper, so it is drained before
        // status[0] is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(status[0]);
        assertEquals(2, status[0].getIntExtra("uploading_status", -1));
        // The queue keeps the task, marked as having lost its photo, so it can be retried.
        assertEquals(UpTaskUitls.FAIL_IMAGE_UNFIND_STATE, queue.getmProgressMap().get(7).state);
    }

    @Test
    public void aTaskListedAgainWhileItUploadsIsNotUploadedTwice() {
        Application app = RuntimeEnvironment.getApplication();
        NonSubmitPoiDetail task = new NonSubmitPoiDetail();
        task.rawPoiId = 8;
        // The task has no photos, so no file on disk is involved in this test.
        task.localPhotoList = new LocalPhoto[0];
        ArrayList<NonSubmitDetail> list = new ArrayList<NonSubmitDetail>();
        list.add(task);
        UpTaskUitls queue = new UpTaskUitls(app);
        queue.addTask(list);
        queue.addTask(list);

        int uploads = 0;
        // Drains every recorded start request and counts only those addressed to MyIntentService;
        // a count of one shows the second addTask started nothing.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MyIntentService.class.getName().equals(started.getComponent().getClassName())) {
                uploads++;
            }
        }
        assertEquals(1, uploads);
        // The service is never run in this test, so task 8 stays in the running state.
        assertEquals(UpTaskUitls.RUNNING_STATE, queue.getmProgressMap().get(8).state);
    }
}
