/*
 * Runs the launcher's config task against a local ApiServer and checks that the fetched "speed"
 * road rule can be read back through TaskConfigUtils. setUp points the MApi base URL at the
 * server, and tearDown clears it and stops the server. The test confirms that no rule exists
 * beforehand, then polls until the task's result has been stored.
 */
package com.sankuai.meituan.pai.launcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.RoadTaskRule;
import com.sankuai.meituan.pai.util.TaskConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher's config task: it fetches the app's config from the API server stand-in and keeps
 * the street task rules for the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class MapiTaskTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Set before the task runs, so its requests go to the local server.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // The base URL is reset so that later tests do not reach this stopped server.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void theFetchedRoadRulesAreKeptForTheCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is stored before the task runs, so a rule found later can only come from this
        // fetch.
        assertNull(TaskConfigUtils.readRuleByCode(app, "speed"));

        new MapiTask().execute(app);

        RoadTaskRule rule = null;
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds. Each pass idles the main
        // looper so callbacks posted there can store the rule.
        for (int i = 0; i < 1500 && rule == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            rule = TaskConfigUtils.readRuleByCode(app, "speed");
        }
        assertNotNull(rule);
        assertEquals(60, rule.allowedMaxVal);
    }
}
