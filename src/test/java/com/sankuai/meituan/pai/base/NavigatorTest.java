/*
 * Exercises Navigator through both its instance and its companion. openTaskDetail starts
 * TaskInfoActivity with the id parsed to a long, and openUrl chooses its target by the address.
 * Started intents are read back from the application's shadow, and each getNextStartedActivity
 * pops one, so each check sees only what the call just before it started.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * A booked task opens its task page by id; a web address opens in the app's web screen, an app
 * link through its intent filter, and nothing opens without an address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigatorTest {

    /**
     * Every call starts activities from this application context, so the started intents land in
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTaskOpensItsTaskPageByIdEvenGivenAsText() {
        Navigator.instance.openTaskDetail(app, "413653754");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The id passed as the text "413653754" arrives as the long 413653754, and the default of
        // 0 would expose a missing extra or one that is not a long.
        assertEquals(413653754L, intent.getLongExtra(TaskInfoActivity.POI_ID, 0));
    }

    @Test
    public void webAddressesOpenInTheWebScreenAndAppLinksByTheirFilter() {
        ShadowApplication shadow = shadowOf(app);
        // An https address goes to PaiKNBActivity, with the address unchanged in the url extra.
        Navigator.Companion.openUrl(app, "https://example.com/task?id=1");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/task?id=1", web.getStringExtra("url"));

        // A paidian link is not wrapped in the web screen; it becomes a VIEW intent with the link
        // as its data.
        Navigator.Companion.openUrl(app, "paidian://barcodescan");
        Intent link = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("paidian://barcodescan", link.getDataString());

        // An empty address starts nothing, so the next pop gives null.
        Navigator.Companion.openUrl(app, "");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aLinkThatNoScreenHandlesOpensNothing() {
        // With checkActivities(true), starting an intent that no activity resolves throws, as it
        // would on a device, so this test passes only if openUrl keeps that failure from escaping
        // and starts nothing.
        shadowOf(app).checkActivities(true);
        Navigator.Companion.openUrl(app, "nohandler://page");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
