/*
 * Checks that BatteryHelper reads the sticky battery broadcast when it is created and that it
 * follows later battery broadcasts once the main looper has run them.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryHelperTest {

    /**
     * Temperature is given in tenths of a degree: 253 reads back as 25.3.
     */
    private static Intent battery(int tenthsOfDegree, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        return intent;
    }

    @Test
    public void stickyStateIsReadFirstAndLaterBroadcastsUpdateIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as sticky before getInstance, so the helper sees this state as soon as it is made.
        app.sendStickyBroadcast(battery(253, 40));
        BatteryHelper helper = BatteryHelper.getInstance(app);
        assertEquals(25.3f, helper.getTemperature(), 0.001f);
        assertEquals(40, helper.getBatteryStatus().batteryLevel);
        // The scale reads 100 even though the intent carries no EXTRA_SCALE.
        assertEquals(100, helper.getBatteryStatus().batteryScale);

        app.sendBroadcast(battery(310, 38));
        // Normal broadcasts reach the receiver only when the main looper runs, so it is idled
        // before the values are read.
        ShadowLooper.idleMainLooper();
        assertEquals(31.0f, helper.getTemperature(), 0.001f);
        assertEquals(38, helper.getBatteryStatus().batteryLevel);
    }
}
