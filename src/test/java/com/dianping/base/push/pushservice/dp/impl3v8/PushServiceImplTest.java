/*
 * Tests PushServiceImpl directly, with no Android service lifecycle. setUp clears the process
 * singletons and calls initService on a new instance, so each test has its own state over a new
 * app. Server traffic is fed in as JSON lines through onServerLine. A real local ServerSocket
 * receives the connections, and results are read from the shadow broadcast list and notification
 * manager.
 */
package com.dianping.base.push.pushservice.dp.impl3v8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class PushServiceImplTest {
    private Application app;
    private PushServiceImpl impl;

    @Before
    public void setUp() throws Exception {
        PushProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        impl = new PushServiceImpl();
        impl.initService(app);
    }

    /**
     * Counts only pass-through broadcasts among all the broadcasts this test's app has sent.
     */
    private int passThroughBroadcasts() {
        int n = 0;
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (Intent intent : intents) {
            if (Push.ACTION_PASS_THROUGH_MESSAGE.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aMessageSentTwiceOrExpiredIsDropped() {
        // Three lines give one broadcast: "a" repeated is dropped as a duplicate, and "b" is
        // dropped because of "expired":1 even though it is new.
        impl.onServerLine("{\"type\":\"message\",\"pushmsgid\":\"a\",\"passthrough\":1,\"title\":\"t\"}");
        impl.onServerLine("{\"type\":\"message\",\"pushmsgid\":\"a\",\"passthrough\":1,\"title\":\"t\"}");
        impl.onServerLine("{\"type\":\"message\",\"pushmsgid\":\"b\",\"passthrough\":1,\"expired\":1}");
        assertEquals(1, passThroughBroadcasts());
    }

    @Test
    public void aStartRightAfterAStopConnectsAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Port 0 lets the OS choose a free port, and the "localhost:port" address must be
            // stored before onStartCommand so the service connects here.
            ProcessSafePreferences.getInstance(app).putString(PushServiceImpl.SERVER_ADDRESS, "localhost:" + server.getLocalPort());
            // Without this timeout, accept would block forever if no connection came; with it, the
            // test fails after 10 s.
            server.setSoTimeout(10000);
            impl.onStartCommand(null, null, 0, 1);
            Socket first = server.accept();
            impl.stopService(app);
            // The second accept succeeds only if a start issued right after stopService opens a
            // new connection.
            impl.onStartCommand(null, null, 0, 2);
            server.accept().close();
            first.close();
        } finally {
            // Stopping again in finally keeps the connection from outliving a failed test.
            impl.stopService(app);
        }
    }

    @Test
    public void aMessageThatIsNoPassThroughIsShownAsANotification() {
        // A message with no passthrough field becomes one notification whose "android.title" extra
        // is the message title. The malformed line that follows must add nothing and must not
        // throw.
        impl.onServerLine("{\"type\":\"message\",\"pushmsgid\":\"c\",\"title\":\"Paid\",\"content\":\"5 yuan\",\"url\":\"paidian://main\"}");
        impl.onServerLine("not json");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Paid", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(0, passThroughBroadcasts());
    }
}
