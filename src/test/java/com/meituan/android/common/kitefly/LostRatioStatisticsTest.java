/*
 * Records four happened logs and reports a batch of three logs, one of type KiteflyRatio. The test
 * expects LOSSRATIO to be 0.5, so only the two ordinary logs count as sent.
 */
package com.meituan.android.common.kitefly;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LostRatioStatisticsTest {

    @Test
    public void lossRatioCountsSentLogsButNotRatioLogs() {
        Context context = RuntimeEnvironment.getApplication();
        // A static switch; set before counting so the happen and report calls are recorded.
        LostRatioStatistics.ISNEED = true;
        for (int i = 0; i < 4; i++) {
            LostRatioStatistics.happenLogic(context);
        }
        // Four happened against two counted as sent gives the expected 0.5; the KiteflyRatio entry
        // is left out of the count.
        LostRatioStatistics.reportLogic(context, "[{\"tags\":{}},{\"tags\":{}},"
                + "{\"tags\":{},\"type\":\"KiteflyRatio\"}]");
        LostRatioStatistics.calculateRatio(context);
        assertEquals(0.5, LostRatioStatistics.LOSSRATIO, 1e-9);
    }
}
