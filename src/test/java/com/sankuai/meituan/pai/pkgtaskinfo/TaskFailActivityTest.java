/*
 * Robolectric tests of TaskFailActivity, which shows the shop name and failure reason passed as
 * intent extras, closes on back, and keeps showing the reason after the page is recreated.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A failed package task's page names the store and why it failed; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.pkgtaskinfo")
public class TaskFailActivityTest {

    @Test
    public void showsTheStoreAndTheReason() {
        Intent intent = new Intent()
                .putExtra(TaskFailActivity.EXTRA_SHOP_NAME, "老街面馆")
                .putExtra(TaskFailActivity.EXTRA_FAIL_REASON, "门脸照片模糊");
        // setup() runs create, start and resume, so the views are filled in before they are read.
        TaskFailActivity activity = Robolectric.buildActivity(TaskFailActivity.class, intent).setup().get();

        assertEquals("老街面馆", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("门脸照片模糊", ((TextView) activity.findViewById(R.id.reason_text_content)).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReasonStaysWhenThePageIsRecreated() {
        // Only the reason extra is given here, so the shop name plays no part in this test.
        Intent intent = new Intent().putExtra(TaskFailActivity.EXTRA_FAIL_REASON, "门脸照片模糊");
        ActivityController<TaskFailActivity> page = Robolectric.buildActivity(TaskFailActivity.class, intent).setup();
        // recreate() destroys the page and builds a new one, which is then reached through
        // page.get(). The test requires the reason text to come back on that new instance.
        page.recreate();
        assertEquals("门脸照片模糊", ((TextView) page.get().findViewById(R.id.reason_text_content)).getText().toString());
    }
}
