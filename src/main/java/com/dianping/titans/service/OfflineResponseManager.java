/*
 * Checks, downloads and installs offline web bundles, and trims the disk cache they fill.
 * updateBundles submits two jobs to KNBRuntime: a RetryUpdateRunnable that re-applies resource
 * files left in the temp directory, then an OfflineBundleUpdateTask. That task sends the local
 * hash of every requested bundle to the server in one blocking call. For each bundle the server
 * returns, it either finishes the request, clears the scope, or installs a patch or a full package
 * through BundleServiceManager. Installed packages are parsed into per-resource CacheInfo entries
 * and saved in CacheManager, and every request ends in onRequestFinished, which reports the
 * outcome and drops the request from the task's pending map.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.offline.utils.OfflineReporter;
import com.dianping.titans.utils.Constants;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.bundle.service.BundleInfo;
import com.sankuai.meituan.bundle.service.BundleServiceManager;
import com.sankuai.meituan.bundle.service.InstallOptions;
import com.sankuai.meituan.retrofit2.Response;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineResponseManager {

    private static final String TAG = "knb_orm";

    /**
     * Both limits are in bytes: trimCache does nothing while the measured cache is at most 100
     * MiB; past that it frees scopes until the estimate drops below 75 MiB.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
    private static final long TRIM_TARGET_SIZE = 75 * 1024 * 1024;

    /**
     * RESULT_SUCCESS and RESULT_FAILED are also matched against the bundle type in
     * OfflineBundleUpdateTask.run. RESULT_ONE is the status code the server must return for its
     * answer to be used. The other negative codes travel inside SWException to request listeners.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_PATCH_FAILED = -2;
    public static final int RESULT_REGISTER_FAILED = -4;
    public static final int RESULT_CODE_FIVE = -5;
    public static final int RESULT_SCRIPT_FAILED = -6;

    /**
     * A null request returns false without touching the runtime; otherwise it is the one-element
     * case of updateBundles.
     */
    public static boolean updateBundle(Context context, OfflineBundleRequest request) {
        return request != null && updateBundles(context, Collections.singletonList(request));
    }

    /**
     * Returns false without scheduling anything when the list is empty, initialisation fails or
     * the switch_using_offline flag is off. The flag defaults to on when unset.
     */
    public static boolean updateBundles(Context context, List<OfflineBundleRequest> requests) {
        if (requests == null || requests.isEmpty()) {
            return false;
        }

        if (!ServiceWorkerManager.ensureInitialized(context)) {
            return false;
        }

        // KNBConfig must be initialised before it is read below.
        KNBConfig.init(context);
        if (!KNBConfig.getBoolean("switch_using_offline", true)) {
            return false;
        }

        // The retry job is submitted before the update task. Its boolean result is ignored, so
        // only the update task's submission decides the return value.
        KNBRuntime runtime = KNBRuntime.getInstance();
        runtime.submit(new RetryUpdateRunnable());

        // True only means the task was accepted by the runtime. Download and install outcomes
        // reach callers later through each request's listener.
        return runtime.submit(new OfflineBundleUpdateTask(requests));
    }

    /**
     * Runs in the background and swallows every Throwable, logging it only in debug builds, so
     * callers learn nothing about the result.
     */
    public static void trimCache(Context context) {
        if (!ServiceWorkerManager.ensureInitialized(context)) {
            return;
        }

        KNBRuntime.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheDir = FileUtil.getBaseDir();

                    // Loose files directly under the base directory are deleted first.
                    // Subdirectories are kept, and their size is what the measurement below
                    // counts.
                    File[] files = cacheDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile();
                        }
                    });
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }

                    long cacheSize = FileUtil.sizeOf(cacheDir);

                    // The temp directory's size is subtracted before its asynchronous deletion
                    // actually runs, so the estimate assumes that deletion will succeed.
                    long tempSize = FileUtil.sizeOf(FileUtil.getTmpDir());
                    if (tempSize > 0) {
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
                        cacheSize -= tempSize;
                    }
                    // Worked example: a 130 MiB base directory with 10 MiB of temp files gives 120
                    // MiB. That is above 100 MiB, so scopes are freed until the running total
                    // falls under 75 MiB.
                    if (cacheSize <= MAX_CACHE_SIZE) {
                        return;
                    }

                    CacheManager cacheManager = CacheManager.getInstance();
                    // Each scope is freed in up to three steps, checking the target after each:
                    // first its loose resource files, then its unpacked bundle directory, then the
                    // CacheManager scope record itself.
                    for (String cache : cacheManager.getScopes()) {
                        cacheSize -= freeBundleSpace(cache, false);
                        if (cacheSize < TRIM_TARGET_SIZE) {
                            break;
                        }
                        cacheSize -= freeBundleSpace(cache, true);
                        if (cacheSize < TRIM_TARGET_SIZE) {
                            break;
                        }
                        cacheManager.deleteScope(cache);
                    }

                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * Returns the bytes counted as freed for one scope. Loose files are deleted synchronously and
     * their cache entries are removed. With deleteDir set, the off-bundle directory's size is
     * counted up front even though its deletion is only submitted to the runtime.
     */
    private static long freeBundleSpace(String bundle, boolean deleteDir) throws IOException {
        File dir = FileUtil.getScopeDir(bundle);
        if (!dir.exists()) {
            return 0;
        }

        long result = 0;
        if (deleteDir) {
            final File cacheDir = FileUtil.getOffBundleDir(bundle);
            result = FileUtil.sizeOf(cacheDir);
            KNBRuntime.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteRecursively(cacheDir);
                }
            });
        }

        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }

            String path = file.getName();

            long size = file.length();
            // A file is deleted only when guardWrite(path, false, true) returns true. Otherwise it
            // is skipped and its size is not counted.
            if (!ResourceRWGuarder.guardWrite(path, false, true)) {
                continue;
            }

            try {
                if (file.delete()) {
                    result += size;
                    CacheManager.getInstance().deleteEntry(bundle, path);
                }
            } finally {
                // The paired guardWrite call runs in finally, so it happens whether the delete
                // succeeded, failed or threw.
                ResourceRWGuarder.guardWrite(path, true, false);
            }
        }

        return result;
    }

    static void clearBundleAsync(final String bundle) {
        KNBRuntime.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    freeBundleSpace(bundle, true);
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * An update is needed when no cache entry exists for the resource's scope key, or when the
     * server stamp is strictly newer. For example, stamp 5 against a cached 5 means no update.
     */
    private static boolean needsUpdate(NetResult.OffBundleResInfo responseInfo, String bundle) {
        if (responseInfo == null) {
            return false;
        }

        CacheInfo cInfo = CacheManager.getInstance().findCacheInfo(bundle, FileUtil.scopeKey(responseInfo.url, false));
        return cInfo == null || responseInfo.stamp > cInfo.stamp;
    }

    /**
     * Returns true only if both the copy into the scope directory and the CacheInfo save complete.
     * The write guard is taken on the resource key and released in the inner finally.
     */
    static boolean writeBundleFile(InputStream is, CacheInfo itemInfo) {
        try {
            String bundle = itemInfo.scope;
            String path = itemInfo.key;
            if (!ResourceRWGuarder.guardWrite(path, false, true)) {
                return false;
            }
            try {
                FileUtil.copyToFile(new File(FileUtil.getScopeDir(bundle), path), is);
                CacheManager.getInstance().saveCacheInfo(itemInfo);
                return true;
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            } finally {
                ResourceRWGuarder.guardWrite(path, true, false);
            }
            return false;
        } finally {
            // The outer finally closes the stream on every path, including when the guard is
            // refused. Callers must not reuse it.
            Util.closeQuietly(is);
        }
    }

    /**
     * Re-applies resource files left in the temp directory, using the root info file as a
     * name-to-OffBundleResInfo JSON record. Files whose resource is now stale or successfully
     * written are deleted; the rest are kept and recorded again.
     */
    private static class RetryUpdateRunnable implements Runnable {

        @Override
        public void run() {
            try {
                File cacheDir = FileUtil.getTmpDir();
                File[] files = cacheDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !filename.startsWith("off-bundle-");
                    }
                });
                // With nothing to retry other than off-bundle- entries, the whole temp directory
                // is deleted, those entries included.
                if (files == null || files.length < 1) {
                    FileUtil.deleteRecursively(cacheDir);
                    return;
                }

                File recordFile = FileUtil.getRootInfoFile();
                String content = FileUtil.readString(recordFile);
                // If the record file's contents are not valid JSON, the constructor throws. The
                // catch below then ends the retry without deleting anything.
                JSONObject jsonObject = new JSONObject(content);

                JSONObject failed = new JSONObject();
                // A file with no record, or whose cached copy is already as new, is simply
                // discarded. Only a file that still needs updating and fails to write keeps its
                // place.
                for (File file : files) {
                    NetResult.OffBundleResInfo responseInfo = Util.fromJson(jsonObject.optString(file.getName()), NetResult.OffBundleResInfo.class);
                    boolean deleteFile = responseInfo == null;
                    if (!deleteFile) {
                        boolean needUpdate = needsUpdate(responseInfo, responseInfo.scope);
                        if (!needUpdate) {
                            deleteFile = true;
                        } else if (writeBundleFile(new FileInputStream(file), responseInfo.toCacheInfo())) {
                            deleteFile = true;
                        }
                    }

                    if (deleteFile) {
                        file.delete();
                    } else {
                        failed.put(file.getName(), responseInfo.toString());
                    }
                }

                // The record file is overwritten with just the failures, so resources written on
                // this pass are not retried next time.
                FileUtil.writeString(FileUtil.getRootInfoFile(), failed.toString());

                if (failed.length() > 0) {
                    Log.w(TAG, "retry remain: " + failed);
                }

            } catch (Exception e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, or when no bundle with a non-empty hash is stored for it.
     */
    public static OffBundleInfo getBundleInfo(String bundle) {
        if (TextUtils.isEmpty(bundle)) {
            return null;
        }
        NetResult.OffBundle offlineBundle = CacheManager.getInstance().loadOffBundle(bundle);
        if (offlineBundle == null || TextUtils.isEmpty(offlineBundle.hash)) {
            return null;
        }
        return new OffBundleInfo(offlineBundle.name, offlineBundle.group, offlineBundle.hash, offlineBundle.extra);
    }

    /**
     * Handles one batch of requests. All server work happens in run, but install callbacks may
     * finish requests later. Requests leave pendingRequests only through onRequestFinished.
     */
    private static class OfflineBundleUpdateTask implements Runnable {

        /**
         * Only the keys are used, so the map acts as a set: requests that are equal to each other
         * collapse into one entry.
         */
        final HashMap<OfflineBundleRequest, Object> pendingRequests = new HashMap<OfflineBundleRequest, Object>();
        final Api api;

        long startTime;

        OfflineBundleUpdateTask(List<OfflineBundleRequest> requests) {
            int size = requests.size();
            for (int i = 0; i < size; ++i) {
                pendingRequests.put(requests.get(i), null);
                OfflineReporter.reportStepWithScope(3, requests.get(i).getName());
            }
            //创建接口Api 的实现类
            api = ServiceWorkerManager.getInstance().getRetrofit().create(Api.class);
        }

        /**
         * Iterates over a copy of the keys because onRequestFinished removes each request from
         * pendingRequests while the loop runs.
         */
        private void failAll(Throwable t) {
            if (pendingRequests.isEmpty()) {
                return;
            }

            Iterator<OfflineBundleRequest> iterator = new HashSet<OfflineBundleRequest>(pendingRequests.keySet()).iterator();
            while (iterator.hasNext()) {
                onRequestFinished(iterator.next(), t);
            }
        }

        /**
         * The single completion point for a request, whether it succeeded or failed. t is null on
         * success. It logs, notifies the listener, reports the scope, group, patch flag and
         * status, and then removes the request.
         */
        private void onRequestFinished(final OfflineBundleRequest request, final Throwable t) {

            if (KNBWebManager.isDebug()) {
                if (null != t) {
                    Log.e(TAG, request.name + "-" + request.version + " update error:" + t.getMessage());
                }
            }

            // A forced request that fails has its scope cleared.
            if (request.force && t != null) {
                ServiceWorkerManager.getInstance().clearScope(request.name);
            }

            OfflineBundleRequest.IRequestListener listener = request.listener;
            if (listener != null) {
                listener.onFailure(request, t);
            }

            Map<String, Object> config = new HashMap<String, Object>();
            config.put("scope", request.name);
            config.put("group", request.version);
            // cancelled is true here when the request went down the patch path, so the report
            // records 1 for a patch and 0 for a full install.
            config.put("patch", request.cancelled ? 1 : 0);
            config.put("status", t == null ? 0 : 1);

            Reporter.report("titansx-bundle", config, request.timestamp);

            Reporter.reportDuration("Bundle.Update", System.currentTimeMillis() - startTime);

            // Removal happens last, so findRequest can still see the request during the callbacks
            // above.
            pendingRequests.remove(request);
        }

        /**
         * The patch's base is described by the server's diff (hash, url, md5). The result is
         * installed under the server hash, and the callback finishes the request or moves on to
         * onBundleDownloaded.
         */
        private void installPatch(String srcVersion, final NetResult.OffBundle offlineBundle, final OfflineBundleRequest request) throws IOException {
            BundleInfo oldInfo = new BundleInfo();
            oldInfo.hash = offlineBundle.diff.diffHash;
            oldInfo.url = offlineBundle.diff.url;
            oldInfo.md5 = offlineBundle.diff.md5;

            BundleInfo newInfo = new BundleInfo();
            // request.scope holds the locally installed hash that fetchServerBundles stored for
            // this request.
            newInfo.hash = request.scope;

            BundleInfo patchInfo = new BundleInfo();
            patchInfo.hash = offlineBundle.hash;

            InstallOptions options = new InstallOptions();
            options.unzip = true;

            BundleServiceManager.installPatch(100, oldInfo, patchInfo, newInfo, options, new BundleServiceManager.BundleCallback() {
                @Override
                public void onFailed(int errCode) {
                    // Error codes without a mapping are reported as -1. Every failure ends the
                    // request with RESULT_PATCH_FAILED.
                    int reason = -1;
                    switch (errCode) {
                        case 1:
                            reason = 60;
                            break;
                        case 8:
                            reason = 61;
                            break;
                        case 5:
                            reason = 62;
                            break;
                    }
                    OfflineReporter.reportStepWithStatus(6, request.getName(), reason);
                    Log.e(TAG, "onFailed" + errCode);
                    onRequestFinished(request, new SWException(OfflineResponseManager.RESULT_PATCH_FAILED, "patch failed"));
                }

                @Override
                public void onSuccess(File file) {
                    Log.e(TAG, "onSuccess: " + file);
                    OfflineReporter.reportStepWithStatus(6, request.getName(), 0);
                    onBundleDownloaded(offlineBundle, request, file);
                }
            });
        }

        /**
         * Installs the complete bundle, its hash also given as the base. Like the patch path, it
         * completes asynchronously through the callback.
         */
        private void installFullBundle(final NetResult.OffBundle offlineBundle, final OfflineBundleRequest request) throws IOException {
            // Both descriptors carry the server hash, and only the first carries the download URL.
            BundleInfo bigInfo = new BundleInfo();

            bigInfo.hash = offlineBundle.hash;
            bigInfo.url = offlineBundle.url;

            BundleInfo smallInfo = new BundleInfo();
            smallInfo.hash = offlineBundle.hash;

            InstallOptions options = new InstallOptions();
            options.unzip = true;

            BundleServiceManager.install(100, bigInfo, smallInfo, options, new BundleServiceManager.BundleCallback() {

                @Override
                public void onFailed(int errCode) {
                    // Unlike the patch path, error code 8 is not mapped here. Failures end the
                    // request with RESULT_FAILED and include the raw errCode in the message.
                    int reason = -1;
                    switch (errCode) {
                        case 1:
                            reason = 60;
                            break;
                        case 5:
                            reason = 62;
                            break;
                    }
                    OfflineReporter.reportStepWithStatus(6, request.getName(), reason);
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, "onFailed" + errCode);
                    }
                    onRequestFinished(request, new SWException(OfflineResponseManager.RESULT_FAILED, "bundle failed ;errCode=" + errCode));
                }

                @Override
                public void onSuccess(File file) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, "onSuccess: " + file);
                    }
                    OfflineReporter.reportStepWithStatus(6, request.getName(), 0);
                    onBundleDownloaded(offlineBundle, request, file);
                }
            });
        }

        /**
         * Replaces the scope directory with the installed file and parses it, saving a CacheInfo
         * for each resource. It stores the bundle record only when registration succeeds. On
         * success the request ends with a null error; any exception ends it with
         * RESULT_PATCH_FAILED, for full installs too.
         */
        private void onBundleDownloaded(NetResult.OffBundle offlineBundle, final OfflineBundleRequest request, File file) {
            File bundleZip = null;
            final String bundle = request.name;
            // A one-element array lets the anonymous callback report a registration failure back
            // to this method. The check after parse only sees it if onAllParsed ran before parse
            // returned.
            final boolean[] registerFailed = new boolean[1];
            try {
                bundleZip = FileUtil.getScopeDir(bundle);
                if (bundleZip.exists()) {
                    FileUtil.deleteRecursively(bundleZip);
                }
                // The return value of renameTo is not checked. If the rename fails, parse works on
                // whatever is then at the scope path.
                file.renameTo(bundleZip);

                OfflineBundleParser.parse(bundle, request.version, bundleZip, new OfflineBundleParser.ICallback() {
                    @Override
                    public void onBundleInfo(NetResult.OffBundleResInfo responseInfo, File file) {
                        CacheManager cacheManager = CacheManager.getInstance();
                        CacheInfo cInfo = responseInfo.toCacheInfo();
                        cacheManager.saveCacheInfo(cInfo);
                        // Each parsed resource file is renamed within its directory to its cache
                        // key, which is the name freeBundleSpace and writeBundleFile later use.
                        file.renameTo(new File(file.getParent(), cInfo.key));
                    }

                    @Override
                    public void onAllParsed(List<ServiceConfig> configs) {
                        // Configs are registered only for forced requests. For other requests,
                        // onAllParsed just reports success.
                        if (request.force && !ServiceWorkerManager.getInstance().registerConfigs(request.name, configs)) {
                            registerFailed[0] = true;
                            onRequestFinished(request, new SWException(OfflineResponseManager.RESULT_REGISTER_FAILED, "register failed"));
                            OfflineReporter.reportStepWithStatus(7, bundle, 70);
                            return;
                        }
                        OfflineReporter.reportStepWithStatus(7, bundle, 0);
                    }
                });

                if (registerFailed[0]) {
                    return;
                }
                CacheManager.getInstance().saveOffBundle(bundle, offlineBundle);
                onRequestFinished(request, null);

            } catch (Exception e) {
                OfflineReporter.reportStepWithStatus(7, request.name, -1);
                onRequestFinished(request, new SWException(OfflineResponseManager.RESULT_PATCH_FAILED, e));
            }
        }

        private boolean fetchServerBundles(List<NetResult.OffBundle> ret) throws IOException, JSONException {
            CacheManager cacheManager = CacheManager.getInstance();
            Exception exception = null;
            JSONArray jsonArray = new JSONArray();
            // iterate over a copy, failed requests are removed from pendingRequests
            for (OfflineBundleRequest request : new HashSet<OfflineBundleRequest>(pendingRequests.keySet())) {

                // Requests with an empty name are finished with an error and removed before the
                // server call, so later name.equals calls never see them.
                String name = request.name;
                if (TextUtils.isEmpty(name)) {
                    onRequestFinished(request, new RuntimeException("empty scope"));
                    continue;
                }

                // A missing version is replaced with "default" on the request too, so findRequest
                // can match the server's group value against it.
                String version = request.version;
                if (TextUtils.isEmpty(version)) {
                    version = "default";
                    request.version = "default";
                }

                String localVersion;
                NetResult.OffBundle offlineBundle = cacheManager.loadOffBundle(name);
                if (offlineBundle == null) {
                    localVersion = null;
                } else {
                    localVersion = offlineBundle.hash;
                }
                // A stored hash counts as local only if BundleServiceManager still reports that
                // package as installed. Otherwise the request asks for a full package.
                if (!TextUtils.isEmpty(localVersion)) {
                    BundleInfo newInfo = new BundleInfo();
                    newInfo.hash = localVersion;
                    boolean result = BundleServiceManager.isInstalled(100, newInfo);
                    if (!result) {
                        localVersion = null;
                    }
                }

                // cancelled is reused as "patch candidate": true when a usable local install
                // exists. run clears it again when the server sends no diff URL.
                request.cancelled = !TextUtils.isEmpty(localVersion);
                request.scope = localVersion;

                JSONObject item = new JSONObject();
                item.put("scope", name);
                item.put("group", version);
                // When localVersion is null, org.json drops the key, so the server sees no hash
                // for that bundle.
                item.put("hash", localVersion);
                jsonArray.put(item);
            }

            JSONObject data = new JSONObject();
            String requestUrl;
            data.put("data", jsonArray);
            if (KNBWebManager.isDebug() || EnvUtil.getInstance().isTestEnv()) {
                requestUrl = "http://bundle-server.example/bundles/v2";
            } else {
                requestUrl = Constants.OFF_BUNDLE_URL;
            }

            //线程阻塞
            Response<NetResult.OffBundleResult> response = api.getOffBundles(requestUrl, data).execute();

            // The checks run in order: no response, HTTP failure, empty body, status code other
            // than RESULT_ONE, missing bundle list. The first match becomes the error.
            NetResult.OffBundleResult offlineBundleResult = null;
            if (response == null) {
                exception = new SWException(0, "no response");
            } else if (!response.isSuccessful()) {
                exception = new SWException(0, "server failed: " + response.code());
            } else {
                offlineBundleResult = response.body();
                if (offlineBundleResult == null) {
                    exception = new SWException(0, "no bundle");
                } else if (offlineBundleResult.code != OfflineResponseManager.RESULT_ONE) {
                    exception = new SWException(0, "status error: " + offlineBundleResult.code);
                } else if (offlineBundleResult.bundles == null) {
                    exception = new SWException(0, "no result");
                }
            }

            // Any error fails every request still pending and stops the whole batch before any
            // install starts.
            if (exception != null) {
                failAll(exception);
                return false;
            }

            ret.addAll(offlineBundleResult.bundles);
            return true;
        }

        /**
         * Matches a server bundle to a pending request by name and group. It returns the first
         * match, or null once that request has already finished.
         */
        private OfflineBundleRequest findRequest(String bundle, String version) {
            Iterator<OfflineBundleRequest> iterator = pendingRequests.keySet().iterator();
            while (iterator.hasNext()) {
                OfflineBundleRequest request = iterator.next();
                if (request.name.equals(bundle) && request.version.equals(version)) {
                    return request;
                }
            }
            return null;
        }

        @Override
        public void run() {
            try {
                // startTime is shared by every onRequestFinished call in this batch, so each
                // reported duration is measured from the start of run.
                startTime = System.currentTimeMillis();
                List<NetResult.OffBundle> list = new ArrayList<NetResult.OffBundle>(pendingRequests.size());
                boolean flag = fetchServerBundles(list);
                if (!flag) {
                    return;
                }

                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    NetResult.OffBundle offlineBundle = list.get(i);
                    // Server bundles without a pending request are skipped.
                    OfflineBundleRequest request = findRequest(offlineBundle.name, offlineBundle.group);
                    if (request == null) {
                        continue;
                    }
                    //refresh the bundle timestamp
                    OfflineConfigManager.refreshTimestamp(request.name);
                    // Type RESULT_SUCCESS (0) finishes the request with no changes. RESULT_FAILED
                    // (-1) clears the scope and fails the request with RESULT_SCRIPT_FAILED. Any
                    // other type triggers a download.
                    switch (offlineBundle.type) {
                        case RESULT_SUCCESS:
                            OfflineReporter.reportStepWithStatus(4, offlineBundle.name, 40);
                            onRequestFinished(request, null);
                            break;
                        case RESULT_FAILED:
                            OfflineReporter.reportStepWithStatus(4, offlineBundle.name, 42);
                            String msg = ServiceWorkerManager.getInstance().clearScope(offlineBundle.name) ? "succeed" : "failed";
                            onRequestFinished(request, new SWException(OfflineResponseManager.RESULT_SCRIPT_FAILED, msg));
                            break;
                        default:
                            OfflineReporter.reportStepWithStatus(4, offlineBundle.name, 41);
                            NetResult.OffBundleDiff offlineBundleDiff = offlineBundle.diff;
                            // A patch needs both a local install and a diff URL. If the URL is
                            // missing, the request falls back to the full package.
                            if (request.cancelled && (offlineBundleDiff == null || TextUtils.isEmpty(offlineBundleDiff.url))) {
                                request.cancelled = false;
                            }
                            OfflineReporter.reportStepWithScope(5, request.getName());
                            if (request.cancelled) {
                                installPatch(offlineBundleDiff.url, offlineBundle, request);
                            } else {
                                installFullBundle(offlineBundle, request);
                            }
                            break;
                    }
                }

            } catch (Throwable e) {
                // Any exception, including a failed synchronous install call, fails every request
                // still pending, including ones an earlier iteration had already started
                // installing.
                failAll(e);
            }
        }
    }
}
