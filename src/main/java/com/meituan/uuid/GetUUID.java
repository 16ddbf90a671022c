/*
 * Singleton that resolves a device UUID and keeps it in the static uuid field. getUUID returns the
 * in-memory or locally found value; otherwise fetchUuid walks further sources in order. When
 * called from the main thread, that walk runs on a single background thread. Every value found
 * goes through saveUuid, which sets the static field, persists it via UUIDSaveManager and notifies
 * each listener. getStoredUuid only reads what is already saved, falling back to this package's
 * content provider.
 */
package com.meituan.uuid;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.metrics.traffic.reflection.ApacheHttpWrapper;
import com.sankuai.common.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetUUID {

    private static GetUUID instance;
    final List<UUIDListener> listeners = Collections.synchronizedList(new ArrayList<UUIDListener>());
    final HttpClient httpClient;
    final CustomParamsProvider paramsProvider;
    /**
     * Background fetches started from the main thread are queued here and run one at a time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    boolean enabled = true;
    /**
     * Volatile so that a value written by the worker thread is seen by callers on other threads.
     */
    static volatile String uuid;

    private GetUUID(HttpClient httpClient, CustomParamsProvider paramsProvider) {
        this.httpClient = httpClient;
        this.paramsProvider = paramsProvider;
    }

    private GetUUID(HttpClient httpClient, CustomParamsProvider paramsProvider, UUIDEventLogProvider eventLogProvider) {
        this.httpClient = httpClient;
        this.paramsProvider = paramsProvider;
        UUIDHelper.getInstance().setLogProvider(eventLogProvider);
    }

    /**
     * 内部使用，获取 uuid
     */
    private String fetchUuid(Context context) {
        // Sources are tried in this order: memory, cached value, provider query (main process
        // only), shared value, then a newly generated one. The first valid result is saved and
        // returned; otherwise the current static value, possibly null, is returned.
        if (UUIDHelper.isValidUuid(GetUUID.uuid)) {
            saveUuid(context, uuid);
            return uuid;
        }

        String resultUUID = UUIDHelper.getCachedUuid(context);
        if (UUIDHelper.isValidUuid(resultUUID)) {
            saveUuid(context, resultUUID);
            return resultUUID;
        }

        if(ProcessUtils.isMainProcess(context)) {
            resultUUID = UUIDHelper.queryUuid(context);
            if(UUIDHelper.isValidUuid(resultUUID)) {
                saveUuid(context, resultUUID);
                return resultUUID;
            }
        }

        resultUUID = UUIDHelper.getSharedUuid(context);
        if (UUIDHelper.isValidUuid(resultUUID)) {
            saveUuid(context, resultUUID);
            return resultUUID;
        }

        resultUUID = UUIDHelper.generateUuid(context);
        if (UUIDHelper.isValidUuid(resultUUID)) {
            saveUuid(context, resultUUID);
            return resultUUID;
        }

        return uuid;
    }

    /**
     * 主动获取UUID 方法
     */
    public String getUUID(@NonNull Context context) {
        String retUUID;
        context = UUIDUtils.getApplicationContext(context);

        if (UUIDHelper.isValidUuid(uuid)) {
            saveUuid(context, uuid);
            return uuid;
        }

        retUUID = UUIDHelper.getLocalUuid(context);
        if (UUIDHelper.isValidUuid(retUUID)) {
            saveUuid(context, retUUID);
            return retUUID;
        }

        // On the main thread the lookup is queued and the static value is returned at once; that
        // value just failed the validity check, so callers should wait for a listener to get the
        // result.
        if(ProcessUtils.isMainThread()) {  // 在主线程的时候
            final Context finalContext = context;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchUuid(finalContext);
                }
            });
            return uuid;
        }

        return fetchUuid(context);
    }

    /**
     * 获取已经保存的 uuid
     */
    public String getStoredUuid(Context context) {
        String mUuid = UUIDHelper.getSavedUuid(context);
        // Only an empty saved value triggers the provider query; a failed query is logged and the
        // empty saved value is returned.
        if (TextUtils.isEmpty(mUuid)) {
            try {
                mUuid = queryUuidFromProvider(context);
            } catch (Throwable e) {
                UUIDHelper.getInstance().getLogProvider().logException(e);
            }
        }
        return mUuid;
    }

    /**
     * 直接从 ContentProvider 获取 UUID
     */
    private String queryUuidFromProvider(Context context) throws Throwable {
        Cursor cursor = null;
        try {
            // Type 1 builds the /query URI on this package's own authority, and only column 0 of
            // the first row is read.
            cursor = context.getContentResolver().query(MTCommonDataProvider.buildUri(context.getPackageName(), 1), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 存储 UUID
     */
    private void saveUuid(Context context, String saveUuid) {
        // Each save notifies all listeners again, even for an unchanged value, e.g. every getUUID
        // call that finds a cached uuid.
        GetUUID.uuid = saveUuid;
        UUIDSaveManager.getInstance().save(context, saveUuid);
        notifyListeners(context, saveUuid);
    }

    /**
     * 通知
     */
    private void notifyListener(final Context context, final String uuid, final UUIDListener listener) {
        if (!TextUtils.isEmpty(uuid) && context != null && listener != null) {
            // Each listener runs on its own new thread and its exceptions are swallowed, so one
            // failing listener does not stop the others.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.notify(context, uuid);
                    } catch (Throwable ignored) {
                    }
                }
            }).start();
        }
    }

    private void notifyListeners(final Context context, final String uuid) {
        if (listeners != null) {
            // A synchronized list must be locked by hand while iterating; otherwise a concurrent
            // add or remove could break the loop.
            synchronized (listeners) {
                for (UUIDListener listener : listeners) {
                    notifyListener(context, uuid, listener);
                }
            }
        }
    }

    public synchronized static GetUUID getInstance() {
        // Lazily creates a default instance with a wrapped DefaultHttpClient and no params
        // provider. The init methods replace the instance outright, so references taken earlier
        // keep the old one.
        if (instance == null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            ApacheHttpWrapper.wrap(httpClient);
            ApacheHttpWrapper.wrap(httpClient);
            instance = new GetUUID(httpClient, null);
        }
        return instance;
    }

    public synchronized static void initWithParams(HttpClient httpClient, CustomParamsProvider provider) {
        instance = new GetUUID(httpClient, provider);
    }

    public synchronized static void initWithParamsAndLog(HttpClient httpClient, CustomParamsProvider provider, UUIDEventLogProvider eventLogProvider) {
        instance = new GetUUID(httpClient, provider, eventLogProvider);
    }

    public void addListener(UUIDListener listener) {
        listeners.add(listener);
    }


    public void removeListener(UUIDListener listener) {
        listeners.remove(listener);
    }

}
