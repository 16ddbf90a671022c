// Stand-in for the union id SDK's one id: the SDK registers the device with its server and keeps
// the id it is given. No server is asked here: on the first request a random id is made, kept in
// the app's preferences and handed to the callback on a worker thread, like the SDK's answer.
package com.meituan.android.common.unionid.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OneIdHandler {
    private static final String PREFS = "oneid_cache";
    private static final String KEY = "oneid";
    private static volatile OneIdHandler instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private SharedPreferences prefs;

    private OneIdHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OneIdHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (OneIdHandler.class) {
                if (instance == null) {
                    instance = new OneIdHandler(context);
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    public void getOneId(final IOneIdCallback callback) {
        init();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String id;
                synchronized (OneIdHandler.this) {
                    id = prefs.getString(KEY, null);
                    if (id == null) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(KEY, id).apply();
                    }
                }
                if (callback != null) {
                    callback.call(id);
                }
            }
        });
    }

    /** The id kept on the device, or null before one was made. */
    public synchronized String getLocalId() {
        init();
        return prefs.getString(KEY, null);
    }
}
