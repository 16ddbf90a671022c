/*
 * Builds a container's page history through ContainerRecorder and reads it back, as JSON, from the
 * crash callback's extras.
 */
package com.meituan.crashreporter.container;

import static org.junit.Assert.assertEquals;

import com.meituan.crashreporter.crash.CrashKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A crash report's container extras: each container with the pages still open in it (a closed
 * page no longer listed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContainerCrashCallbackTest {

    @Test
    public void crashExtrasListEachContainersOpenPages() throws Exception {
        // The recorder is fetched by name from the singleton manager; the name is unique to this
        // test, so its entry can be picked out among all containers.
        ContainerRecorder recorder = ContainerRecorderManager.getInstance().getRecorder("crash-test-container");
        recorder.onContainerCreate();
        recorder.pushPage("home");
        recorder.pushPage("detail");
        // Two pushes and one pop leave only home open.
        recorder.popPage();

        // The CONTAINER_INFO extra is parsed into a JSONArray holding one object per container,
        // searched here by its container name.
        JSONArray containers = new JSONArray(ContainerCrashCallback.getInstance()
                .getExtras("main", true).get(CrashKey.CONTAINER_INFO));
        JSONObject found = null;
        for (int i = 0; i < containers.length(); i++) {
            if ("crash-test-container".equals(containers.getJSONObject(i).getString("container"))) {
                found = containers.getJSONObject(i);
            }
        }
        // created is 1 after the single onContainerCreate call, and pages lists only the page
        // still open.
        assertEquals(1, found.getInt("created"));
        assertEquals("[\"home\"]", found.getJSONArray("pages").toString());
    }
}
