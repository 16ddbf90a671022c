/*
 * Drives the network change receiver directly with a connectivity broadcast and records what it
 * posts to a main-looper handler. Two changes in a row while connected must leave exactly one
 * message once the looper is drained. After the shadowed connectivity manager reports no active
 * network, a further change must post nothing.
 */
package com.dianping.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The long connection's network watch: a change that finds the device connected asks the push
 * service to reconnect (message 1004), once however many changes come at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkChangeReceiverTest {

    @Test
    public void connectedChangesQueueOneReconnectAndOfflineOnesNone() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain takes a copy because the looper recycles the original after
                // handleMessage returns, which would reset its fields.
                got.add(Message.obtain(msg));
            }
        };
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(handler);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(app, change);
        receiver.onReceive(app, change);
        // Posted messages run only when the main looper is idled here, so both changes are queued
        // before any delivery. A count of one therefore shows that the second change added no
        // message of its own.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(1004, got.get(0).what);
        assertEquals(1, got.get(0).arg2);

        // With no active network the device reads as offline for the broadcasts that follow.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
