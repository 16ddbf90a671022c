package com.meituan.qcs.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.meituan.qcs.android.map.model.MapCreateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A map view of the map layer makes the engine adapter of its map type by name, and refuses a type
 * whose engine is not there or that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MapViewCreationTest {

    @Test
    public void aMapTypeWithoutItsEngineOrUnknownIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            new MapView(app, AbstractMapView.MAP_TYPE_AMAP);
            fail();
        } catch (MapCreateException expected) {
            assertTrue(expected.getCause() instanceof ClassNotFoundException);
        }
        try {
            new TextureMapView(app, 42);
            fail();
        } catch (MapCreateException expected) {
            assertEquals("this mapType '42' is not exist", expected.getMessage());
        }
    }
}
