package com.sankuai.meituan.pai.pkgtaskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meituan.mmp.lib.api.ApiRegistry;
import com.meituan.mmp.main.IApiCallback;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The package tasks' submit manager: the mini program cancels its uploads, a done mall task is forgotten, a lost photo stops a submit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.pkgtaskinfo.start")
public class PkgSubmitManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cancellingTheUploadsEndsTheBatchAsCancelled() throws Exception {
        final boolean[] cancelled = {false};
        PkgSubmitManager.getInstance().addCallback(new SubmittingTaskManager.TaskProgressListener() {
            @Override
            public void onEntityProgress(int entityId, TaskProgressEntity progressEntity) {
            }

            @Override
            public void onProgressChanged(int completedCount, int totalCount, int taskState, boolean allCompleted) {
                cancelled[0] = allCompleted;
            }
        });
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
        assertEquals(0, answer[0].getInt("code"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void anUploadedMallTaskIsForgottenOnEveryFloor() throws Exception {
        ShoppingMallManager mall = ShoppingMallManager.getInstance();
        mall.addField("9001", "{\"name\":\"mall\"}");
        Map<String, Object> photo = new HashMap<>();
        photo.put("path", "/sdcard/f1.jpg");
        mall.saveLocalInfo("9001", "F1", Collections.singletonList(photo));
        mall.saveLocalInfo("9001", "F2", Collections.singletonList(photo));
        mall.addField("9002", "{\"name\":\"other\"}");

        PkgSubmitManager.getInstance().removeTask(6, 9001);
        for (int i = 0; i < 100 && !mall.queryFields("9001").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        assertEquals("", mall.queryFields("9001"));
        assertNull(mall.getImageInfoMap("9001", ""));
        assertEquals("{\"name\":\"other\"}", mall.queryFields("9002"));
    }

    @Test
    public void aTaskWhosePhotoIsGoneCountsAsLost() throws Exception {
        File kept = folder.newFile("kept.jpg");
        String fields = "{\"front\":{\"photos\":[{\"photoUrl\":\"" + kept.getPath() + "\"},"
                + "{\"photoUrl\":\"https://img.example/1.jpg\"}]},\"name\":\"shop\"}";
        assertFalse(PkgSubmitManager.getInstance().submitNow(1, 6, fields));
        assertTrue(kept.delete());
        assertTrue(PkgSubmitManager.getInstance().submitNow(1, 6, fields));
    }
}
