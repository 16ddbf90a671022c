/*
 * Keeps a per-scope local cache of offline web resources up to date and under a size limit.
 * requestUpdates accepts at most one batch every 5000 ms. Each accepted batch queues a retry pass
 * for earlier failed writes and an OffBundleUpdateTask. The task sends each scope's known bundle
 * hash to the server, downloads either a diff or a full bundle, and lets OffBundleParser hand
 * every resource to writeResource. Writes go through ResourceRWGuarder, so a key is not replaced
 * while a guarded read of it is open; refused writes are parked in the temp directory and listed
 * in the root info JSON file for RetryUpdateRunnable. cleanCache and clearScopeFiles reclaim disk
 * space through evictScope.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.utils.Constants;
import com.meituan.android.bsdiff.BSPatchUtil;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class OffResManager {
    /**
     * Result codes carried by SWException; this class raises the negative ones to tell failure
     * causes apart, while fetchBundles uses a plain 0.
     */
    public static final int CODE_UNCHANGED = 0;
    public static final int CODE_UPDATED = 1;
    public static final int CODE_FAILED = -1;
    public static final int CODE_PATCH_FAILED = -2;
    public static final int CODE_REGISTER_FAILED = -4;
    public static final int CODE_NOT_HANDLED = -5;
    public static final int CODE_FAILED_STATE = -6;

    /**
     * Used by requestUpdates as the minimum gap, in milliseconds, between two accepted requests.
     */
    public static final long STATUS_SUCCESS = 5000;

    private static final String LOG_TAG = "knb_orm";
    /**
     * Eviction starts when the cache exceeds 100 MiB (104,857,600 bytes) and stops once it falls
     * below 75 MiB (78,643,200 bytes), which leaves about 25 MiB of room after a clean.
     */
    private static final long MAX_CACHE_BYTES = 100L << 20;
    private static final long TARGET_CACHE_BYTES = 75L << 20;

    /**
     * Time in ms of the last accepted request; starting at 0 means the first call is never
     * throttled. Both fields are volatile so a value written by one calling thread is seen by the
     * others.
     */
    private static volatile long lastRequestTime;
    private static volatile long waitTime;

    /**
     * 距离下次可发起离线包更新的剩余等待时间，大于 0 时不会启动离线包更新
     */
    public static long getWaitTime() {
        return waitTime;
    }

    /**
     * Does nothing unless the service worker manager initializes; the work itself is posted to the
     * runtime, and any failure inside it is swallowed and logged only in debug builds.
     */
    public static void cleanCache(Context context) {
        if (!ServiceWorkerManager.ensureInitialized(context)) {
            return;
        }

        KNBRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Plain files directly under the base directory are deleted outright;
                    // subdirectories are kept and measured below.
                    final File root = FileUtil.getBaseDir();
                    File[] scopes = root.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isFile();
                        }
                    });
                    if (scopes != null) {
                        for (File scope : scopes) {
                            //noinspection ResultOfMethodCallIgnored
                            scope.delete();
                        }
                    }

                    // freeBytes starts as the total size on disk and is lowered as space is
                    // reclaimed; temp files are subtracted at once because their deletion is
                    // queued right here. Example: 120 MiB total with 10 MiB of temp leaves 110
                    // MiB, above the 100 MiB limit, so eviction runs.
                    long freeBytes = FileUtil.sizeOf(root);
                    final long tmpFileBytes = FileUtil.sizeOf(FileUtil.getTmpDir());
                    if (tmpFileBytes > 0) {
                        KNBRuntime.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileUtil.deleteRecursively(FileUtil.getTmpDir());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        freeBytes -= tmpFileBytes;
                    }
                    if (freeBytes > MAX_CACHE_BYTES) {
                        final CacheManager manager = CacheManager.getInstance();
                        List<String> scopeList = manager.getScopes();
                        // Scopes are evicted in the order CacheManager returns them: loose files
                        // first, then the bundle directory plus any files skipped the first time,
                        // and the scope is deleted from the manager only if the total is still at
                        // or above 75 MiB. Example: 110 MiB minus 20 MiB of files is 90 MiB, minus
                        // an 18 MiB bundle is 72 MiB, so the loop stops and that scope stays
                        // registered.
                        for (String scope : scopeList) {
                            freeBytes -= evictScope(scope, false);
                            if (freeBytes < TARGET_CACHE_BYTES) {
                                break;
                            }
                            freeBytes -= evictScope(scope, true);
                            if (freeBytes < TARGET_CACHE_BYTES) {
                                break;
                            }
                            manager.deleteScope(scope);
                        }
                    }
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(LOG_TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * Asks for updates of the bundles of every scope that has cached resources.
     */
    static void update(Context context) {
        // Builds one request per cached scope with only the scope set explicitly; fetchBundles
        // turns an empty group into "default".
        final List<OffBundleRequest> requests = new ArrayList<>();
        for (String scope : CacheManager.getInstance().getScopes()) {
            requests.add(new OffBundleRequest.Builder().setScope(scope).build());
        }
        requestUpdates(context, requests);
    }

    /**
     * Evicts all of a scope's files and its bundle directory on the runtime; the scope itself
     * stays registered with CacheManager.
     */
    static void clearScopeFiles(final String scope) {
        KNBRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    evictScope(scope, true);
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(LOG_TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * 针对某个 scope 发起更新请求。
     */
    public static boolean requestUpdate(Context context, OffBundleRequest request) {
        // A null request returns false without touching the throttle.
        return null != request && requestUpdates(context, Collections.singletonList(request));
    }

    /**
     * 请求离线资源更新
     */
    public static boolean requestUpdates(Context context, List<OffBundleRequest> bundleRequests) {
        // waitTime is whatever remains of the 5000 ms window. Example: a call 2000 ms after the
        // last accepted one gets waitTime 3000 and returns false; after 6000 ms waitTime is 0.
        // waitTime is refreshed even when the list is null or empty.
        final long now = System.currentTimeMillis();
        final long delta = now - lastRequestTime;
        waitTime = Math.max(0, STATUS_SUCCESS - delta);
        if (waitTime > 0
                || null == bundleRequests
                || bundleRequests.isEmpty()) {
            // 距离上一次请求时间过短
            return false;
        }

        // These checks come after the throttle and before lastRequestTime is set, so a call
        // refused here does not restart the window.
        if (!ServiceWorkerManager.ensureInitialized(context)) {
            return false;
        }

        if (!KNBConfig.getBoolean("switch_using_offline", true)) {
            return false;
        }

        boolean success = false;
        // The window restarts before submitting, so the next call is throttled even if the runtime
        // does not accept the task.
        lastRequestTime = now;
        KNBRuntime runtime = KNBRuntime.getInstance();
        // A retry pass for leftover temp resources is submitted ahead of the update task on every
        // accepted call.
        runtime.submit(new RetryUpdateRunnable());
        // True means only that the task was accepted; each request's outcome arrives later through
        // its listener.
        if (runtime.submit(new OffBundleUpdateTask(bundleRequests))) {
            lastRequestTime = now;
            success = true;
        }

        return success;
    }

    /**
     * Gives refused writes another try. Each entry of the root info JSON maps a temp file name,
     * which is the resource key, to the serialized OffBundleResInfo that parseAndStore stored for
     * it.
     */
    private static class RetryUpdateRunnable implements Runnable {
        @Override
        public void run() {
            try {
                final File root = FileUtil.getTmpDir();
                // Files whose names start with "off-bundle-" are left out of the retry; if nothing
                // else is there, the whole temp directory is removed.
                File[] files = root.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !filename.startsWith("off-bundle-");
                    }
                });
                if (files == null || files.length < 1) {
                    FileUtil.deleteRecursively(root);
                    return;
                }

                final File rootInfoFile = FileUtil.getRootInfoFile();
                final JSONObject json = new JSONObject(FileUtil.readString(rootInfoFile));
                final JSONObject retryJson = new JSONObject();
                // A file is deleted when its info is missing or unreadable, when it is written
                // successfully, or when the cache already holds the same or a newer stamp; only
                // writes that fail again are kept for the next retry.
                for (File file : files) {
                    boolean delete = false;
                    final String jsonString = json.optString(file.getName());
                    NetResult.OffBundleResInfo resInfo = Util.fromJson(jsonString, NetResult.OffBundleResInfo.class);
                    if (null == resInfo) {
                        delete = true;
                    } else if (needsUpdate(resInfo, resInfo.scope)) {
                        // writeResource closes this stream in every case, so the file can be
                        // deleted right after.
                        final InputStream resStream = new FileInputStream(file);
                        if (writeResource(resStream, resInfo.toCacheInfo())) {
                            delete = true;
                        } else {
                            retryJson.put(file.getName(), resInfo.toString());
                        }
                    } else {
                        // cache 已更新，删除
                        delete = true;
                    }

                    if (delete) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }

                // The root info file is rewritten with only the entries still pending, which drops
                // every entry handled above.
                FileUtil.writeString(FileUtil.getRootInfoFile(), retryJson.toString());
                if (retryJson.length() > 0) {
                    Log.w(LOG_TAG, "retry remain: " + retryJson);
                }
            } catch (Exception e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(LOG_TAG, null, e);
                }
            }
        }
    }

    /**
     * Returns null for an empty scope, for a scope with no stored bundle, or when the stored
     * bundle has no hash.
     */
    public static OffBundleInfo getOffBundleInfo(String scope) {
        OffBundleInfo offBundleInfo = null;

        if (!TextUtils.isEmpty(scope)) {
            final CacheManager manager = CacheManager.getInstance();
            final NetResult.OffBundle remoteOffBundle = manager.loadOffBundle(scope);
            if (null != remoteOffBundle && !TextUtils.isEmpty(remoteOffBundle.hash)) {
                offBundleInfo = new OffBundleInfo(remoteOffBundle.name, remoteOffBundle.group, remoteOffBundle.hash, remoteOffBundle.extra);
            }
        }

        return offBundleInfo;
    }

    /**
     * 按 scope 拉取并更新离线包的任务
     */
    private static class OffBundleUpdateTask implements Runnable {
        /**
         * Requests still waiting for a result, used as a set whose values are always null.
         * finishRequest removes each request it ends, and any request left after run's loop is
         * failed as not handled.
         */
        final HashMap<OffBundleRequest, Object> pending;
        final Api api;

        /**
         * Set at the start of run; finishRequest reports the time elapsed since then.
         */
        long startTime;

        OffBundleUpdateTask(List<OffBundleRequest> requests) {
            final int requestCount = requests.size();
            pending = new HashMap<>();
            for (int i = 0; i < requestCount; i++) {
                pending.put(requests.get(i), null);
            }

            // API proxy built from the manager's Retrofit instance, once per task.
            api = ServiceWorkerManager.getInstance().getRetrofit().create(Api.class);
        }

        /**
         * Matches a server bundle to its request by scope and group. Because fetchBundles
         * normalizes empty groups to "default", those still match. Returns null when nothing
         * matches, which includes requests already finished.
         */
        private OffBundleRequest findRequest(String scope, String group) {
            for (OffBundleRequest request : pending.keySet()) {
                if (request.scope.equals(scope) && request.key.equals(group)) {
                    return request;
                }
            }
            return null;
        }

        /**
         * Returns null on a missing or unsuccessful response or a null body. Otherwise it stores
         * the content length in request.size for the report in finishRequest and returns the
         * body's stream.
         */
        private InputStream downloadStream(String url, OffBundleRequest request) throws IOException {
            final Response<ResponseBody> response = api
                    .load(url)
                    .execute();

            InputStream stream = null;
            if (null != response
                    && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    request.size = body.contentLength();
                    stream = body.source();
                }
            }

            return stream;
        }

        /**
         * Overwrites the scope's bundle file with the full download and then parses it. A download
         * failure or any thrown error ends the request with an error; on success, parseAndStore
         * ends it.
         */
        private void applyFullBundle(NetResult.OffBundle remoteOffBundle, OffBundleRequest request/* request.patch == false */) throws IOException {
            final String url = remoteOffBundle.url;
            final InputStream stream = downloadStream(url, request);
            if (null == stream) {
                finishRequest(request, new SWException(CODE_FAILED, "bundle failed"));
                return;
            }

            try {
                final File bundleFile = FileUtil.getAssetsDir(request.scope);
                FileUtil.copyToFile(bundleFile, stream);
                parseAndStore(remoteOffBundle, request);
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(LOG_TAG, null, e);
                }
                finishRequest(request, e);
            }
        }

        /**
         * Single exit for every request. It clears the scope when a forced update failed and
         * notifies the listener, with e null on success. It reports scope, group, the patch flag,
         * status (1 for error, 0 for success) and size, then removes the request from pending so
         * later failAll calls skip it.
         */
        private void finishRequest(OffBundleRequest request, Throwable e/* error or null */) {
            final OffBundleRequest.IRequestListener listener = request.listener;
            if (KNBWebManager.isDebug() && null != e) {
                Log.e(LOG_TAG, request.scope + "-" + request.key + " update error:" + e.getMessage());
            }
            if (request.force && (null != e)) {
                ServiceWorkerManager.getInstance().clearScope(request.scope);
            }
            if (null != listener) {
                listener.onFailure(request, e);
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("scope", request.scope);
            params.put("group", request.key);
            params.put("patch", request.patch ? 1 : 0);
            params.put("status", null != e ? 1 : 0);
            Reporter.report("titansx-bundle", params, request.size);
            Reporter.reportDuration("Bundle.Update", System.currentTimeMillis() - startTime);

            pending.remove(request);
        }

        /**
         * Downloads the diff, patches the current bundle file into the patched file, then swaps it
         * in by deleting the old file and renaming the new one. If either file step fails, the
         * request ends with CODE_PATCH_FAILED.
         */
        private void applyDiff(
                String diffUrl,
                NetResult.OffBundle remoteOffBundle,
                OffBundleRequest request/* request.patch == true */) throws IOException {
            final InputStream stream = downloadStream(diffUrl, request);
            if (null == stream) {
                finishRequest(request, new SWException(CODE_FAILED, "diff failed"));
                return;
            }

            try {
                final String scope = request.scope;
                final File diffFile = FileUtil.getDiffDir(scope);
                FileUtil.copyToFile(diffFile, stream);

                final File patchedFile = FileUtil.getPatchedAssetsDir(scope);
                final File diffTo = FileUtil.getAssetsDir(scope);
                BSPatchUtil.patch(diffTo, patchedFile, diffFile);

                if (diffTo.delete() && patchedFile.renameTo(diffTo)) {
                    diffFile.delete();
                    parseAndStore(remoteOffBundle, request);
                } else {
                    finishRequest(request, new SWException(CODE_PATCH_FAILED, "patch failed"));
                }
            } catch (Throwable e) {
                // On any error the scope's whole bundle directory is removed, not just the diff; a
                // failure during that cleanup is only logged, so the request is still finished.
                try {
                    FileUtil.deleteRecursively(FileUtil.getOffBundleDir(request.scope));
                } catch (Throwable e2) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(LOG_TAG, null, e2);
                    }
                }
                finishRequest(request, e);
            }
        }

        /**
         * Iterates a copy because finishRequest removes each request from pending.
         */
        private void failAll(Throwable e) {
            if (!pending.isEmpty()) {
                final Set<OffBundleRequest> requests = new HashSet<>(pending.keySet());
                for (OffBundleRequest request : requests) {
                    finishRequest(request, e);
                }
            }
        }

        @SuppressWarnings("SameParameterValue")
        private boolean fetchBundles(List<NetResult.OffBundle> out) throws IOException, JSONException {
            // Asks the server in a single call about every pending request and appends the
            // returned bundles to out. On any failure it fails all pending requests and returns
            // false.
            boolean success = true;
            Throwable error = null;

            final NetResult.OffBundleResult result;
            final CacheManager manager = CacheManager.getInstance();
            final JSONArray jsonArray = new JSONArray();

            // 汇总已有 package 信息
            for (OffBundleRequest request : new HashSet<>(pending.keySet())) {
                // Looping over a copy lets a request with an empty scope be finished, and so
                // removed from pending, inside the loop; such requests are not sent.
                String scope = request.scope;
                if (TextUtils.isEmpty(scope)) {
                    finishRequest(request, new RuntimeException("empty scope"));
                    continue;
                }

                String group = request.key;
                // An empty group becomes "default" and is written back to the request so
                // findRequest can match the server's answer.
                if (TextUtils.isEmpty(group)) {
                    group = "default";
                    request.key = group;
                }

                final NetResult.OffBundle localOffBundle = manager.loadOffBundle(scope);
                final String hash = null == localOffBundle ? null : localOffBundle.hash;
                // A known local hash marks the request for a diff. With no hash, putting a null
                // value leaves the "hash" key out of that entry, and a full bundle is downloaded.
                request.patch = !TextUtils.isEmpty(hash);

                final JSONObject json = new JSONObject();
                json.put("scope", scope);
                json.put("group", group);
                json.put("hash", hash);
                jsonArray.put(json);
            }

            final JSONObject root = new JSONObject();
            root.put("data", jsonArray);

            // Debug builds query a separate endpoint instead of the configured one.
            final String bundleApi = KNBWebManager.isDebug()
                    ? "http://bundle-server.example/bundles"
                    : Constants.OFF_BUNDLE_URL;
            final Response<NetResult.OffBundleResult> response = api
                    .getOffBundles(bundleApi, root)
                    .execute();
            // Each failure path below records an SWException with code 0: no response, a
            // non-success HTTP status, a null body, a result code other than 1, or a missing
            // bundle list.
            if (null == response) {
                error = new SWException(0, "no response");
                success = false;
                result = null;
            } else if (!response.isSuccessful()) {
                error = new SWException(0, "server failed: " + response.code());
                success = false;
                result = null;
            } else {
                result = response.body();
                if (null == result) {
                    // 请求成功但没有 body
                    error = new SWException(0, "no bundle");
                    success = false;
                } else if (result.code != 1) {
                    error = new SWException(0, "status error: " + result.code);
                    success = false;
                } else if (null == result.bundles) {
                    error = new SWException(0, "no result");
                    success = false;
                }
            }

            if (!success) {
                failAll(error);
            } else {
                out.addAll(result.bundles);
            }

            return success;
        }

        /**
         * Parses the scope's bundle file and lets the callback filter and write each resource. The
         * bundle record is saved, and the request finished as a success, only if nothing ended the
         * request during parsing.
         */
        private void parseAndStore(final NetResult.OffBundle remoteOffBundle, final OffBundleRequest request) {
            try {
                final String scope = request.scope;
                final File baseDir = FileUtil.getAssetsDir(scope);
                OffBundleParser.parseBundle(scope, request.key, baseDir, new OffBundleParser.ICallback() {
                    // Root info JSON, loaded lazily and only once a write fails; it stays null
                    // when every write succeeds.
                    JSONObject json;

                    private void loadJson() {
                        if (null != json) {
                            return;
                        }
                        try {
                            final File rootInfoFile = FileUtil.getRootInfoFile();
                            json = new JSONObject(FileUtil.readString(rootInfoFile));
                        } catch (Exception e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(LOG_TAG, null, e);
                            }
                            json = new JSONObject();
                        }
                    }

                    @Override
                    public void onResource(NetResult.OffBundleResInfo res, InputStream input) {
                        if (null == res || null == input) {
                            return;
                        }

                        final CacheInfo resInfo = res.toCacheInfo();
                        try {
                            // The resource is first copied to a temp file named by its key, so a
                            // refused cache write leaves the bytes where RetryUpdateRunnable looks
                            // for them, under the same key it finds in the JSON.
                            final File tmpFile = new File(FileUtil.getTmpDir(), resInfo.key);
                            FileUtil.copyToFile(tmpFile, input);
                            if (writeResource(new FileInputStream(tmpFile), resInfo)) {
                                //noinspection ResultOfMethodCallIgnored
                                tmpFile.delete();
                            } else {
                                // 写入失败时暂存到临时目录，待重试
                                res.scope = resInfo.scope;
                                // With the scope copied onto res, the serialized entry lets the
                                // retry pass check the right cache entry later.
                                loadJson();
                                json.put(resInfo.key, res.toString());
                            }
                        } catch (Throwable e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(LOG_TAG, null, e);
                            }
                        }
                    }

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onComplete(List<ServiceConfig> configs) {
                        // Refused writes are saved to the root info file, and a retry pass is
                        // scheduled 5000 ms later. When no write failed, json is still null and
                        // nothing is written.
                        if (null != json && json.length() > 0) {
                            try {
                                FileUtil.writeString(FileUtil.getRootInfoFile(), json.toString());
                            } catch (Throwable e) {
                                if (KNBWebManager.isDebug()) {
                                    Log.e(LOG_TAG, null, e);
                                }
                            }

                            // 写入失败的资源稍后重试
                            KNBRuntime.getInstance().postDelayed(new RetryUpdateRunnable(), 5000);
                        }

                        // Configs are registered only for forced requests. A failed registration
                        // ends the request here, which makes the containsKey check after parsing
                        // skip saving the bundle.
                        if (!request.force) {
                            return;
                        }

                        if (!ServiceWorkerManager.getInstance().registerConfigs(request.scope, configs)) {
                            finishRequest(request, new SWException(CODE_REGISTER_FAILED, "register failed"));
                        }
                    }

                    @Override
                    public boolean shouldAccept(NetResult.OffBundleResInfo info) {
                        // Only resources the cache lacks, or holds with an older stamp, are
                        // accepted for writing.
                        boolean needWrite = needsUpdate(info, request.scope);
                        if (KNBWebManager.isDebug()) {
                            Log.d(LOG_TAG, "is res need: " + info.url + " - " + needWrite);
                        }
                        return needWrite;
                    }
                });
                // A request already finished during parsing, for example by a failed registration,
                // must not have its bundle saved or be finished a second time.
                if (!pending.containsKey(request)) {
                    return;
                }
                // The saved record keeps the bundle's hash; the next fetchBundles sends that hash
                // to ask for a diff.
                CacheManager.getInstance().saveOffBundle(scope, remoteOffBundle);
                finishRequest(request, null);
            } catch (Exception e) {
                // Any exception from parsing or saving ends the request with CODE_PATCH_FAILED,
                // wrapping the cause.
                finishRequest(request, new SWException(CODE_PATCH_FAILED, e));
            }
        }

        @Override
        public void run() {
            try {
                startTime = System.currentTimeMillis();
                List<NetResult.OffBundle> remoteBundles = new ArrayList<>(pending.size());
                if (!fetchBundles(remoteBundles)) {
                    return;
                }
                final int totalCount = remoteBundles.size();
                for (int i = 0; i < totalCount; i++) {
                    final NetResult.OffBundle remoteOffBundle = remoteBundles.get(i);
                    // Bundles the server returns without a matching pending request are skipped.
                    final OffBundleRequest request = findRequest(remoteOffBundle.name, remoteOffBundle.group);
                    if (null == request) {
                        continue;
                    }
                    final int type = remoteOffBundle.type;
                    // Type 0 finishes the request as unchanged. Type -1 clears the scope and
                    // reports CODE_FAILED_STATE with whether clearing succeeded. Any other type
                    // downloads content.
                    if (type == 0) {
                        // 与离线包内容一致，不需更新
                        finishRequest(request, null);
                        continue;
                    }
                    if (type == -1) {
                        boolean stop = ServiceWorkerManager.getInstance().clearScope(remoteOffBundle.name);
                        String status = stop ? "succeed" : "failed";
                        finishRequest(request, new SWException(CODE_FAILED_STATE, status));
                        continue;
                    }
                    // 下载xx.diff做patch
                    final NetResult.OffBundleDiff diffInfo = remoteOffBundle.diff;
                    // A diff is used only when the request has a local hash and the server
                    // supplies a diff URL; otherwise the full bundle is downloaded.
                    if (request.patch && (diffInfo == null || TextUtils.isEmpty(diffInfo.url))) {
                        // diff为空或没有url
                        request.patch = false;
                    }
                    if (request.patch) {
                        applyDiff(diffInfo.url, remoteOffBundle, request);
                    } else { // 否则下载远端返回的url
                        applyFullBundle(remoteOffBundle, request);
                    }
                }

                // Requests that no path above finished, such as those the server did not mention,
                // fail with CODE_NOT_HANDLED; requests already finished are no longer in pending.
                failAll(new SWException(CODE_NOT_HANDLED, "not handled"));
            } catch (Throwable e) {
                // Any exception, including network errors from fetchBundles, fails every request
                // still pending.
                failAll(e);
            }
        }
    }

    /**
     * Writes one resource into its scope directory under the key as file name and records its
     * cache info. Returns false without writing when the write guard is refused, meaning the key
     * is being read or written. The guard is released only once taken, and the stream is closed in
     * every case.
     */
    static boolean writeResource(InputStream stream, CacheInfo resInfo) {
        try {
            final String scope = resInfo.scope;
            final String key = resInfo.key;
            if (!ResourceRWGuarder.guardWrite(key, false, true)) {
                return false;
            }

            try {
                FileUtil.copyToFile(new File(FileUtil.getScopeDir(scope), key), stream);
                CacheManager.getInstance().saveCacheInfo(resInfo);
                return true;
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(LOG_TAG, null, e);
                }
            } finally {
                ResourceRWGuarder.guardWrite(key, true, false);
            }
        } finally {
            Util.closeQuietly(stream);
        }

        return false;
    }

    /**
     * Deletes a scope's regular files, removes their cache entries and returns the bytes
     * reclaimed; returns 0 when the scope directory does not exist. With fromClean it also counts
     * the bundle directory and queues its deletion, so those bytes are counted before they are
     * actually freed.
     */
    private static long evictScope(String scope, boolean fromClean) throws IOException {
        long evictBytes = 0;

        final File scopeDir = FileUtil.getScopeDir(scope);
        if (!scopeDir.exists()) {
            return evictBytes;
        }

        if (fromClean) {
            final File bundleDir = FileUtil.getOffBundleDir(scope);
            evictBytes += FileUtil.sizeOf(bundleDir);
            KNBRuntime.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteRecursively(bundleDir);
                }
            });
        }

        File[] files = scopeDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            String key = file.getName();
            long length = file.length();
            // Files whose key is being read or written are skipped and are not counted as
            // reclaimed.
            if (!ResourceRWGuarder.guardWrite(key, false, true)) {
                continue;
            }
            try {
                // The guard stays held across the delete and the entry removal, so no guarded read
                // of the key can start between the two.
                if (file.delete()) {
                    evictBytes += length;
                    CacheManager.getInstance().deleteEntry(scope, key);
                }
            } finally {
                ResourceRWGuarder.guardWrite(key, true, false);
            }
        }
        return evictBytes;
    }

    /**
     * True when the cache has no entry for the resource's URL key in this scope, or when the
     * remote stamp is newer. Example: remote 12 over cached 10 gives true, equal stamps give
     * false, and a null info gives false.
     */
    private static boolean needsUpdate(NetResult.OffBundleResInfo remoteResInfo, String scope) {
        boolean needUpdate = false;
        if (null != remoteResInfo) {
            final String key = FileUtil.scopeKey(remoteResInfo.url, false);
            final CacheManager manager = CacheManager.getInstance();
            CacheInfo cacheInfo = manager.findCacheInfo(scope, key);
            needUpdate = null == cacheInfo
                    || (remoteResInfo.stamp > cacheInfo.stamp);
        }
        return needUpdate;
    }
}
