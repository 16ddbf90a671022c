/*
 * Covers three offline features behind MtLocationService. Setting a user id, with offline use on,
 * Wi-Fi active and one registered GSM cell, is expected to download that network's offline user
 * data through the requester and store it as offline/user.gsm.bin, where OfflineSeek reads its
 * train time and finds the cell's position. The Alog location log is written under locate_Alog_dir
 * and sent by triggerUpload only while the config allows and a network is active, and a skipped
 * upload must not block the next. Coordinate strings must read back under a locale with a decimal
 * comma. Downloads and log writes finish after the calls return, so the tests poll the file
 * system.
 */
package com.meituan.mars.android.libmain.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.meituan.mars.android.libmain.FakeRequester;
import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.MtLocationService;
import com.meituan.mars.android.libmain.provider.RadioInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineUserDataTest {

    @Test
    public void settingTheUserDownloadsTheOfflineDataOfTheRegisteredCellsNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // useOffline is switched on in the config center's preferences before the service is
        // built.
        ConfigCenter.getPreferences(app).edit().putBoolean("useOffline", true).apply();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One registered GSM cell whose lac and cid match the cell stored in the data below; its
        // GSM type is why the stored file is named user.gsm.bin.
        CellInfo cell = CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(4113).setCid(8001).build())
                .build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(cell));

        // a complete file: the header magic, a train time, one cell (lac, cid, position in 1/1.2e6
        // degree, accuracy) and the end mark
        byte[] data = ByteBuffer.allocate(4 + 1 + 8 + 16 + 4).putInt(0x28C8).put((byte) 1).putLong(1700000000000L)
                .putShort((short) 4113).putInt(8001).putInt((int) (31.2304 * 1.2e6)).putInt((int) (121.4737 * 1.2e6))
                .putShort((short) 300).putInt(0x7fffffff).array();
        FakeRequester requester = new FakeRequester();
        // With offlineUserData set, getOfflineUserData answers with these bytes instead of
        // failing.
        requester.offlineUserData = data;
        MtLocationService service = new MtLocationService.Builder().setContext(app).setNetworkRequester(requester).build();

        // Setting the user id starts the download here; the file is written later.
        service.setUserid("42");

        File file = new File(app.getFilesDir(), "offline/user.gsm.bin");
        // Waits up to about 30 seconds until the file exists at its full 33 bytes, so a partly
        // written file is not compared.
        for (int i = 0; i < 3000 && !(file.exists() && file.length() == data.length); i++) {
            Thread.sleep(10);
        }
        assertTrue(file.exists());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // getFileTrainTime gives the long from the header as a decimal string.
        assertTrue(OfflineSeek.getFileTrainTime(file.getAbsolutePath()).equals("1700000000000"));

        // the registered cell is then found in it, as the listener looks it up when no fix is valid
        // (the location log is up by then: ModuleManager starts it with the manager)
        Alog.init(app, requester);
        // The cell list comes from the shadow TelephonyManager set up above; the second argument
        // is null.
        MtLocation offline = OfflineSeek.getInstance(app).getOfflineUserResult(
                RadioInfoProvider.getInstance(app).getCellInfoList(), null);
        assertNotNull(offline);
        // "from" tells which source produced the result.
        assertEquals("offlineUser", offline.getExtras().getString("from"));
        // in mars coordinates, a few hundred metres from the stored position
        assertEquals(31.2304, offline.getLatitude(), 0.01);
        assertEquals(121.4737, offline.getLongitude(), 0.01);
    }

    /** Writes one line of the location log with the given upload switch; its sends go to sent. */
    private static File writeALog(boolean upload, final List<byte[]> sent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writing is always on; only the upload switch differs between the two tests that call
        // this.
        ConfigCenter.getPreferences(app).edit().putBoolean("enable_alog_write", true)
                .putBoolean("enable_alog_upload", upload).apply();
        // Alog is set up again with a requester whose sendAlogRecord succeeds and records each
        // payload, instead of one that throws.
        Alog.init(app, new FakeRequester() {
            @Override
            public String sendAlogRecord(byte[] data) {
                sent.add(data);
                return "ok";
            }
        });
        Alog.write("test", "a line of the location log");
        File logs = new File(app.getFilesDir(), "locate_Alog_dir");
        // Waits up to about 10 seconds for a non-empty log file, since writing finishes after
        // write returns.
        for (int i = 0; i < 1000 && !hasLog(logs); i++) {
            Thread.sleep(10);
        }
        assertTrue(hasLog(logs));
        return logs;
    }

    /** The location log is sent once a network comes, though an upload was skipped before it. */
    @Test
    public void aLogUploadSkippedWithoutNetworkDoesNotStopTheNextOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the first triggerUpload is expected to skip.
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        writeALog(true, sent);

        Alog.triggerUpload();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Alog.triggerUpload();
        for (int i = 0; i < 1000 && sent.isEmpty(); i++) {
            Thread.sleep(10);
        }

        // Exactly one payload: the second trigger must send, and the skipped one must not send as
        // well.
        assertEquals(1, sent.size());
    }

    /** The location log is written but not sent while the config turns its upload off. */
    @Test
    public void aLogIsNotSentWhileItsUploadIsTurnedOff() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        File logs = writeALog(false, sent);

        Alog.triggerUpload();
        // Only about one second is waited, since nothing is expected to arrive.
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(10);
        }

        assertTrue(sent.isEmpty());
        // the writer keeps its last file in a static field: leave none for the next test's writes
        try (Stream<Path> files = Files.walk(logs.toPath())) {
            files.map(Path::toFile).filter(File::isFile).forEach(File::delete);
        }
    }

    /** A coordinate written on a device with a decimal comma reads back as it was. */
    @Test
    public void aFormattedCoordinateReadsBackUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so formatting and parsing must agree on
        // the separator; the previous default is restored in finally so later tests are not
        // affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Coordinate read = CoordinateUtil.parseCoordinate(new Coordinate(31.23, 121.47).toCoordinateString());
            assertEquals(31.23, read.getLatitude(), 1e-9);
            assertEquals(121.47, read.getLongitude(), 1e-9);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * True once any non-empty regular file exists anywhere below dir; the stream from Files.walk
     * is closed by try-with-resources to release its directory handles.
     */
    private static boolean hasLog(File dir) throws Exception {
        if (!dir.exists()) {
            return false;
        }
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.anyMatch(path -> path.toFile().isFile() && path.toFile().length() > 0);
        }
    }
}
