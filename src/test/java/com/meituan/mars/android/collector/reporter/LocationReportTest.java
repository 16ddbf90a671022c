/*
 * Drives the collector's upload cycle from end to end. LocationInfoReporter.startReportAlarm arms
 * an AlarmManager alarm only once the config center's enable_report flag is on. The broadcast that
 * alarm would fire is sent by hand, and the test expects ReporterAlarmReceiver to upload the file
 * under CollectorFileManager's record directory through the requester given to
 * CollectorModule.init. The upload must arrive gzipped, the file must be deleted, and the alarm
 * must be armed again. These finish after the broadcast returns, so the test polls for them.
 */
package com.meituan.mars.android.collector.reporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.mars.android.collector.CollectorModule;
import com.meituan.mars.android.collector.utils.CollectorFileManager;
import com.meituan.mars.android.libmain.FakeRequester;
import com.meituan.mars.android.libmain.updater.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationReportTest {

    @Test
    public void theReportAlarmUploadsTheCollectorRecordsAndArmsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        // switched off by the config center: no alarm
        LocationInfoReporter.startReportAlarm(app);
        // peekNextScheduledAlarm leaves the alarm list as it is, while getNextScheduledAlarm below
        // takes the alarm off it, which is why the later peek sees only an alarm armed after the
        // upload.
        assertNull(shadowAlarms.peekNextScheduledAlarm());

        ConfigCenter.getPreferences(app).edit().putBoolean("enable_report", true).apply();
        LocationInfoReporter.startReportAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent is opened to get the Intent it would broadcast, so the test
        // can fire it at once instead of waiting for the alarm time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReporterAlarmReceiver.ACTION_TIMEOUT, fired.getAction());

        FakeRequester requester = new FakeRequester();
        // The requester must be in place before the broadcast, since it is what receives the
        // upload.
        CollectorModule.init(app, requester);
        byte[] record = "one collected record".getBytes("UTF-8");
        File dir = CollectorFileManager.getRecordDir(app);
        dir.mkdirs();
        File file = new File(dir, "record_0");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the bytes raw; the requester is expected to get them gzip-compressed,
            // which gunzip below undoes.
            out.write(record);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one before the broadcast is fired.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(fired);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to about 30 seconds (3000 rounds of 10 ms) until a record has arrived and
        // the file is gone.
        for (int i = 0; i < 3000 && (requester.collectorRecords.isEmpty() || file.exists()); i++) {
            Thread.sleep(10);
        }

        assertEquals(1, requester.collectorRecords.size());
        assertArrayEquals(record, gunzip(requester.collectorRecords.get(0)));
        assertFalse("an uploaded record is deleted", file.exists());
        assertNotNull("the alarm is armed again", shadowAlarms.peekNextScheduledAlarm());
    }

    /**
     * Inflates a whole gzip payload into memory, reading 256 bytes at a time until read returns no
     * more.
     */
    private static byte[] gunzip(byte[] data) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
