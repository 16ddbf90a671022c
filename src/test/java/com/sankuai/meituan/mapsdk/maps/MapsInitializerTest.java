/*
 * Checks that MapsInitializer.initialize records the engine type, the context, the device uuid and
 * the token, and that it clears a stored key and config left behind from before.
 */
package com.sankuai.meituan.mapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MapsInitializerTest {

    @Test
    public void initializeStoresTheDeviceAndDropsTheConfigOfAnotherKey() {
        Application app = RuntimeEnvironment.getApplication();
        MapSDKSharedPreferences preferences = MapSDKSharedPreferences.getInstance(app);
        // Seeds a key and a non-empty config, so the test can see initialize reset them.
        preferences.setMapKey("an-older-key");
        preferences.setMapConfig("{\"adapter\":{}}");

        // The fifth argument is the value read back below through getSig.
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", "token");

        assertEquals(MapsInitializer.MAP_TYPE_TENCENT, MapsInitializer.getMapType());
        assertSame(app, MapsInitializer.getContext());
        assertEquals("device-uuid", preferences.getUuid());
        assertEquals("token", preferences.getSig());
        // Both the earlier key and its config come back as empty strings after initialize.
        assertEquals("", preferences.getMapKey());
        assertEquals("", preferences.getMapConfig());
    }
}
