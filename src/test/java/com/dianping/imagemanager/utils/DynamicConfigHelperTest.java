/*
 * Checks that a JSON config given to applyImmediately changes ImageConfigCenter at once and is
 * written to its storage. A config given to applyOnNextInit only puts values into storage, and
 * text that is not JSON leaves the current values as they were.
 */
package com.dianping.imagemanager.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.ImageConfigCenter;
import com.meituan.android.cipstorage.CIPStorageCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicConfigHelperTest {

    @Test
    public void deliveredSettingsApplyNowOrAtTheNextStartAndABadConfigChangesNothing() {
        DPImageEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        CIPStorageCenter storage = ImageConfigCenter.getInstance().getStorageCenter();

        DynamicConfigHelper.applyImmediately("{\"mtDownloadChannel\":2}");
        assertEquals(2, ImageConfigCenter.getInstance().mtDownloadChannel);
        // The JSON holds only mtDownloadChannel, yet the test expects urlTransformFlag to be 4 and
        // the stored downloadChannel to be 2.
        assertEquals(4, ImageConfigCenter.getInstance().urlTransformFlag);
        assertEquals(2, storage.getInteger("downloadChannel", -1));

        DynamicConfigHelper.applyOnNextInit("{\"altmanThreadNum\":8}");
        assertEquals(8, storage.getInteger("altmanThreadNum", -1));
        // lruSizeDenominator is not in this JSON, yet it is stored as 32.
        assertEquals(32, storage.getInteger("lruSizeDenominator", -1));

        DynamicConfigHelper.applyImmediately("not json");
        // Still 2 from the first call.
        assertEquals(2, ImageConfigCenter.getInstance().mtDownloadChannel);
    }
}
