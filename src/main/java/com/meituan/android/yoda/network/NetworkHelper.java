/*
 * Base type for the Yoda network layer. Callers get the shared instance through getInstance, may
 * call markUsed, initialise it once with a Context, and then issue listener-based, simple, image
 * and alternate requests. Subclasses share buildParams, which stamps each request's parameter map
 * with the api id, request code, list index, front-end version, fingerprint and recorder token.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkHelper {
    /**
     * Read once when the class loads, so every built parameter map carries this same value.
     */
    protected static final String feVersion = Utils.getVersion();

    /**
     * Set by markUsed and never cleared here; NetworkHelperImpl reads it during its one-time
     * initialisation to choose a delegate.
     */
    AtomicBoolean used = new AtomicBoolean(false);

    public static NetworkHelper getInstance(){
        return NetworkHelperImpl.getImpl();
    }

    public abstract NetworkHelper initWithContext(Context appContext);

    /**
     * A caller's map is written into directly, so the caller sees the additions and any existing
     * entries under these keys are overwritten. A null map is replaced by a new one with capacity
     * 8. For example, api 7 is stored as id "7". A null requestCode or qop is stored as a null
     * value, since HashMap allows that.
     */
    protected HashMap<String, String> buildParams(int api, String requestCode, String qop, HashMap<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<>(8);
        }
        extra.put("id",  String.valueOf(api));

        extra.put("request_code", requestCode);

        extra.put("listIndex", qop);

        extra.put("feVersion", feVersion);

        extra.put("fingerprint", getFingerprint());
        Recorder.appendToken(extra);

        return extra;
    }

    public abstract void requestWithSwitchListener(String url, int api, String requestCode, String qop, String yodaToken, HashMap<String, String> params, IFragmentSwitchListener iFragmentSwitchListener);

    public abstract void requestWithListener(String url, int api, String requestCode, String qop, String yodaToken, HashMap<String, String> params, IRequestListener<YodaResult> iRequestListener);

    public abstract void requestSimple(String key, IRequestListener<YodaResult> iRequestListener);

    public abstract void requestImage(String key, String param, IRequestListener<BitmapInfo> iRequestListener);

    public static class BitmapInfo {
        public Bitmap bitmap;
        public String imagePath;
    }

    /**
     * Calling it twice is harmless, because the flag just stays true. To affect the delegate
     * choice it must run before initWithContext, since initialisation happens only once.
     */
    public final NetworkHelper markUsed() {
        used.compareAndSet(false, true);
        return this;
    }

    public abstract void requestAlternate(String url, int api, String requestCode, String qop, String yodaToken, HashMap<String, String> params, IRequestListener<YodaResult> iRequestListener);

    protected abstract NetworkHelper refresh();

    /**
     * Asked of the plugin on every buildParams call rather than cached; subclasses may override
     * it.
     */
    protected String getFingerprint() {
        return YodaPlugins.getInstance().getFingerprintPlugin().getFingerprint();
    }

}
