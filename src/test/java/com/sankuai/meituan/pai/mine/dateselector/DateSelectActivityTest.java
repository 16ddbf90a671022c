/*
 * Drives DateSelectActivity through its filter modes and checks the result code and extras it
 * finishes with. A month returns code 1 with "dateMonth", a day range returns code 2 with
 * "startTime" and "endTime", and a cleared filter returns code 3. Each test builds the activity
 * through open, where the extras "dateType", "startTime" and "endTime" can preset a filter.
 * Finishing, result and toast text are read from Robolectric's shadows.
 */
package com.sankuai.meituan.pai.mine.dateselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** The date filter of the submitted tasks: a month, a day range, or cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.dateselector.start")
public class DateSelectActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its views are ready to click.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(DateSelectActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAFilterTheCurrentMonthIsPicked() {
        Activity activity = open(new Intent());
        // The expected month is computed in GMT+8 as year-month without zero padding; November
        // 2026 gives "2026-11". Calendar.MONTH counts from zero, hence the +1.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        assertEquals(month, ((TextView) activity.findViewById(R.id.month)).getText().toString());

        activity.findViewById(R.id.finish).performClick();
        assertTrue(activity.isFinishing());
        // Code 1 marks a month result.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(month, shadowOf(activity).getResultIntent().getStringExtra("dateMonth"));
    }

    @Test
    public void aGivenDayRangeComesBackAsIs() {
        // A dateType of "2" presets a day range, which is returned with code 2 and its dates
        // unchanged.
        Intent intent = new Intent().putExtra("dateType", "2")
                .putExtra("startTime", "2026-11-3").putExtra("endTime", "2026-11-20");
        Activity activity = open(intent);
        assertEquals("2026-11-20", ((TextView) activity.findViewById(R.id.end_day)).getText().toString());

        activity.findViewById(R.id.finish).performClick();
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2026-11-3", result.getStringExtra("startTime"));
        assertEquals("2026-11-20", result.getStringExtra("endTime"));
    }

    @Test
    public void aRangeNeedsItsEndAndClearingWins() {
        Activity activity = open(new Intent());
        // Switching to range mode with no end day picked makes finish refuse: the activity stays
        // open and shows a toast.
        activity.findViewById(R.id.mode).performClick();
        activity.findViewById(R.id.finish).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

        // Clearing overrides the incomplete range, and finish then succeeds with code 3.
        activity.findViewById(R.id.date_clear).performClick();
        activity.findViewById(R.id.finish).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMonthPickedAfterClearingIsReturned() {
        Activity activity = open(new Intent());
        // Tapping the month container after clearing selects month mode again, so the result is
        // code 1.
        activity.findViewById(R.id.date_clear).performClick();
        activity.findViewById(R.id.month_container).performClick();
        activity.findViewById(R.id.finish).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
