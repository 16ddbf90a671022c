/*
 * Tests the push library's public entry points in a Robolectric sandbox. They cover channel
 * registration by device manufacturer, de-duplication of pass-through messages, token handling
 * when the environment is switched, and the statistics log cache. Each test first clears the
 * library's static singletons, then calls Push with a fixed TestEnvironment. Results are read back
 * from shadows of the package manager, the broadcasts and the started services, not from a device.
 */
package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.dp.DPPushService;
import com.xiaomi.push.service.XMPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class PushTest {

    /**
     * Gives Push.init fixed answers: not beta, fixed credentials, and notification icons taken
     * from android.R, so the resource ids resolve in the sandbox without any app resources.
     */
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

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new Application, but static fields live on in the same
        // JVM, so a store cached by an earlier test would otherwise serve this one.
        PushProcessState.reset();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void registeringEnablesTheChannelOfTheRomAndSwitchesTheOthersOff() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName xiaomi = new ComponentName(app, XMPushService.class);
        ComponentName meizu = new ComponentName(app, MZPushService.class);
        // Init comes before the credentials and the registration calls, so later calls see the
        // environment and app key.
        Push.init(app, new TestEnvironment(), "appkey");
        Push.setMiPushCredentials("mi", "mikey");

        // With the sandbox's default manufacturer, registration must set the XMPushService
        // component to DISABLED explicitly, not leave it in its manifest default state.
        Push.registerPushChannel(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(xiaomi));

        // Only the manufacturer string changes between the two calls, so the switch of channel
        // comes from that value alone.
        ShadowBuild.setManufacturer("Xiaomi");
        Push.registerPushChannel(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(xiaomi));
        // A "not ENABLED" check accepts both DISABLED and DEFAULT for MZPushService.
        assertTrue(pm.getComponentEnabledSetting(meizu) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // getNextStartedService pops one recorded start, so a non-null value shows that
        // registration started at least one service.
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

        // The test expects the vivo channel to fail here, so registration must disable that
        // receiver and fall back to DPPushService.
        Push.registerPushChannel(app);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(vivo));
        // Each call pops one start, so both of the next two recorded starts must be DPPushService.
        assertEquals(DPPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DPPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aHuaweiPassThroughMessageReachesTheAppsReceiversOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both deliveries use the same pushmsgid and two separate receiver instances, so duplicate
        // detection cannot rely on per-instance state.
        byte[] msg = "{\"pushmsgid\":\"hw1\",\"passthrough\":1,\"title\":\"t\"}".getBytes("UTF-8");
        new HWPushMessageReceiver().onPushMsg(app, msg, null);
        new HWPushMessageReceiver().onPushMsg(app, msg, null);
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Push.ACTION_PASS_THROUGH_MESSAGE.equals(intent.getAction())) {
                n++;
                // Every pass-through broadcast carries the message JSON under "message", with
                // pushchannel set to 4 for this receiver.
                assertEquals(4, new JSONObject(intent.getStringExtra("message")).getInt("pushchannel"));
            }
        }
        // Two deliveries yield exactly one broadcast.
        assertEquals(1, n);
    }

    @Test
    public void switchingTheEnvironmentDropsTheStoredToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Push.init(app, new TestEnvironment() {
            @Override
            public boolean isBeta() { return true; }
        }, "appkey");
        // Writes the token straight into the preferences under "pushToken", the key that
        // getPushToken reads back.
        ProcessSafePreferences.getInstance(app).putString("pushToken", "tok");
        // The first setEnvironment(true) empties the token even though init already used a beta
        // environment. A repeat call with the same value then keeps "tok2", so only a change of
        // the stored flag drops the token.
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
        // Twenty logs go into a cache that holds 15, so n=0..4 are evicted. Logs come back oldest
        // first, which puts n=5 at index 0 and n=19 at index 14.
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
