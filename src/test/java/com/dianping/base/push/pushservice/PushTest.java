package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dianping.base.push.pushservice.dp.DPPushService;
import com.dianping.base.push.pushservice.dp.impl3v8.PushServiceImpl;
import com.xiaomi.push.service.XMPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class PushTest {

    static class TestEnvironment extends PushEnvironment {
        public boolean isBeta() { return false; }
        public String getAppId() { return "1"; }
        public String getAppKey() { return "key"; }
        public String getAppSecret() { return "secret"; }
        public int getNotifyChannel() { return 0; }
        public int getSmallIcon() { return android.R.drawable.stat_notify_chat; }
        public int getNotifyColor() { return 0; }
        public int getNotifyIcon() { return android.R.drawable.stat_notify_chat; }
        public String getChannel() { return "test"; }
    }

    private ServiceController<DPPushService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void aMessageFromThePushServerReachesTheAppsReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Push.ACTION_PASS_THROUGH_MESSAGE);
        filter.addAction(Push.ACTION_TOKEN);
        app.registerReceiver(receiver, filter);

        try (ServerSocket server = new ServerSocket(0)) {
            ProcessSafePreferences.getInstance(app).putString(PushServiceImpl.SERVER_ADDRESS,
                    "localhost:" + server.getLocalPort());
            ProcessSafePreferences.getInstance(app).putInt(Preferences.RECONNECT_INTERVAL, 100);
            Push.setMiPushCredentials("mi", "mikey");
            Push.initWithMonitor(app, new TestEnvironment(), "appkey", 124);
            Push.registerPushChannel(app);

            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DPPushService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(DPPushService.class, started).create().startCommand(0, 1);

            // The service's broadcasts are delivered on the main looper, so it runs while we wait.
            server.setSoTimeout(50);
            Socket client = null;
            long connectBy = System.currentTimeMillis() + 30000;
            while (client == null && System.currentTimeMillis() < connectBy) {
                try {
                    client = server.accept();
                } catch (SocketTimeoutException e) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            assertNotNull(client);
            client.setSoTimeout(30000);
            JSONObject register = new JSONObject(new BufferedReader(
                    new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
            assertEquals("register", register.getString("type"));
            assertEquals("appkey", register.getString("appkey"));
            OutputStream out = client.getOutputStream();
            out.write(("{\"type\":\"token\",\"token\":\"tok-1\"}\n"
                    + "{\"type\":\"message\",\"pushmsgid\":\"m1\",\"passthrough\":1,"
                    + "\"title\":\"New task\",\"content\":\"A shop near you\",\"url\":\"paidian://main\"}\n")
                    .getBytes("UTF-8"));
            out.flush();

            long deadline = System.currentTimeMillis() + 30000;
            while (received.size() < 2 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            client.close();
        }
        assertEquals(2, received.size());
        assertEquals(Push.ACTION_TOKEN, received.get(0).getAction());
        assertEquals("tok-1", Push.getPushToken(app));
        JSONObject message = new JSONObject(received.get(1).getStringExtra("message"));
        assertEquals("New task", message.getString("title"));
        assertEquals("paidian://main", message.getString("url"));
    }

    @Test
    public void registeringEnablesTheChannelOfTheRomAndSwitchesTheOthersOff() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName xiaomi = new ComponentName(app, XMPushService.class);
        ComponentName meizu = new ComponentName(app, MZPushService.class);
        Push.init(app, new TestEnvironment(), "appkey");
        Push.setMiPushCredentials("mi", "mikey");

        Push.registerPushChannel(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(xiaomi));

        ShadowBuild.setManufacturer("Xiaomi");
        Push.registerPushChannel(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(xiaomi));
        assertTrue(pm.getComponentEnabledSetting(meizu) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aVivoPhoneWhoseChannelFailsFallsBackToTheAppsOwnChannel() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName vivo = new ComponentName(app, com.dianping.base.push.pushservice.vivo.VIVOReceiverImpl.class);
        Push.init(app, new TestEnvironment(), "appkey");
        ShadowBuild.setManufacturer("vivo");
        Push.enableVivoPush(app);

        Push.registerPushChannel(app);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(vivo));
        assertEquals(DPPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DPPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aHuaweiPassThroughMessageReachesTheAppsReceiversOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] msg = "{\"pushmsgid\":\"hw1\",\"passthrough\":1,\"title\":\"t\"}".getBytes("UTF-8");
        new HWPushMessageReceiver().onPushMsg(app, msg, null);
        new HWPushMessageReceiver().onPushMsg(app, msg, null);
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Push.ACTION_PASS_THROUGH_MESSAGE.equals(intent.getAction())) {
                n++;
                assertEquals(4, new JSONObject(intent.getStringExtra("message")).getInt("pushchannel"));
            }
        }
        assertEquals(1, n);
    }

    @Test
    public void switchingTheEnvironmentDropsTheStoredToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Push.init(app, new TestEnvironment() {
            @Override
            public boolean isBeta() { return true; }
        }, "appkey");
        ProcessSafePreferences.getInstance(app).putString("pushToken", "tok");
        Push.setEnvironment(app, true);
        assertEquals("", Push.getPushToken(app));
        assertTrue(Push.isBetaEnv(app));
        ProcessSafePreferences.getInstance(app).putString("pushToken", "tok2");
        Push.setEnvironment(app, true);
        assertEquals("tok2", Push.getPushToken(app));
    }

    @Test
    public void theStatisticsCacheKeepsOnlyTheNewestLogs() {
        StatisticsDBManager db = new StatisticsDBManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) {
            db.addLog("{\"n\":" + i + "}");
        }
        List<String> logs = db.getLogs();
        assertEquals(15, logs.size());
        assertEquals("{\"n\":5}", logs.get(0));
        assertEquals("{\"n\":19}", logs.get(14));
        db.clearLogs();
        assertEquals(0, db.getLogs().size());
    }
}
