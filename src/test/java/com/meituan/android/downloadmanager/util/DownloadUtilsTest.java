/*
 * Checks that getFileExtension ignores a query string: for "pai.apk?v=1.2" it returns ".apk", not
 * ".2", which follows the last dot.
 */
package com.meituan.android.downloadmanager.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadUtilsTest {

    @Test
    public void anAddressWithAVersionQueryKeepsItsExtension() {
        assertEquals(".apk", DownloadUtils.getFileExtension("https://cdn.example/app/pai.apk?v=1.2"));
    }
}
