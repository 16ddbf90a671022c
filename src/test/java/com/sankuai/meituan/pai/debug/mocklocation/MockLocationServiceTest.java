/*
 * Starts MockLocationAndFloatingService under Robolectric and finds its floating panel among the
 * window manager's views by looking for the stop button. The panel's selected state shows whether
 * a point is being mocked. It is set when the intent carries a MockLocationInfoModel under "info"
 * and cleared on a restart without one. MockLocationHelper's convert turns map coordinates into
 * GPS ones, shifting a point in China slightly and returning one abroad unchanged.
 */
package com.sankuai.meituan.pai.debug.mocklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The debug mock location service: it shows its floating stop panel, marked while a point is
 * being fed to the GPS provider, and turns the map point into the GPS fix a device would report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class MockLocationServiceTest {

    private View startWith(Intent intent) {
        // The overlay grant is set before every start so the service can add its panel.
        ShadowSettings.setCanDrawOverlays(true);
        // Runs create, then one startCommand with flags 0 and start id 1, as a first system start
        // would.
        Robolectric.buildService(MockLocationAndFloatingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        View panel = null;
        // Goes through each view the shadow window manager holds and keeps the last one that has a
        // stop button.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.stop_btn) != null) {
                panel = view;
            }
        }
        // Fails the test outright if no panel with a stop button was added.
        if (panel == null) {
            throw new AssertionError("no floating panel");
        }
        return panel;
    }

    @Test
    public void aPointIsMockedUntilTheServiceIsRestartedWithoutOne() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, MockLocationAndFloatingService.class);
        // The model holds the point at latitude 31.228833 and longitude 121.47519, with the other
        // arguments as given.
        intent.putExtra("info", new MockLocationInfoModel(new LatLng(31.228833, 121.47519), "1", "store", 0));
        assertTrue(startWith(intent).isSelected());

        // A restart with no "info" extra gives an unselected panel.
        assertFalse(startWith(new Intent(context, MockLocationAndFloatingService.class)).isSelected());
    }

    @Test
    public void withoutTheOverlayGrantTheServiceStillStops() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay grant, create, start and destroy must all complete; the test passes
        // as long as nothing throws.
        Robolectric.buildService(MockLocationAndFloatingService.class).create().startCommand(0, 1).destroy();
    }

    @Test
    public void aMapPointInChinaBecomesAGpsFixAFewHundredMetresAway() {
        // convert takes longitude first and returns longitude, latitude. For this point the result
        // stays within 0.01 degrees, but the longitude moves by more than 0.001, a few hundred
        // metres.
        double[] gps = MockLocationHelper.INSTANCE.convert(121.47519, 31.228833);
        assertEquals(121.47519, gps[0], 0.01);
        assertEquals(31.228833, gps[1], 0.01);
        assertTrue(Math.abs(gps[0] - 121.47519) > 0.001);

        // A point outside China comes back equal within 1e-9 on both axes.
        double[] abroad = MockLocationHelper.INSTANCE.convert(2.35, 48.85);
        assertEquals(2.35, abroad[0], 1e-9);
        assertEquals(48.85, abroad[1], 1e-9);
    }
}
