package com.meituan.mars.android.libmain.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.meituan.mars.android.libmain.FakeRequester;
import com.meituan.mars.android.libmain.MtLocationService;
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
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineUserDataTest {

    @Test
    public void settingTheUserDownloadsTheOfflineDataOfTheRegisteredCellsNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigCenter.getPreferences(app).edit().putBoolean("useOffline", true).apply();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CellInfo cell = CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(4113).setCid(8001).build())
                .build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(cell));

        // a complete file: the header magic, a train time, and the end mark
        byte[] data = ByteBuffer.allocate(4 + 1 + 8 + 4).putInt(0x28C8).put((byte) 1).putLong(1700000000000L)
                .putInt(0x7fffffff).array();
        FakeRequester requester = new FakeRequester();
        requester.offlineUserData = data;
        MtLocationService service = new MtLocationService.Builder().setContext(app).setNetworkRequester(requester).build();

        service.setUserid("42");

        File file = new File(app.getFilesDir(), "offline/user.gsm.bin");
        for (int i = 0; i < 500 && !(file.exists() && file.length() == data.length); i++) {
            Thread.sleep(10);
        }
        assertTrue(file.exists());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertTrue(OfflineSeek.getFileTrainTime(file.getAbsolutePath()).equals("1700000000000"));
    }
}
