/*
 * Queries the services that answer the remote sign-on action, skips this app and any package whose
 * signature check fails, and binds each remaining service in turn to read its SSOInfo. Each bind
 * waits up to three seconds, and its connection sits in a shared list so that cancel, called from
 * another thread, can unbind it and stop the loop.
 */
package com.meituan.passport.sso;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Loads the accounts that the trusted other apps of the device share: each answers
 * {@link RemoteSSOService#ACTION_REMOTE_SSO} with its signed-in user. Run it off the main thread:
 * it waits for each app's service to connect.
 */
public class SsoInfoLoader {
    private static final long CONNECT_TIMEOUT_SECONDS = 3;

    private final Context context;
    private final List<ServiceConnection> connections = new ArrayList<>();
    /**
     * volatile because cancel runs on a different thread from loadAccounts.
     */
    private volatile boolean cancelled;

    public SsoInfoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<List<SSOInfo>> load() {
        // fromCallable runs the loading on each subscription, on whatever thread the subscriber
        // chooses; an InterruptedException ends it as an error.
        return Observable.fromCallable(this::loadAccounts);
    }

    /** Stops the loading and lets go of the services still bound. */
    public void cancel() {
        cancelled = true;
        synchronized (connections) {
            // Each connection still in the list is bound; clearing the list makes readAccount skip
            // its own unbind for it.
            for (ServiceConnection connection : connections) {
                context.unbindService(connection);
            }
            connections.clear();
        }
    }

    private List<SSOInfo> loadAccounts() throws InterruptedException {
        List<SSOInfo> accounts = new ArrayList<>();
        Intent intent = new Intent(RemoteSSOService.ACTION_REMOTE_SSO);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            String packageName = info.serviceInfo.packageName;
            // Checked before each bind, so a cancel stops the loop once the current bind has
            // returned.
            if (cancelled) {
                break;
            }
            if (packageName.equals(context.getPackageName())
                    || !PackageSignatureChecker.isSignatureTrusted(context, packageName)) {
                continue;
            }
            SSOInfo account = readAccount(new ComponentName(packageName, info.serviceInfo.name));
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private SSOInfo readAccount(ComponentName component) throws InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        // A one-slot array lets the callback, which runs on the main thread, hand back its result.
        final SSOInfo[] result = new SSOInfo[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // A failing remote call leaves this app out rather than failing the whole
                    // load.
                    result[0] = IRemoteSSOService.Stub.asInterface(service).getSSOInfo();
                } catch (Exception e) {
                    result[0] = null;
                }
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected.countDown();
            }
        };
        Intent intent = new Intent(RemoteSSOService.ACTION_REMOTE_SSO).setComponent(component);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            return null;
        }
        synchronized (connections) {
            connections.add(connection);
        }
        // On timeout the method goes on without the account unless the callback has already run.
        connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        synchronized (connections) {
            // remove returns false when cancel has already unbound it, so each connection is
            // unbound once.
            if (connections.remove(connection)) {
                context.unbindService(connection);
            }
        }
        return result[0];
    }
}
