/*
 * Opens the picture preview on three addresses, one of them null, and checks the page indicator.
 * It expects two radio buttons, each tagged with its page index, with the first one checked. After
 * the pager moves to page 1 and the main looper idles, the button tagged 1 is checked instead. The
 * back view finishes the activity.
 */
package com.sankuai.meituan.pai.imagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Paging through pictures: one indicator per picture, following the page on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.imagebrowser")
public class PreviewImageActivityTest {

    @Test
    public void theIndicatorFollowsThePage() {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(
                "http://127.0.0.1/none/a.jpg", null, "http://127.0.0.1/none/b.jpg"));
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putStringArrayListExtra("images", images)).setup().get();

        RadioGroup group = activity.findViewById(R.id.group);
        // Three entries including a null give two indicator buttons.
        assertEquals(2, group.getChildCount());
        assertEquals(group.findViewWithTag(0).getId(), group.getCheckedRadioButtonId());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // The idle runs whatever the page change posted to the main looper before the checked
        // button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(group.findViewWithTag(1).getId(), group.getCheckedRadioButtonId());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
