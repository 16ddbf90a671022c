package com.sankuai.meituan.pai.launcer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.sankuai.meituan.pai.service.foreground.DaemonMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keep-alive task: the foreground service then shows the app's notification, which opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class SurviveTaskTest {

    @Test
    public void theKeepAliveServiceShowsTheAppsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        new SurviveTask().execute(app);

        // create() runs the service's onCreate, and that is where the foreground notification is
        // expected to be posted.
        DaemonMainService service = Robolectric.buildService(DaemonMainService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("点击打开应用", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent is the one the notification would fire.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("paidian://home", opened.getDataString());
    }
}
