/*
 * Checks under Robolectric that MapiDebugActivity's force-sign switch shows the stored
 * MapiSettings value and writes a tap back to it, and that the screen finishes at once when
 * DebugGate.flag is Integer.MAX_VALUE.
 */
package com.dianping.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Switch;

import com.dianping.dataservice.mapi.R;
import com.dianping.dataservice.mapi.utils.MapiSettings;
import com.dianping.util.DebugGate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapiDebugActivityTest {

    @After
    public void tearDown() {
        // The gate and the settings are static state shared by every test, so both are reset after
        // each one.
        DebugGate.flag = 0;
        MapiSettings.getInstance().setForceSignEnabled(false);
    }

    @Test
    public void aSwitchShowsItsSettingAndATapChangesIt() {
        // Set to false first so the unchecked assertion below does not depend on an earlier test.
        MapiSettings.getInstance().setForceSignEnabled(false);
        MapiDebugActivity screen = Robolectric.buildActivity(MapiDebugActivity.class).setup().get();
        // The switch is the switcher view nested inside the sw_force_sign row.
        Switch forceSign = (Switch) screen.findViewById(R.id.sw_force_sign).findViewById(R.id.switcher);
        assertFalse(forceSign.isChecked());

        forceSign.performClick();

        assertTrue(MapiSettings.getInstance().isForceSignEnabled());
    }

    @Test
    public void aClosedGateEndsTheScreen() {
        DebugGate.flag = Integer.MAX_VALUE;
        MapiDebugActivity screen = Robolectric.buildActivity(MapiDebugActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
