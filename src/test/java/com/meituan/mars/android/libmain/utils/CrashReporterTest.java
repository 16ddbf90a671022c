/*
 * Checks that CrashReporter stops sending at the daily limit read from the config center: with
 * crash_upload_limit set to 1, two reported exceptions must produce a single upload through
 * reportException. The count is read right after reportCrash returns, so the test expects each
 * send to finish within that call.
 */
package com.meituan.mars.android.libmain.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meituan.mars.android.libmain.FakeRequester;
import com.meituan.mars.android.libmain.updater.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReporterTest {

    @Test
    public void reportsStopAtTheDailyLimit() {
        Application app = RuntimeEnvironment.getApplication();
        // The limit is stored before init and before any report, so the first report already
        // counts against the limit of 1.
        ConfigCenter.getPreferences(app).edit().putInt("crash_upload_limit", 1).apply();
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        // Overrides reportException, the one call FakeRequester would fail, to record each payload
        // and answer "ok".
        CrashReporter.init(app, new FakeRequester() {
            @Override
            public String reportException(byte[] data) {
                sent.add(data);
                return "ok";
            }
        });

        CrashReporter.reportCrash(new IllegalStateException("first"));
        CrashReporter.reportCrash(new IllegalStateException("second"));

        assertEquals(1, sent.size());
    }
}
