/*
 * Tests that the photo-browse activity puts a zoomable PhotoView straight into its content root,
 * hides the action bar, and finishes on back.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.senab.photoview.PhotoView;

/** A shot opens full screen in a zoomable view, without the top bar; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps.browse")
public class PhotoBrowseActivityTest {

    @Test
    public void aShotShowsAloneAndBackClosesIt() {
        // No file is written at this URL; only the layout and back are checked, not the image.
        Intent intent = new Intent().putExtra("PARAM_PHOTO_URL", "file:///sdcard/pai/shot.jpg");
        PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();

        // android.R.id.content is the activity's content root, so child 0 is the view the activity
        // set as its content.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof PhotoView);
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
