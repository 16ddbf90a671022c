/*
 * Feeds hand-built multi-touch events to AndroidGesturesManager for a MapViewImpl and records the
 * change codes the view reports to its OnMapChangedListener. The events go from one finger to two,
 * three, two and none, and the test expects exactly two reports, 10 then 11: one when a second
 * finger goes down and one when it lifts, with nothing reported for the third finger. A second
 * test checks that gesture logging follows a per-key flag in MapConfig that is read when the
 * manager is built.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.mapcore.config.MapConfig;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidGesturesManagerTest {

    /**
     * Builds an event with the given pointer count, ids counting up from 0, x at 100, 150 and 200
     * and y at 200; the trailing arguments give meta and button state 0, precision 1 on both axes,
     * and zero device id, edge flags, source and flags.
     */
    private static MotionEvent event(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theMapIsToldWhenASecondFingerGoesDownAndWhenItLifts() {
        MapViewImpl mapView = new MapViewImpl(new MapImpl("map-key"));
        final List<Integer> changes = new ArrayList<>();
        mapView.addOnMapChangedListener(new OnMapChangedListener() {
            @Override
            public void onMapChanged(int mapChange, CameraPosition cameraPosition) {
                changes.add(mapChange);
            }
        });
        AndroidGesturesManager manager = new AndroidGesturesManager(RuntimeEnvironment.getApplication(), mapView);

        manager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT, so index 1 marks the
        // second finger as the one going down.
        manager.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        manager.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        // The finger at index 1 lifts here while two pointers are reported.
        manager.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        manager.onTouchEvent(event(MotionEvent.ACTION_UP, 1));

        assertEquals(2, changes.size());
        assertEquals(10, (int) changes.get(0));
        assertEquals(11, (int) changes.get(1));
    }

    @Test
    public void gesturesAreLoggedForTheMapKeysThatAskForIt() {
        assertFalse(new AndroidGesturesManager(RuntimeEnvironment.getApplication(),
                new MapViewImpl(new MapImpl("logged-key"))).isLogEnabled());
        // The flag is keyed by map key, and only a manager built after it is set for logged-key is
        // expected to log; the finally clears it so later tests do not see it set.
        MapConfig.setGestureLog("logged-key", true);
        try {
            assertTrue(new AndroidGesturesManager(RuntimeEnvironment.getApplication(),
                    new MapViewImpl(new MapImpl("logged-key"))).isLogEnabled());
        } finally {
            MapConfig.setGestureLog("logged-key", false);
        }
    }
}
