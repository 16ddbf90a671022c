/*
 * Bridges Flutter method-channel calls to Android broadcasts within the app's own package. It
 * sends and subscribes by action through LocalBroadcastManager, the system broadcast bus, or both.
 * Scope is a bit mask: 1 means local, 2 means system, and 3 or null means both. A subscription
 * passes each received broadcast back to Dart as an onEvent call with the action and optional
 * data. Receivers are kept per action, so a new subscribe replaces the previous one and
 * unsubscribe removes both registrations.
 */
package com.sankuai.mtflutter.mt_flutter_route.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;

public class BroadcastHelper {

    private final static int BROADCAST_RECEIVER_LOCAL = 1, BROADCAST_RECEIVER_SYSTEM = 2, BROADCAST_RECEIVER_ALL = 3;

    // Set on the system copy of a broadcast that was also sent locally.
    private final static String EXTRA_ALSO_SENT_LOCALLY = "alsoSentLocally";

    /**
     * Each map holds at most one receiver per action, and the same receiver object sits in both
     * maps after a subscribe with scope 3.
     */
    private final HashMap<String, BroadcastReceiver> localReceivers = new HashMap<>();
    private final HashMap<String, BroadcastReceiver> remoteReceivers = new HashMap<>();

    public void sendBroadcast(Context context, Integer scope, String action, Object data, MethodChannel.Result result) {

        if (scope == null) {
            scope = BROADCAST_RECEIVER_ALL;
        }

        try {
            Intent intent = new Intent(action);
            // Limits delivery of the system copy to this app's package.
            intent.setPackage(context.getPackageName());
            // Data that is not Serializable is dropped, and the broadcast goes out without a data
            // extra.
            if (data instanceof Serializable) {
                intent.putExtra("data", (Serializable) data);
            }
            if ((scope & BROADCAST_RECEIVER_LOCAL) != 0) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            if ((scope & BROADCAST_RECEIVER_SYSTEM) != 0) {
                // The flag lets a receiver that is also registered locally recognise a duplicate
                // system delivery: scope 3 sets it true and scope 2 sets it false.
                Intent systemIntent = new Intent(intent);
                systemIntent.putExtra(EXTRA_ALSO_SENT_LOCALLY, (scope & BROADCAST_RECEIVER_LOCAL) != 0);
                context.sendBroadcast(systemIntent);
            }

            result.success(null);
        } catch (NullPointerException exception) {
            result.error("error", exception.getMessage(), null);
        }
    }

    public void subscribeBroadcast(Context context, MethodChannel bridge, Integer scope, String action, MethodChannel.Result result) {


        if (scope == null) {
            scope = BROADCAST_RECEIVER_ALL;
        }

        // Passing a null result stops the internal unsubscribe from replying, which leaves the
        // reply at the end of this method as the only one.
        unsubscribeBroadcast(context, action, null);

        final boolean registeredLocally = (scope & BROADCAST_RECEIVER_LOCAL) != 0;

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A local copy of this broadcast reaches this receiver too, so skip the system one.
                if (registeredLocally && intent.getBooleanExtra(EXTRA_ALSO_SENT_LOCALLY, false)) {
                    return;
                }
                HashMap<String, Object> args = new HashMap<>();
                args.put("action", action);

                Serializable data = intent.getSerializableExtra("data");
                if (data != null) {
                    args.put("data", data);
                }

                bridge.invokeMethod("onEvent", args);
            }
        };

        if ((scope & BROADCAST_RECEIVER_LOCAL) != 0) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
            localReceivers.put(action, receiver);
        }
        if ((scope & BROADCAST_RECEIVER_SYSTEM) != 0) {
            try {
                // On API 33 and later, the NOT_EXPORTED flag keeps other apps from delivering to
                // this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, new IntentFilter(action));
                }
                // The receiver is stored only when registration succeeded; on failure the local
                // registration stays in place and result still reports success.
                remoteReceivers.put(action, receiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }

        result.success(null);
    }

    public void unsubscribeBroadcast(Context context, String action, MethodChannel.Result result) {

        BroadcastReceiver cachedLocalReceiver = localReceivers.remove(action);
        if (cachedLocalReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cachedLocalReceiver);
        }

        BroadcastReceiver cachedSystemReceiver = remoteReceivers.remove(action);
        if (cachedSystemReceiver != null) {
            try {
                context.unregisterReceiver(cachedSystemReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result != null) {
            result.success(null);
        }

    }
}
