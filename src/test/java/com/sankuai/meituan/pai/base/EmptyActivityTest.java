package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.meituan.pai.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's links (a push opens paidian://main) reach the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmptyActivityTest {

    private Intent open(String link) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // resolveActivity gives null when no filter matches, so a link the manifest doesn't cover
        // fails here with a NullPointerException.
        assertEquals(EmptyActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity router = Robolectric.buildActivity(EmptyActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        // Gives null if the router started nothing, and then the callers' getComponent or
        // getIntExtra calls fail.
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void aLinkOpensTheHomeScreenOnTheTabItNames() {
        Intent main = open("paidian://main");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // main maps to tab 0, and the default of -1 shows whether the extra was set at all.
        assertEquals(0, main.getIntExtra("NAME_TAB_INDEX", -1));

        Intent myTask = open("paidian://mytask?type=2");
        // mytask maps to tab 1.
        assertEquals(1, myTask.getIntExtra("NAME_TAB_INDEX", -1));
        // The type query parameter is passed on as the string "2", not as an int.
        assertEquals("2", myTask.getStringExtra("type"));
        // A link without a type parameter adds no type extra.
        assertFalse(open("paidian://wallet").hasExtra("type"));
    }
}
