/*
 * Runs the push service end to end against a local socket that acts as the push server. The test
 * stores the socket's address as the server address and starts the service from the intent that
 * registration sends. It reads the service's register line, then writes back a token line and a
 * message line as newline-separated JSON. It waits for two broadcasts, the token and the
 * pass-through message, and checks their order and content. Both waits idle the main looper
 * between tries, and teardown destroys the service.
 */
package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dianping.base.push.pushservice.dp.DPPushService;
import com.dianping.base.push.pushservice.dp.impl3v8.PushServiceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message from the push server reaches the app's receivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.dianping.base.push.pushservice.message")
public class PushMessageTest {

    /**
     * Kept as a field so tearDown can destroy the service even when an assertion fails partway
     * through.
     */
    private ServiceController<DPPushService> service;

    @Before
    public void setUp() throws Exception {
        // Resets PushProcessState before each test so state from an earlier test does not carry
        // over.
        PushProcessState.reset();
    }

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
        // One receiver listens for both actions, so the order in which they arrive can be checked.
        IntentFilter filter = new IntentFilter(Push.ACTION_PASS_THROUGH_MESSAGE);
        filter.addAction(Push.ACTION_TOKEN);
        app.registerReceiver(receiver, filter);

        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            // The server address and a 100 ms reconnect interval are stored before Push is
            // initialised, so they are in place when the service starts.
            ProcessSafePreferences.getInstance(app).putString(PushServiceImpl.SERVER_ADDRESS,
                    "localhost:" + server.getLocalPort());
            ProcessSafePreferences.getInstance(app).putInt(Preferences.RECONNECT_INTERVAL, 100);
            Push.setMiPushCredentials("mi", "mikey");
            Push.initWithMonitor(app, new PushTest.TestEnvironment(), "appkey", 124);
            Push.registerPushChannel(app);

            // Registration only asks for the service; the test then creates and starts it itself
            // with that intent.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DPPushService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(DPPushService.class, started).create().startCommand(0, 1);

            // The service's broadcasts are delivered on the main looper, so it runs while we wait.
            server.setSoTimeout(50);
            Socket client = null;
            long connectBy = System.currentTimeMillis() + 30000;
            // accept gives up every 50 ms so the main looper can be idled between tries, for up to
            // 30 s in total.
            while (client == null && System.currentTimeMillis() < connectBy) {
                try {
                    client = server.accept();
                } catch (SocketTimeoutException e) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            assertNotNull(client);
            client.setSoTimeout(30000);
            // The service's first line is a JSON register request carrying the app key.
            JSONObject register = new JSONObject(new BufferedReader(
                    new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
            assertEquals("register", register.getString("type"));
            assertEquals("appkey", register.getString("appkey"));
            OutputStream out = client.getOutputStream();
            // Two lines: a token, then a pass-through message with a title, content and URL.
            out.write(("{\"type\":\"token\",\"token\":\"tok-1\"}\n"
                    + "{\"type\":\"message\",\"pushmsgid\":\"m1\",\"passthrough\":1,"
                    + "\"title\":\"New task\",\"content\":\"A shop near you\",\"url\":\"paidian://main\"}\n")
                    .getBytes("UTF-8"));
            out.flush();

            long deadline = System.currentTimeMillis() + 30000;
            // Idles the main looper every 20 ms, for up to 30 s, until both broadcasts have
            // arrived.
            while (received.size() < 2 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            client.close();
        }
        assertEquals(2, received.size());
        // The token broadcast comes first, and the token is also stored where getPushToken reads
        // it.
        assertEquals(Push.ACTION_TOKEN, received.get(0).getAction());
        assertEquals("tok-1", Push.getPushToken(app));
        // The message broadcast carries the whole server message as a JSON string extra.
        JSONObject message = new JSONObject(received.get(1).getStringExtra("message"));
        assertEquals("New task", message.getString("title"));
        assertEquals("paidian://main", message.getString("url"));
    }
}
