/*
 * Handles web resource requests for one page whose main document must be set first. register() and
 * handleRequest() do nothing useful until then. handleRequest() looks up the matching rule through
 * the singleton manager and tries a valid cached file first. Otherwise it fetches over the
 * network, and for 2xx responses it wraps the body so the bytes are written to the offline cache
 * when the stream is closed. Cached reads hold a ResourceRWGuarder read guard, which
 * LocalOffStream releases on close. register() checks the scope against the main document before
 * handing off to the manager.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ServiceWorker {
    /**
     * Each failure path in register() reports exactly one of these codes, chosen by which check
     * fails first.
     */
    public interface IRegisterListener {
        int CODE_SUCCESS = 0;
        int CODE_ERROR = -1;
        int CODE_SCOPE_ILLEGAL = 1;
        int CODE_EMPTY_CONFIG_URL = 2;
        int CODE_SCHEME_FORBIDDEN = 3;
        int CODE_OTHER = 4;

        void onRegisterResult(String scope, int code, String message);
    }

    /**
     * Only https scopes may register, because the scheme is compared with exact equality against
     * this list.
     */
    private static final String[] allowedSchemes = new String[]{"https"};

    private volatile String mainDocument;
    /**
     * Starts as true and is recomputed on every setMainDocument() call. It is volatile because the
     * request-handling path reads it.
     */
    private volatile boolean offlineEnabled = true;

    // Debug builds only: report whether a request was served from the offline cache
    private void reportOffline(final String url, final long now,
                               boolean fromOff, OffResponse response) {
        if (ServiceWorkerManager.debug) {
            try {
                final ServiceWorkerManager mgr = ServiceWorkerManager.getInstance();
                final Retrofit rf = mgr.getRetrofit();
                JSONObject info = new JSONObject();
                info.put("url", url);
                info.put("ts", now);
                info.put("type", response.mimeType);
                info.put("scope", response.scope);
                String group = response.group;
                // A missing or empty group is reported as "default".
                info.put("group", TextUtils.isEmpty(group) ? "default" : group);
                info.put("offline", fromOff);
                Context context = mgr.getContext();
                String packageName = context.getPackageName();
                info.put("appVersion",
                        context.getPackageManager().getPackageInfo(packageName, 0).versionName);
                info.put("app", packageName);
                info.put("os", "Android");
                info.put("osVersion", Build.VERSION.RELEASE);
                info.put("titansxVersion", "11.14.12");
                KNBWebManager.IEnvironment env = KNBWebManager.getEnvironment();
                if (env == null) {
                    Log.e("knb_sw", "no environment to debug");
                } else {
                    String uuid = env.getUuid();
                    // When the uuid is empty, the device id is sent instead.
                    info.put("uuid", TextUtils.isEmpty(uuid) ? env.getDeviceId() : uuid);
                    int code = rf.create(Api.class)
                            .postJSON("http://debug-report.example/api/admin/debug", info)
                            .execute().code();
                    Log.d("knb_sw", "off info report code: " + code);
                }
            } catch (Throwable t) {
                // Every failure, including JSON, package lookup or network errors, is only logged
                // and never reaches the request path.
                Log.e("knb_sw", null, t);
            }
        }
    }

    /**
     * Keys are lowercased, so a later copy replaces an earlier one whatever its case. For example,
     * cached "Content-Type: text/html" followed by rule "content-type: text/css" leaves
     * content-type set to text/css.
     */
    private void copyHeaders(Map<String, String> src, Map<String, String> dest) {
        if (src == null || src.isEmpty() || dest == null) {
            return;
        }
        for (Map.Entry<String, String> entry : src.entrySet()) {
            dest.put(entry.getKey().toLowerCase(), entry.getValue());
        }
    }

    /**
     * Fills response from the cache file and returns true. Returns false when the index has no
     * entry, the entry is stale, the file is gone, the read guard is refused, or an error occurs.
     */
    private boolean loadFromOffline(String url, final ServiceConfig config,
                                    OffResponse response) {
        final String cacheKey = FileUtil.scopeKey(url, config.isNoQuery());
        final String scope = config.scope;
        final CacheManager cm = CacheManager.getInstance();
        CacheInfo info = cm.findCacheInfo(scope, cacheKey);
        // A stale entry is left in the index here. Only a missing file or a refused guard deletes
        // it below.
        if (info == null || !config.isValid(info)) {
            return false;
        }
        boolean guard = false;
        try {
            File resourceFile = new File(FileUtil.getScopeDir(scope), cacheKey);
            // guardRead(key, true) takes a read guard. From here on the guard is owned by the
            // returned LocalOffStream, or released in the catch block if filling the response
            // fails.
            if (resourceFile.exists() && ResourceRWGuarder.guardRead(cacheKey, true)) {
                guard = true;
                // The hit is counted and saved before the stream is read, so a read that later
                // fails still counts.
                info.hitCount++;
                cm.saveCacheInfo(info);
                Map<String, String> headers = new HashMap<>();
                // Rule headers are copied after cached ones so the rule wins. Defaults guessed
                // from the URL are used only when neither source supplied any header.
                copyHeaders(info.headers, headers);
                copyHeaders(config.getHeaders(), headers);
                if (headers.isEmpty()) {
                    copyHeaders(Util.getDefaultHeaders(url), headers);
                }
                // Tags the response as served from the offline cache.
                headers.put("x-titansx-link", "offline");
                response.headers = headers;
                response.stream = new LocalOffStream(resourceFile);
                response.statusCode = 200;
                response.length = resourceFile.length();
                response.group = info.group;
            } else {
                // The index entry no longer matches a readable file, so it is removed and the
                // caller falls back to the network.
                cm.deleteEntry(scope, cacheKey);
                return false;
            }

            return true;

        } catch (Throwable t) {
            if (ServiceWorkerManager.debug) {
                Log.e("knb_sw", null, t);
            }
            response.stream = null;
            // The guard is released only if this call took it, so a failure before guardRead does
            // not release someone else's guard.
            if (guard) {
                ResourceRWGuarder.guardRead(cacheKey, false);
            }
        }
        return false;
    }

    /**
     * Status code and message are set even when there is no body. Headers, length and stream are
     * set only when a body exists.
     */
    private void fetchFromNetwork(String url, ServiceConfig config,
                                  OffResponse response) {
        final Map<String, String> headers = new HashMap<>();
        InputStream is = null;
        long now = -1;
        final ServiceWorkerManager mgr = ServiceWorkerManager.getInstance();

        try {
            Retrofit rf = mgr.getRetrofit();
            Response<ResponseBody> resp = rf.create(Api.class).load(url).execute();
            // When the request throws, the status code already written stays on the response, but
            // no stream is attached.
            response.statusCode = resp.code();
            String message = resp.message();
            response.message = message != null ? message : "unknown";
            ResponseBody body = resp.body();
            if (body != null) {
                now = System.currentTimeMillis();
                List<Header> rhs = resp.headers();
                if (rhs != null) {
                    for (Header h : rhs) {
                        // Header names are stored as the server sent them, not lowercased.
                        // Repeated names keep the last value.
                        headers.put(h.getName(), h.getValue());
                    }
                }
                response.headers = headers;
                is = body.source();
                response.length = body.contentLength();
            }

        } catch (Throwable t) {
            if (ServiceWorkerManager.debug) {
                Log.e("knb_sw", "retrofitDownload", t);
            }
            is = null;
        }

        if (is != null) {
            // Only 2xx bodies are cached. Other statuses pass the raw stream through unchanged.
            if (response.statusCode >= 200 && response.statusCode < 300) {
                final String scope = config.scope;
                final boolean noQuery = config.noQuery;
                final long stamp = now;

                // The CacheInfo is built when the listener is created, stamped with the time the
                // response arrived rather than the close time. The key comes from the URL and the
                // rule's noQuery setting.
                response.stream = new SWInputStream(is, null, new SWInputStream.OnCloseListener() {
                    CacheInfo info = new CacheInfo.Builder()
                            .setScope(scope)
                            .setKeyFromUrl(url, noQuery)
                            .setHeaders(headers)
                            .setStamp(stamp)
                            .build();

                    @Override
                    public void onClose(boolean close, ByteArrayOutputStream bos) {
                        // The bytes are written, and the hit counted, only when the callback's
                        // close flag is true. The buffered body becomes the cached file.
                        if (close) {
                            info.hitCount++;
                            OffResManager.writeResource(new ByteArrayInputStream(bos.toByteArray()), info);
                        }
                    }
                });
            } else {
                response.stream = is;
            }
        }
    }

    public String getMainDocument() {
        return this.mainDocument;
    }

    public void setMainDocument(String mainDocument) {
        this.mainDocument = mainDocument;

        Uri uri = Uri.parse(mainDocument);
        offlineEnabled = uri != null && uri.isHierarchical() &&
                !"0".equals(uri.getQueryParameter("offline"));
    }

    private static boolean sameOrigin(String a, String b) {
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        String host = ua.getHost();
        return TextUtils.equals(ua.getScheme(), ub.getScheme())
                && host != null && host.equalsIgnoreCase(ub.getHost())
                && ua.getPort() == ub.getPort();
    }

    /**
     * Checks run in a fixed order: main document set, scope valid, config URL non-empty, scheme
     * allowed. Each failure reports its own code and returns. Success is reported by the manager,
     * not here.
     */
    public void register(final String scope, final String configUrl,
                         final IRegisterListener listener) {
        if (TextUtils.isEmpty(mainDocument)) {
            if (listener != null) {
                listener.onRegisterResult(scope, IRegisterListener.CODE_ERROR,
                        "main doc null");
            }
            return;
        }

        if (TextUtils.isEmpty(scope) || !mainDocument.startsWith(scope)
                || !sameOrigin(scope, mainDocument)) {
            if (listener != null) {
                listener.onRegisterResult(scope,
                        IRegisterListener.CODE_SCOPE_ILLEGAL, "scope illegal");
            }
            return;
        }

        if (TextUtils.isEmpty(configUrl)) {
            if (listener != null) {
                listener.onRegisterResult(scope,
                        IRegisterListener.CODE_EMPTY_CONFIG_URL, "configure url empty");
            }
            return;
        }

        try {
            // The scheme is taken from the scope, which at this point shares its origin with the
            // main document.
            boolean forbidden = true;
            String scheme = Uri.parse(scope).getScheme();
            for (String s : allowedSchemes) {
                if (s.equals(scheme)) {
                    forbidden = false;
                    break;
                }
            }
            if (forbidden) {
                if (listener != null) {
                    listener.onRegisterResult(scope,
                            IRegisterListener.CODE_SCHEME_FORBIDDEN, "scheme forbidden");
                }
                return;
            }
            ServiceWorkerManager.getInstance().register(scope, configUrl, listener);

        } catch (Exception e) {
            // Any exception, including one thrown by the manager's register, reaches the listener
            // as CODE_ERROR carrying the exception message.
            if (ServiceWorkerManager.debug) {
                Log.e("knb_sw", "register, err", e);
            }
            if (listener != null) {
                listener.onRegisterResult(scope,
                        IRegisterListener.CODE_ERROR, e.getMessage());
            }
        }
    }

    /**
     * Returns null when interception does not apply: pre-Lollipop devices, an empty URL or main
     * document, offline serving switched off, no matching rule, or an excluded rule. Errors also
     * return null, except in KNB debug mode, where they are rethrown unchecked.
     */
    public OffResponse handleRequest(final String url) {
        try {
            long now = System.currentTimeMillis();
            OffResponse response = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    !TextUtils.isEmpty(url) && !TextUtils.isEmpty(mainDocument)) {
                // Offline serving needs both the page-level flag and the remote switch, which
                // defaults to on.
                boolean enabled = offlineEnabled &&
                        KNBConfig.getBoolean("switch_using_offline", true);
                if (!enabled) {
                    return null;
                }
                // The pair holds the matched scope as first and its rule as second.
                Pair<String, ServiceConfig> cp =
                        ServiceWorkerManager.getInstance().matchConfig(url, mainDocument);
                if (cp == null) {
                    if (ServiceWorkerManager.debug) {
                        Log.d("knb_sw", "gor url: " + url + " no matched config");
                    }
                } else {
                    if (ServiceWorkerManager.debug) {
                        Log.d("knb_sw", "gor url: " + url + " scope: " + cp.first +
                                " config: " + cp.second);
                    }
                    final ServiceConfig config = cp.second;
                    if (config.isExclude()) {
                        return null;
                    }
                    final String scope = cp.first;
                    // Touches the scope before serving, which happens even if the load then fails.
                    CacheManager.getInstance().touchKey(scope);
                    response = new OffResponse();
                    response.encoding = "UTF-8";
                    response.message = "Cache OK";
                    String mime = config.getMime();
                    // The rule's mime type wins. Otherwise it is guessed from the URL.
                    response.mimeType = TextUtils.isEmpty(mime) ?
                            Util.guessMimeType(url) : mime;
                    response.scope = scope;
                    // The network fetch runs only on a cache miss, and it overwrites the default
                    // "Cache OK" message with the server's message.
                    boolean fromOff = loadFromOffline(url, config, response);
                    if (!fromOff) {
                        fetchFromNetwork(url, config, response);
                    }
                    // Runs for both cache hits and network fetches, and only sends anything in
                    // debug builds.
                    reportOffline(url, now, fromOff, response);
                }
            }
            return response;

        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(t);
            }
        }
        return null;
    }

    /**
     * Hands the URL to the manager to clear the scope it maps to. An empty URL does nothing.
     */
    public void notifyPageLoad(final String urlToScope) {
        if (!TextUtils.isEmpty(urlToScope)) {
            ServiceWorkerManager.getInstance().clearScope(urlToScope);
        }
    }

    /**
     * Owns the read guard taken in loadFromOffline and releases it when closed. It uses the file
     * name as the key.
     */
    private static class LocalOffStream extends FileInputStream {
        File file;
        AtomicBoolean closed = new AtomicBoolean(false);

        LocalOffStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The compare-and-set releases the guard once, even if close() is called again or from
            // several threads.
            if (closed.compareAndSet(false, true)) {
                ResourceRWGuarder.guardRead(file.getName(), false);
            }
        }
    }
}
