/*
 * Drives DaemonMainService through its static startDaemon helper and a Robolectric service
 * controller. startDaemon only records a start request on the application, which the test takes
 * from the shadow application and hands to the controller. The start action must put the service
 * in the foreground with a notification. A second command on the same controller, carrying the
 * stop action, must end the foreground state on the same service instance.
 */
package com.sankuai.meituan.pai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sankuai.meituan.pai.service.foreground.DaemonMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

/**
 * Keep-alive as the mini program's start/stop calls ask for it: the daemon service runs in the
 * foreground with a notification until it is told to stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaemonMainServiceTest {

    @Test
    public void startKeepsTheServiceInTheForegroundAndStopDropsIt() {
        Application app = RuntimeEnvironment.getApplication();
        DaemonMainService.startDaemon(app, DaemonMainService.ACTION_START);
        // The action set by startDaemon is checked on the recorded intent; the service itself does
        // not run until the controller below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DaemonMainService.ACTION_START, start.getAction());

        // create() followed by startCommand runs onCreate and then onStartCommand with start id 1;
        // the stop command below uses id 2 on the same controller.
        ServiceController<DaemonMainService> controller =
                Robolectric.buildService(DaemonMainService.class, start).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertNotNull(service.getLastForegroundNotification());
        assertFalse(service.isForegroundStopped());

        DaemonMainService.startDaemon(app, DaemonMainService.ACTION_STOP);
        // withIntent swaps in the stop intent so the existing service instance receives it; a new
        // controller would build a fresh service that has no foreground state to stop.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
    }
}
