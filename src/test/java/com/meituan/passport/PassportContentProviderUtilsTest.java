/*
 * Checks that notifyMultiProcess on a process name reaches a ContentObserver registered on the uri
 * that PassportContentProvider.buildUri gives for that process and the number 1. The provider is
 * set up first so the resolver knows its authority. A latch bounds the wait for the notify to five
 * seconds.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A login state change is told to the observers of the process's uri through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportContentProviderUtilsTest {

    @Test
    public void theNotifyReachesTheObserversOfTheProcess() throws Exception {
        // Registering the provider under AUTHORITY lets the content resolver route uris with that
        // authority.
        Robolectric.setupContentProvider(PassportContentProvider.class, PassportContentProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch told = new CountDownLatch(1);
        AtomicReference<Uri> seen = new AtomicReference<>();
        app.getContentResolver().registerContentObserver(
                PassportContentProvider.buildUri("com.example:push", 1), false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        seen.set(uri);
                        told.countDown();
                    }
                });

        PassportContentProviderUtils.notifyMultiProcess(app, "com.example:push");

        assertTrue(told.await(5, TimeUnit.SECONDS));
        // The process name's colon is percent-encoded in the path, so "com.example:push" with 1
        // becomes ".../com.example%3Apush/1".
        assertEquals("content://" + PassportContentProvider.AUTHORITY + "/com.example%3Apush/1", seen.get().toString());
    }
}
