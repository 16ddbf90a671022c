/*
 * Keeps offline-resource configuration for web views in one lazily created instance. That instance
 * holds a Retrofit client, an SQLite table of per-scope configs, one ServiceWorker per WebView,
 * and a map of scope refresh codes. ensureInitialized has to run before anything else, because it
 * creates the instance and starts the global config download; getServiceWorker and obtainInstance
 * both call it. Configs from the network pass through registerConfigs and saveConfigs into the
 * table, and matchConfig reads them back to choose a config for a request URL. Scopes that prefix
 * the page URL are tried before the global scope. storeResource writes response bodies under a
 * scope directory, and clearScope and refreshScopes remove a scope's data.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class ServiceWorkerManager {
    public final static String TAG = "knb_sw";
    // 数据库相关
    private static final String TABLE_NAME = "s_config";

    private static final String COLUMN_SCOPE = "scope";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_FILE = "file";
    private static final String COLUMN_MIME = "mime";
    private static final String COLUMN_HEADERS = "headers";
    private static final String COLUMN_MAX_AGE = "maxAge";
    private static final String COLUMN_EXCLUDE = "exclude";
    private static final String COLUMN_NO_QUERY = "noQuery";
    private static final String COLUMN_HASH = "hash";
    /**
     * Rows downloaded by fetchGlobalConfig are stored under this scope name, and matchConfig tries
     * it only after every page-specific scope has failed to match.
     */
    private static final String GLOBAL_CONFIG_SCOPE = "GlobalConfig";
    /**
     * Retrofit needs a base URL to build the client, but every request in this class passes its
     * own full URL to getServiceConfig.
     */
    private static final String BASE_URL = "http://www.service.example";
    /**
     * Booleans are stored as integer 0/1 with a default of 0, and headers as JSON text.
     * saveConfigs replaces all rows of a scope together, so each scope's rows always come from a
     * single registration.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ( " +
            "id" + "  integer PRIMARY KEY autoincrement , " +
            COLUMN_SCOPE + " text not null , " +
            COLUMN_URL + " text , " +
            COLUMN_FILE + " text , " +
            COLUMN_MIME + " text , " +
            COLUMN_HEADERS + " text , " +
            COLUMN_MAX_AGE + " integer not null default 0 , " +
            COLUMN_EXCLUDE + " integer not null default 0 , " +
            COLUMN_NO_QUERY + " integer not null default 0 , " +
            COLUMN_HASH + " text " +
            "); ";
    //全局配置文件的URL
    private static final String GLOBAL_CONFIG_URL = "https://portal.service.example/knb/sw/global";
    /**
     * Volatile so the double-checked locking in ensureInitialized never hands out a partly
     * constructed instance.
     */
    private static volatile ServiceWorkerManager instance;
    /**
     * Many debug logs attach a new Exception only so the log shows the caller's stack trace;
     * nothing is thrown.
     */
    public static volatile boolean debug = false;
    /**
     * Weak keys let a WebView that is otherwise unreferenced drop out together with its worker.
     * Every access is guarded by lock.
     */
    private final Map<WebView, ServiceWorker> workers = new WeakHashMap<>();
    private final Object lock = new Object();
    /**
     * Maps a scope to its refresh codes; guarded by synchronizing on the map itself and read only
     * by refreshScopes.
     */
    private final Map<String, List<String>> scopeResources = new HashMap<>();
    private Retrofit retrofit;
    private Context context;

    private ServiceWorkerManager(Context context) {
        // Only the application context is kept, so this long-lived instance never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<JSONObject, RequestBody> requestBodyConverter(Type type,
                                                                                   Annotation[] parameterAnnotations,
                                                                                   Annotation[] methodAnnotations,
                                                                                   Retrofit retrofit) {
                        return type == JSONObject.class ? new Converter<JSONObject, RequestBody>() {
                            @Override
                            public RequestBody convert(JSONObject value) throws IOException {
                                // A null JSONObject becomes an empty body instead of the text
                                // "null".
                                return RequestBodyBuilder.build(value == null ? new byte[0] :
                                        value.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
                            }
                        } : null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                .build();
    }

    //从配置中生成contentValues
    private ContentValues toContentValues(ServiceConfig serviceConfig) {
        // The encoding here must mirror the decoding in loadConfigs: headers go through
        // Util.toJson, and the booleans become 1 or 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SCOPE, serviceConfig.scope);
        contentValues.put(COLUMN_URL, serviceConfig.urlRegular);
        contentValues.put(COLUMN_FILE, serviceConfig.file);
        contentValues.put(COLUMN_MIME, serviceConfig.mime);
        contentValues.put(COLUMN_HEADERS, Util.toJson(serviceConfig.headers));
        contentValues.put(COLUMN_MAX_AGE, serviceConfig.maxAge);
        contentValues.put(COLUMN_EXCLUDE, serviceConfig.exclude ? 1 : 0);
        contentValues.put(COLUMN_NO_QUERY, serviceConfig.noQuery ? 1 : 0);
        contentValues.put(COLUMN_HASH, serviceConfig.hash);
        return contentValues;
    }

    /**
     * Returns the same worker for the same WebView, creating it on first use under lock. Returns
     * null when web is null or when no instance exists and none can be created.
     */
    public static ServiceWorker getServiceWorker(WebView web) {
        if (web != null && ensureInitialized(web.getContext())) {
            ServiceWorkerManager swm = getInstance();

            synchronized (swm.lock) {
                ServiceWorker worker = swm.workers.get(web);

                if (worker == null) {
                    worker = new ServiceWorker();

                    swm.workers.put(web, worker);
                }

                return worker;
            }
        }

        if (debug) {
            Log.e(TAG, "state error", new Exception());
        }

        return null;
    }

    static ServiceWorkerManager getInstance() {
        return instance;
    }

    /**
     * The first successful call creates the instance and starts fetchGlobalConfig exactly once.
     * KNBConfig is initialised on any call where it is not initialised yet, even if the instance
     * already exists. Returns false when there is no instance and context is null.
     */
    static boolean ensureInitialized(Context context) {
        if (instance == null) {
            synchronized (ServiceWorkerManager.class) {
                if (instance == null && context != null) {
                    instance = new ServiceWorkerManager(context);
                    //初始化的时候拉取数据
                    instance.fetchGlobalConfig();
                }
            }
        }
        if (!KNBConfig.isInitialized()) {
            KNBConfig.init(context);
        }
        return instance != null;
    }

    public static ServiceWorkerManager obtainInstance(Context context) {
        // An existing instance is returned without touching KNBConfig; only the first time is
        // ensureInitialized attempted.
        return instance == null && !ensureInitialized(context) ? null : instance;
    }

    public boolean registerConfigs(String scope, List<ServiceConfig> configs) {
        try {
            // The offline switch defaults to true; when it is off, nothing is written and false is
            // returned.
            if (KNBConfig.getBoolean("switch_using_offline", true)) {
                if (debug) {
                    Log.d(TAG, "rg: " + scope + " - " + configs, new Exception());
                }
                if (TextUtils.isEmpty(scope)) {
                    return false;
                }
                // A null or empty list deletes every row of the scope and stores nothing.
                return saveConfigs(scope, configs);
            }
        } catch (Throwable e) {
            // Release builds swallow the failure and return false; debug builds rethrow it so the
            // problem surfaces.
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
        return false;
    }

    public boolean clearScope(String scope) {
        try {
            if (KNBConfig.getBoolean("switch_using_offline", true)) {
                if (debug) {
                    Log.d(TAG, "ur: " + scope, new Exception());
                }
                if (TextUtils.isEmpty(scope)) {
                    return false;
                }
                // Passing null makes saveConfigs only delete the scope's rows. Cached entries and
                // offline files are then removed as well. True is returned once all three steps
                // have run without throwing.
                saveConfigs(scope, null);
                CacheManager.getInstance().deleteScope(scope);
                OffResManager.clearScopeFiles(scope);
                return true;
            }
        } catch (Throwable t) {
            //protect for crash
        }
        return false;
    }

    /**
     * Offline caches are cleaned and updated before the worker mapping is dropped under lock.
     */
    public static void releaseServiceWorker(WebView web) {
        if (web != null) {
            ServiceWorkerManager swm = getInstance();

            if (swm != null) {
                OffResManager.cleanCache(swm.getContext());
                OffResManager.update(swm.getContext());
                synchronized (swm.lock) {
                    swm.workers.remove(web);
                }
            }
        }
    }

    /**
     * Delete and insert run in one transaction. If anything throws, endTransaction runs without
     * setTransactionSuccessful, the scope's old rows stay in place, and the method returns false.
     * Configs with an empty scope are changed in place to carry the given scope.
     */
    private boolean saveConfigs(String scope, List<ServiceConfig> serviceConfigs) {
        if (debug) Log.d(TAG, "usc: " + scope + '\n' + serviceConfigs);

        SQLiteDatabase writableDatabase = SWDBHelper.getInstance().getWritableDatabase();

        writableDatabase.beginTransaction();

        try {
            writableDatabase.delete(TABLE_NAME, "scope=?", new String[]{scope});

            if (serviceConfigs != null) {
                for (ServiceConfig serviceConfig : serviceConfigs) {
                    if (TextUtils.isEmpty(serviceConfig.scope)) {
                        serviceConfig.scope = scope;
                    }

                    ContentValues contentValues = toContentValues(serviceConfig);

                    writableDatabase.insert(TABLE_NAME, null, contentValues);
                }
            }

            writableDatabase.setTransactionSuccessful();

            return true;
        } catch (Throwable t) {
            if (debug) Log.e(TAG, null, t);

            return false;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Column order does not matter, because loadConfigs looks up each index by name.
     */
    private static String[] getColumns() {
        return new String[]{
                COLUMN_SCOPE,
                COLUMN_URL,
                COLUMN_FILE,
                COLUMN_MIME,
                COLUMN_HEADERS,
                COLUMN_MAX_AGE,
                COLUMN_EXCLUDE,
                COLUMN_NO_QUERY,
                COLUMN_HASH
        };
    }

    /**
     * The request is enqueued asynchronously. OffResManager.update runs right away and does not
     * wait for the response.
     */
    private void fetchGlobalConfig() {
        Api api = retrofit.create(Api.class);

        api.getServiceConfig(GLOBAL_CONFIG_URL).enqueue(new Callback<List<ServiceConfig>>() {
            @Override
            public void onFailure(Call<List<ServiceConfig>> call, Throwable t) {
                if (debug) Log.e(TAG, "swm onFailure", t);
            }

            @Override
            public void onResponse(Call<List<ServiceConfig>> call, Response<List<ServiceConfig>> response) {
                try {
                    final List<ServiceConfig> configs = response.body();
                    if (configs == null) {
                        return;
                    }

                    // Registration runs on the runtime's async executor, so database writes stay
                    // off the callback thread.
                    KNBRuntime.getRuntime().executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (instance != null) {
                                instance.registerConfigs(GLOBAL_CONFIG_SCOPE, configs);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (debug) Log.e(TAG, "swm global onResponse", e);
                }
            }
        });

        OffResManager.update(context);
    }

    private List<String> loadScopes() {
        SQLiteDatabase readableDatabase;
        readableDatabase = SWDBHelper.getInstance().getReadableDatabase();

        Cursor cursor = readableDatabase.query(true, TABLE_NAME, new String[]{COLUMN_SCOPE}, null, null, null, null,
                COLUMN_SCOPE + " DESC", null);

        List<String> scopes;

        // The immutable empty list is fine here, because matchConfig's removal loop never runs on
        // an empty list.
        if (cursor == null) {
            scopes = Collections.emptyList();
        } else {
            scopes = new LinkedList<>();

            int columnIndex = cursor.getColumnIndex(COLUMN_SCOPE);

            while (cursor.moveToNext()) {
                String string = cursor.getString(columnIndex);
                scopes.add(string);
            }

            cursor.close();

            if (debug) Log.d(TAG, "ssl: " + scopes);
        }

        return scopes;
    }

    /**
     * Ordered by file descending. SQLite sorts NULL below every value, so rows with a file name
     * are tried before rows without one, and matchConfig keeps the first match.
     */
    private List<ServiceConfig> loadConfigs(String scope) {
        SQLiteDatabase readableDatabase = SWDBHelper.getInstance().getReadableDatabase();

        Cursor cursor = readableDatabase.query(TABLE_NAME, getColumns(), "scope=?",
                new String[]{scope}, null, null, "file DESC", null);

        List<ServiceConfig> serviceConfigs;

        if (cursor == null) {
            serviceConfigs = Collections.emptyList();
        } else {
            serviceConfigs = new LinkedList<>();

            int scopeIndex = cursor.getColumnIndex(COLUMN_SCOPE);
            int urlIndex = cursor.getColumnIndex(COLUMN_URL);
            int fileIndex = cursor.getColumnIndex(COLUMN_FILE);
            int mimeIndex = cursor.getColumnIndex(COLUMN_MIME);
            int headersIndex = cursor.getColumnIndex(COLUMN_HEADERS);
            int maxAgeIndex = cursor.getColumnIndex(COLUMN_MAX_AGE);
            int excludeIndex = cursor.getColumnIndex(COLUMN_EXCLUDE);
            int noQueryIndex = cursor.getColumnIndex(COLUMN_NO_QUERY);
            int hashIndex = cursor.getColumnIndex(COLUMN_HASH);

            while (cursor.moveToNext()) {
                ServiceConfig serviceConfig = new ServiceConfig();

                serviceConfig.scope = cursor.getString(scopeIndex);
                serviceConfig.urlRegular = cursor.getString(urlIndex);
                serviceConfig.file = cursor.getString(fileIndex);
                serviceConfig.mime = cursor.getString(mimeIndex);
                // Headers come back as a raw Map decoded from the JSON written by toContentValues.
                serviceConfig.headers = Util.fromJson(cursor.getString(headersIndex), Map.class);
                serviceConfig.maxAge = cursor.getInt(maxAgeIndex);
                // Any nonzero value counts as true.
                serviceConfig.exclude = cursor.getInt(excludeIndex) != 0;
                serviceConfig.noQuery = cursor.getInt(noQueryIndex) != 0;
                serviceConfig.hash = cursor.getString(hashIndex);

                serviceConfigs.add(serviceConfig);
            }

            cursor.close();

            if (debug) {
                Log.d(TAG, "ssc: " + serviceConfigs);
            }
        }

        return serviceConfigs;
    }

    @Nullable
    Pair<String, ServiceConfig> matchConfig(@NonNull String url, String webUrl) {
        List<String> scopes = loadScopes();
        for (int i = scopes.size() - 1; i >= 0; i--) {
            String scope = scopes.get(i);
            if (!webUrl.startsWith(scope)) {
                scopes.remove(i);
            }
        }
        // The first config that matches wins, taken from the most specific remaining scope because
        // of the descending order.
        for (String scope : scopes) {
            for (ServiceConfig serviceConfig : loadConfigs(scope)) {
                if (serviceConfig.match(url)) {
                    return Pair.create(scope, serviceConfig);
                }
            }
        }

        // The global scope is the fallback when no page scope matched; null means no config
        // matches at all.
        for (ServiceConfig sc : loadConfigs(GLOBAL_CONFIG_SCOPE)) {
            if (sc.match(url)) {
                return Pair.create(GLOBAL_CONFIG_SCOPE, sc);
            }
        }

        return null;
    }

    /**
     * The download runs synchronously on the async executor. The listener, if present, receives 0
     * on success, 4 when the response has no body, and -1 with a message when registration fails
     * or an exception is thrown.
     */
    void register(final String scope, final String url, final ServiceWorker.IRegisterListener listener) {
        KNBRuntime.getRuntime().executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Api api = retrofit.create(Api.class);
                    Response<List<ServiceConfig>> response = api.getServiceConfig(url).execute();
                    List<ServiceConfig> configs = response.body();
                    if (configs == null) {
                        if (listener != null) {
                            listener.onRegisterResult(scope, 4, "no config found");
                        }
                    } else if (!registerConfigs(scope, configs)) {
                        if (listener != null) {
                            listener.onRegisterResult(scope, -1, "register failed");
                        }
                    } else {
                        if (listener != null) {
                            listener.onRegisterResult(scope, 0, "succeed");
                        }
                    }
                } catch (Exception e) {
                    if (debug) {
                        Log.e(TAG, "register.run, ", e);
                    }
                    if (listener != null) {
                        listener.onRegisterResult(scope, -1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 保存数据
     * @param cacheInfo  缓存信息
     * @param stream 流
     */
    public boolean storeResource(CacheInfo cacheInfo, InputStream stream) {
        // The offline switch and a non-null cacheInfo are both required; otherwise false is
        // returned.
        if (KNBConfig.getBoolean("switch_using_offline", true) && cacheInfo != null) {
            String scope = cacheInfo.scope;
            String url = cacheInfo.key;

            if (debug) {
                Log.d(TAG, "pc: " + cacheInfo, new Exception());
            }

            if (!TextUtils.isEmpty(scope) && !TextUtils.isEmpty(url) && stream != null) {
                CacheManager cm = CacheManager.getInstance();

                try {
                    // The cache key is used as a path relative to the scope directory. isInsideDir
                    // rejects a key such as "../other/x" that would resolve outside that
                    // directory.
                    File file = new File(FileUtil.getScopeDir(scope), url);
                    File scopeDir = new File(FileUtil.getScopeDir(scope), ".");
                    if (!isInsideDir(scopeDir, file)) {
                        return false;
                    }
                    // Whenever this check does not write, false is returned. The call in the
                    // finally block, with the flags flipped, runs after every exit from this
                    // block, early returns included.
                    if (!ResourceRWGuarder.guardWrite(url, false, true)) {
                        return false;
                    }
                    FileUtil.copyStream(stream, new FileOutputStream(file));
                } catch (Throwable e) {
                    // Debug builds wrap the failure and rethrow it; release builds return false,
                    // which leaves whatever part of the file was already written.
                    if (KNBWebManager.isDebug()) {
                        throw new RuntimeException(e);
                    }

                    return false;
                } finally {
                    ResourceRWGuarder.guardWrite(url, true, false);
                }

                try {
                    //当我们缓存拦截下来，会创建一个cacheinfo 当时间戳是0的时候为这个条目赋值，这个时候仍然视作缓存刚来的
                    if (cacheInfo.stamp == 0) {
                        cacheInfo.stamp = System.currentTimeMillis();
                    }
                    // Cache info is saved only after the file write has succeeded, so a saved
                    // entry always follows a completed copy.
                    cm.saveCacheInfo(cacheInfo);

                    return true;
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        throw e;
                    }

                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Canonical paths resolve "." and ".." before the comparison. Adding the separator stops
     * "/d/scopeA" from matching "/d/scopeAB/f". The scope directory itself, "/d/scopeA", fails the
     * test, because it does not start with "/d/scopeA/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Stores the given list reference, which may be null, and replaces any earlier list for the
     * same scope; an empty scope is ignored.
     */
    public void putScopeResources(String scope,List<String> refreshCodes) {
        if (!TextUtils.isEmpty(scope)) {
            synchronized (scopeResources) {
                scopeResources.put(scope, refreshCodes);
            }
        }
    }

    Context getContext() {
        return context;
    }

    /**
     * The map is copied under its lock, so the async tasks never hold that lock while they run.
     */
    public void refreshScopes() {
        Map<String, List<String>> map;
        synchronized (scopeResources) {
            map = new HashMap<>(scopeResources);
        }
        for (Map.Entry<String,List<String>> entry : map.entrySet()) {
            final String scope = entry.getKey();
            final List<String> resources = entry.getValue();
            KNBRuntime.getRuntime().executeAsync(new Runnable() {
                @Override
                public void run() {
                    OffBundleInfo offBundleInfo = OffResManager.getOffBundleInfo(scope);
                    // A scope is cleared only when the code of its current offline bundle is among
                    // its recorded codes. Entries stay in scopeResources, so every later call
                    // checks them again.
                    if (offBundleInfo != null && resources != null && resources.contains(offBundleInfo.code)) {
                        clearScope(scope);
                    }
                }
            });
        }
    }
}
