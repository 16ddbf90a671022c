package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The camera is asked to write its photo into the app's photo folder, handed out through the app's
 * file provider, and the screen can find the file again when the camera returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoUtilTest {

    @Test
    public void theCameraWritesIntoAFileTheAppHandsOutAndRemembers() throws Exception {
        // The file provider keeps the storage roots of the first test in this sandbox that used it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = PhotoUtil.getCameraIntent(app, 7);

        assertNotNull(intent);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.sankuai.meituan.pai.main.provider", output.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        String saved = app.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, 0)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, null);
        assertTrue(saved.endsWith(output.getLastPathSegment()));
    }
}
