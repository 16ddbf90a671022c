/*
 * Robolectric tests of PkgSubmitManager and of the uploadTasks and cancelUploadTasks APIs, which
 * mini-program pages call by name through ApiRegistry. Pages hear how uploads go through events
 * dispatched to each page registered with MsiEvents. Those events are built from the
 * TaskProgressEntity values given to ApiUploadTasks' progress listener. Other tests call the
 * manager singleton directly: removing a task clears its mall fields and floor photos in
 * ShoppingMallManager, and submitNow is checked with a local photo present and then deleted. The
 * state lives in singletons that all tests share, including the callback added to the manager.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meituan.mmp.lib.api.ApiRegistry;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.msi.MsiEvents;
import com.meituan.msi.dispather.EventDispatcher;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiUploadTasks;
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManager;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.mmp.MMPInitializer;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The package tasks' submit manager: the mini program uploads tasks and hears how they go, cancels its uploads, a done mall task is forgotten, a lost photo stops a submit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.pkgtaskinfo.start")
public class PkgSubmitManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cancellingTheUploadsEndsTheBatchAsCancelled() throws Exception {
        final boolean[] cancelled = {false};
        // The listener is added to the singleton before the cancel, so the progress report made by
        // the cancel reaches it. allCompleted is copied out for the assertion.
        PkgSubmitManager.getInstance().addCallback(new SubmittingTaskManager.TaskProgressListener() {
            @Override
            public void onEntityProgress(int entityId, TaskProgressEntity progressEntity) {
            }

            @Override
            public void onProgressChanged(int completedCount, int totalCount, int taskState, boolean allCompleted) {
                cancelled[0] = allCompleted;
            }
        });
        // The mini-program registry is initialised before invoke. Invoke's true result shows that
        // cancelUploadTasks was found.
        MMPInitializer.instance.init();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final JSONObject[] answer = new JSONObject[1];
        assertTrue(ApiRegistry.invoke(page, null, "cancelUploadTasks", new JSONObject(), new IApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onFail(JSONObject error) {
            }
        }));
        // The answer is read straight after invoke, so the cancel must call onSuccess before
        // invoke returns, or answer[0] would still be null.
        assertEquals(0, answer[0].getInt("code"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void anUploadedMallTaskIsForgottenOnEveryFloor() throws Exception {
        ShoppingMallManager mall = ShoppingMallManager.getInstance();
        // There are two mall records: 9001 with the same photo on floors F1 and F2, and 9002,
        // which must come through the removal untouched.
        mall.addField("9001", "{\"name\":\"mall\"}");
        Map<String, Object> photo = new HashMap<>();
        photo.put("path", "/sdcard/f1.jpg");
        mall.saveLocalInfo("9001", "F1", Collections.singletonList(photo));
        mall.saveLocalInfo("9001", "F2", Collections.singletonList(photo));
        mall.addField("9002", "{\"name\":\"other\"}");

        // The loop polls up to 100 times at 20 ms, about 2 s, which lets the clearing finish after
        // removeTask has returned, until 9001's fields read empty.
        PkgSubmitManager.getInstance().removeTask(6, 9001);
        for (int i = 0; i < 100 && !mall.queryFields("9001").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The loop waits only on the fields, so the extra 50 ms gives the rest of the removal time
        // before the photos and the other record are checked.
        Thread.sleep(50);
        assertEquals("", mall.queryFields("9001"));
        assertNull(mall.getImageInfoMap("9001", ""));
        assertEquals("{\"name\":\"other\"}", mall.queryFields("9002"));
    }

    @Test
    public void aTaskWhosePhotoIsGoneCountsAsLost() throws Exception {
        File kept = folder.newFile("kept.jpg");
        // The two photos are a file that exists locally and an https link.
        String fields = "{\"front\":{\"photos\":[{\"photoUrl\":\"" + kept.getPath() + "\"},"
                + "{\"photoUrl\":\"https://img.example/1.jpg\"}]},\"name\":\"shop\"}";
        // With the local file present, submitNow returns false. After the file is deleted, the
        // same call with the same fields returns true.
        assertFalse(PkgSubmitManager.getInstance().submitNow(1, 6, fields));
        assertTrue(kept.delete());
        assertTrue(PkgSubmitManager.getInstance().submitNow(1, 6, fields));
    }
    @Test
    public void uploadedTasksAreReportedToThePagesAsTheyProgressAndEnd() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        // Records each dispatched event as its name, a space and the JSON text, so the asserted
        // strings also fix the order of the fields.
        EventDispatcher listening = new EventDispatcher() {
            @Override
            public void dispatch(String event, JSONObject data) {
                events.add(event + " " + data);
            }
        };
        MsiEvents.addPage(listening);
        try {
            // The org.json parser accepts these unquoted keys and single-quoted strings. An empty
            // task list gets an answer carrying msg, through either callback.
            assertTrue(upload("{tasks:[]}").has("msg"));
            // a task with no photo left to upload can't start: it ends at once
            assertEquals(0, upload("{tasks:[{userTaskId:5,taskType:2,fields:'{}',rawPoiTemps:[]}]}").getInt("code"));
            assertEquals(Arrays.asList("taskUploadFinish {\"userTaskId\":5,\"result\":-100}"), events);

            events.clear();
            // One entity is changed and reported three times for userTaskId 5. State 2 with 1 of 4
            // images done gives progress 1 / 4 = 0.25. Adding one failed job and a msg ends the
            // task with result 2 and that msg. State 7 with all 4 done ends it with result 0 and
            // no msg.
            TaskProgressEntity progress = new TaskProgressEntity();
            progress.taskState = 2;
            progress.totalImageUploadJobs = 4;
            progress.successImageUploadJob = 1;
            ApiUploadTasks.Companion.getProgressListener().onEntityProgress(5, progress);
            progress.failedImageUploadJob = 1;
            progress.msg = "upload failed";
            ApiUploadTasks.Companion.getProgressListener().onEntityProgress(5, progress);
            progress.failedImageUploadJob = 0;
            progress.successImageUploadJob = 4;
            progress.taskState = 7;
            progress.msg = "";
            ApiUploadTasks.Companion.getProgressListener().onEntityProgress(5, progress);
            assertEquals(Arrays.asList(
                    "taskUploadProgress {\"userTaskId\":5,\"progress\":0.25}",
                    "taskUploadFinish {\"userTaskId\":5,\"result\":2,\"msg\":\"upload failed\"}",
                    "taskUploadFinish {\"userTaskId\":5,\"result\":0}"), events);
        } finally {
            // Removing the page in finally stops this dispatcher from recording events from later
            // tests.
            MsiEvents.removePage(listening);
        }
    }


    /** Calls uploadTasks as a page does and waits for its answer (success or failure). */
    private static JSONObject upload(String params) throws Exception {
        // Each call initialises the registry and builds a fresh Activity to invoke from.
        MMPInitializer.instance.init();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final JSONObject[] answer = new JSONObject[1];
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(ApiRegistry.invoke(page, null, "uploadTasks", new JSONObject(params), new IApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
                done.countDown();
            }

            @Override
            public void onFail(JSONObject error) {
                answer[0] = error;
                done.countDown();
            }
        }));
        // Both callbacks store their JSON and count down, so a success or a failure ends the wait.
        // No answer within 30 s fails the test.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return answer[0];
    }
}
