/*
 * Process-wide facade that forwards every request to one real helper, chosen once at
 * initialisation. It uses a Retrofit-based helper when markUsed was called first or NVGlobal has
 * no context, and a Shark-based one otherwise. Each public request method wraps its arguments in a
 * Runnable posted to a Farmer, which decides when the delegate call runs. Before initialize the
 * farmer is null and requests are dropped silently. After it, a registered event callback
 * refreshes the delegate whenever the plugin fires it.
 */
package com.meituan.android.yoda.network;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl;
import com.meituan.android.yoda.network.shark.SharkNetworkHelperImpl;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Farmer;
import com.meituan.android.yoda.util.MFLog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkHelperImpl extends NetworkHelper {
    private static final String TAG = NetworkHelperImpl.class.getSimpleName();
    /**
     * Null until initialize runs; every delegateX method skips the call while it is null.
     */
    private NetworkHelper delegate;
    /**
     * Guards initialize so that the delegate, event callback and farmer are set up at most once
     * for this instance.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Static, though it is set from an instance method. postToFarmer and initialize both lock the
     * singleton, so later posts see the value written during setup.
     */
    private static Farmer farmer = null;


    /**
     * Tasks posted before initialize are discarded, not queued for later.
     */
    private synchronized void postToFarmer(Runnable task) {
        if (farmer != null) {
            farmer.post(task);
        }
    }

    private void delegateFragmentRequest(String url, int api, String requestCode, String qop, String yodaToken,
                                         HashMap params, IFragmentSwitchListener iFragmentSwitchListener) {
        if (delegate != null) {
            delegate.requestWithSwitchListener(url, api, requestCode, qop, yodaToken, params, iFragmentSwitchListener);
        }
    }

    /**
     * Like the other delegateX methods, this reads the delegate when the posted task runs, not
     * when the request was made.
     */
    final void delegateSession(String session, IRequestListener iRequestListener) {
        if (delegate != null) {
            delegate.requestSimple(session, iRequestListener);
        }
    }

    final void delegateBitmap(String url, String s, IRequestListener iRequestListener) {
        if (delegate != null) {
            delegate.requestImage(url, s, iRequestListener);
        }
    }

    final void delegateAlternate(String url, int api, String requestCode, String qop, String yodaToken,
                                 HashMap params, IRequestListener iRequestListener) {
        if (delegate != null) {
            delegate.requestAlternate(url, api, requestCode, qop, yodaToken, params, iRequestListener);
        }
    }

    final void delegateRequest(String url, int api, String requestCode, String qop, String yodaToken,
                               HashMap params, IRequestListener l) {
        if (delegate != null) {
            delegate.requestWithListener(url, api, requestCode, qop, yodaToken, params, l);
        }
    }

    /**
     * The holder class is loaded on the first call, so the singleton is built lazily and exactly
     * once by class initialisation.
     */
    static NetworkHelperImpl getImpl() {
        return Stub.INSTANCE;
    }

    @Override
    public NetworkHelper initWithContext(Context appContext) {
        return initialize(appContext);
    }

    @Override
    public void requestWithSwitchListener(final String url, final int api, final String requestCode, final String qop, final String yodaToken,
                                          final HashMap<String, String> params, final IFragmentSwitchListener iFragmentSwitchListener) {
        postToFarmer(new Runnable() {
            @Override
            public void run() {
                delegateFragmentRequest(url, api, requestCode, qop, yodaToken, params, iFragmentSwitchListener);
            }
        });
    }

    @Override
    public void requestWithListener(final String url, final int api, final String requestCode, final String qop, final String yodaToken,
                                    final HashMap<String, String> params, final IRequestListener<YodaResult> iRequestListener) {
        postToFarmer(new Runnable() {
            @Override
            public void run() {
                delegateRequest(url, api, requestCode, qop, yodaToken, params, iRequestListener);
            }
        });
    }

    @Override
    public void requestSimple(final String url, final IRequestListener<YodaResult> iRequestListener) {
        postToFarmer(new Runnable() {
            @Override
            public void run() {
                delegateSession(url, iRequestListener);
            }
        });
    }

    @Override
    public void requestImage(final String url, final String yodaToken,
                             final IRequestListener<BitmapInfo> iRequestListener) {
        postToFarmer(new Runnable() {
            @Override
            public void run() {
                delegateBitmap(url, yodaToken, iRequestListener);
            }
        });
    }

    @Override
    public void requestAlternate(final String url, final int api, final String requestCode, final String qop, final String yodaToken,
                                 final HashMap<String, String> params, final IRequestListener<YodaResult> iRequestListener) {
        postToFarmer(new Runnable() {
            @Override
            public void run() {
                delegateAlternate(url, api, requestCode, qop, yodaToken, params, iRequestListener);
            }
        });
    }

    /**
     * Later calls only log and return this, even if they pass a different Context. Only the
     * application context reaches the delegate.
     */
    public synchronized NetworkHelperImpl initialize(Context appContext) {
        if (initialized.compareAndSet(false, true)) {
            // used must be set through markUsed before this point; setting it afterwards no longer
            // changes the choice.
            if (used.get() || NVGlobal.context() == null) {
                delegate = RetrofitNetworkHelperImpl.create().initContext(appContext.getApplicationContext());
            } else {
                delegate = SharkNetworkHelperImpl.create().initContext(appContext.getApplicationContext());
            }
            // The callback holds this singleton, and each event calls refresh, which forwards to
            // the current delegate.
            YodaPlugins.getInstance().registerEventCallback(new IEventCallback() {
                @Override
                public void onEvent() {
                    NetworkHelperImpl.this.refresh();
                }
            });
            // Since postToFarmer waits on the same lock, a post that races with setup runs only
            // after the farmer exists.
            farmer = Farmer.create();
        }
        MFLog.logVerbose(TAG, "init,mNetworkHelper:" + delegate);
        return this;
    }

    @Override
    protected synchronized NetworkHelper refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
        return this;
    }

    // Lazily created singleton holder.
    private static class Stub {
        static NetworkHelperImpl INSTANCE = new NetworkHelperImpl();
    }

}
