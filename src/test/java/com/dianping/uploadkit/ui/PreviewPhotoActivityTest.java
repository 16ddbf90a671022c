/*
 * Starts PreviewPhotoActivity with and without a "photos" string-array extra and finds its
 * ViewPager as the first child of the content frame. It checks that one page is made per path and
 * that an intent without the extra gives no pages. It also checks that a click on a shown page
 * finishes the activity.
 */
package com.dianping.uploadkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewPhotoActivityTest {

    @Test
    public void showsAPageAPhotoAndATapOnAPhotoCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPhotoActivity.class)
                .putExtra("photos", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"});
        ActivityController<PreviewPhotoActivity> controller =
                Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup();
        PreviewPhotoActivity activity = controller.get();

        // Relies on the pager being the first child of the activity's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        // setup() has already laid the pager out, so its first page is present as a child view.
        pager.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPhotosThePagerIsEmpty() {
        PreviewPhotoActivity activity = Robolectric.buildActivity(PreviewPhotoActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, pager.getAdapter().getCount());
    }
}
