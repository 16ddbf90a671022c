/*
 * Drives the album review screen under Robolectric with three images, one marked checked. The
 * tests check that the radio group follows the pager, and that each action finishes the screen
 * with a result naming the action, the checked index and, for a select, the image id passed in.
 * Deleting first shows a confirmation dialog, so the screen must stay open until that dialog's
 * positive button is clicked.
 */
package com.sankuai.meituan.pai.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.TakePhotoView.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Reviewing a field's shots: keep the one on screen, or delete it after confirming. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.taskinfo")
public class AlbumActivityTest {

    /**
     * Builds and sets up the activity with three images whose URLs differ only by index, the given
     * checked index, and image id 42, which the select result is expected to echo back.
     */
    private static AlbumActivity open(int checked) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageInfo info = new ImageInfo();
            info.setUrl("http://127.0.0.1/none/" + i + ".jpg");
            images.add(info);
        }
        Intent intent = new Intent()
                .putExtra(AlbumActivity.PARAM_IMAGE_LIST, images)
                .putExtra(AlbumActivity.PARAM_CHECKED_IMAGE_ID, checked)
                .putExtra(AlbumActivity.PARAM_IMAGE_ID, 42L);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    @Test
    public void keepsThePictureOnScreen() {
        AlbumActivity activity = open(1);
        RadioGroup group = activity.findViewById(R.id.group);
        assertEquals(3, group.getChildCount());
        // Radio buttons are looked up by their index tag, so the checked button for index 1 is
        // whichever button carries tag 1, whatever its view id is.
        assertEquals(group.findViewWithTag(1).getId(), group.getCheckedRadioButtonId());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // Idling the main looper lets the page-change callback run before the group is read; after
        // moving to page 2 the checked button must be the one tagged 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(group.findViewWithTag(2).getId(), group.getCheckedRadioButtonId());

        activity.findViewById(R.id.textView_replace).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(AlbumActivity.ACTION_SELECT, result.getIntExtra(AlbumActivity.RESULT_KEY_ACTION, 0));
        // The result carries the page now on screen (2), not the index the screen was opened with
        // (1).
        assertEquals(2, result.getIntExtra(AlbumActivity.RESULT_KEY_CHECKED_ID, -1));
        assertEquals(42L, result.getLongExtra(AlbumActivity.RESULT_KEY_IMAGE_ID, 0));
    }

    @Test
    public void deletesOnlyOnceConfirmed() {
        AlbumActivity activity = open(1);
        activity.findViewById(R.id.textView_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The click only shows the dialog, so the activity must still be running here.
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(AlbumActivity.ACTION_DELETE, result.getIntExtra(AlbumActivity.RESULT_KEY_ACTION, 0));
        // Nothing moved the pager, so the deleted index is still the opening one, 1.
        assertEquals(1, result.getIntExtra(AlbumActivity.RESULT_KEY_CHECKED_ID, -1));
    }
}
