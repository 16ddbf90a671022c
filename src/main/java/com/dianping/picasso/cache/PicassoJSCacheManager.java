/*
 * Fetches JavaScript files, either by file name or by group, from a remote endpoint and keeps the
 * on-disk copies held by PicassoCacheUtils up to date. Each fetch first reads the cache and builds
 * a "picasso" header that lists the hashcodes it already has, and keeps the cached contents as a
 * fallback. It then sends the request through the DownloadInterface if one was set, or else
 * through the MApiService. A RequestHolder is stored under the request object, and a
 * fetchId-to-request entry lets callers cancel. Both transport callbacks find the holder, build a
 * PicassoJSModel (using cached content where the server sent none), call the caller back and
 * remove both entries, so init must run before fetching.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoRequest;
import com.dianping.picasso.network.DownloadCallback;
import com.dianping.picasso.network.DownloadInterface;
import com.dianping.picasso.network.JSRequest;
import com.dianping.picasso.network.JSResponse;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picasso.rx.PicassoSubscriber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One shared instance acts as both the MApi result handler and the download callback, so
 * completion for every request it sends comes back here.
 */
public class PicassoJSCacheManager implements RequestHandler<MApiRequest, MApiResponse>, DownloadCallback {
    private static final String TAG = PicassoJSCacheManager.class.getSimpleName();
    /**
     * When non-null, fetchJS sends through this downloader instead of the MApi service; only
     * init(Context, DownloadInterface) sets it.
     */
    private DownloadInterface downloader;
    private static final String BETA_URL = "https://mapi-beta.example/mapi/promotion/picassojs.bin";
    private static final String PICASSO_JS_URL = "https://mapi.example/mapi/promotion/picassojs.bin";


    /**
     * Built once by userAgent() and reused for the life of the process.
     */
    private static String userAgent;
    private static Context appContext;
    /**
     * Maps each in-flight request object (a JSRequest or a BasicMApiRequest) to its holder; the
     * callbacks look up by the same request object they are handed.
     */
    private HashMap<Object, RequestHolder> requestHolders = new HashMap<>();
    /**
     * Maps the fetchId returned to callers to its request object, so cancelFetchedRequest can find
     * the request from the id alone.
     */
    private HashMap<String, Object> requests = new HashMap<>();
    private MApiService mMApiService;

    /**
     * Sent as the "unionid" header and returned by the NVGlobal union id callback; it starts empty
     * and nothing here changes it.
     */
    private static String mUnionId = "";

    /**
     * Per-request state: the callback to notify, the cached contents by file name (used both as
     * the failure fallback and when merging group results), and whether a failure should deliver
     * those cached contents instead.
     */
    private class RequestHolder {
        String fetchId;
        FetchJSCallback fetchJSCallback;
        HashMap<String, String> fileNames;
        /**
         * Set only by the public fetchJs overloads, and true there when cacheType is not DISABLED.
         */
        boolean force;
        Object request;
    }

    public interface FetchJSCallback {
        void onFailed(String fetchId, String errorMsg);

        void onFinished(String fetchId, PicassoJSModel picassoJSModel);
    }

    /**
     * Holder-class idiom: sInstance is created when instance() first touches Inner, and class
     * initialization makes that creation happen once.
     */
    private static class Inner {
        private static PicassoJSCacheManager sInstance = new PicassoJSCacheManager();
    }

    private PicassoJSCacheManager() {
    }

    public static PicassoJSCacheManager instance() {
        return Inner.sInstance;
    }

    private static final String PICASSO_JS_URL_REAL = "https://mapi.example/mapi/promotion/picassojs.bin";

    /**
     * Does nothing for a null context. A service is built only when none is set: a default header
     * provider is installed if getProvider returns null or throws, NVGlobal is initialized once,
     * and then a DefaultMApiService is created.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            DPCache.init(appContext);
            if (instance().mMApiService == null) {
                MApiServiceProvider mApiServiceProvider = null;
                try {
                    mApiServiceProvider = MApiServiceConfig.getProvider();
                } catch (Exception e) {
                }
                if (mApiServiceProvider == null) {
                    MApiServiceConfig.setProvider(new MApiServiceProvider() {
                        @Override
                        public List<NameValuePair> defaultHeaders() {
                            List<NameValuePair> headers = new ArrayList<>();
                            headers.add(new BasicNameValuePair("User-Agent", userAgent()));
                            return headers;
                        }

                        @Override
                        public String newToken() {
                            return null;
                        }

                        @Override
                        public String token() {
                            return null;
                        }
                    });
                }
                if(NVGlobal.context() == null){
                    NVGlobal.init(context, 1, new NVGlobal.UnionidCallback() {
                        @Override
                        public String unionid() {
                            return mUnionId;
                        }
                    });
                }
                instance().mMApiService = new DefaultMApiService(context);
            }
        }
    }

    /**
     * 要是想自己配置一个MApiService使用这个初始化
     *
     * @param context
     * @param mApiService
     */
    public static void init(Context context, MApiService mApiService) {
        // Setting the service first makes init(Context) skip building a default one while still
        // storing appContext and initializing DPCache.
        instance().mMApiService = mApiService;
        init(context);
    }

    public static void init(Context context, DownloadInterface downloader) {
        // Chooses the downloader path; the provider and NVGlobal are left untouched, and fetchJS
        // checks the downloader before the service anyway.
        instance().downloader = downloader;
        instance().mMApiService = null;
        if (context != null) {
            appContext = context.getApplicationContext();
            DPCache.init(appContext);
        }
    }

    /**
     * Format is "MApi 1.1 (<package> <versionName> picasso <model>; Android <release>)"; for
     * package com.example.app, version 2.0 and model "Model X1" it gives "MApi 1.1
     * (com.example.app 2.0 picasso Model_X1; Android <release>)". Any exception while building,
     * such as a null appContext or a failed package lookup, drops the partial text and stores the
     * fixed fallback string instead.
     */
    private static String userAgent() {
        if (userAgent == null) {
            StringBuilder ua = new StringBuilder("MApi 1.1 (");
            String pkg = "com.dianping.v1";

            if (appContext != null) {
                pkg = appContext.getPackageName();
                ua.append(pkg);
            } else {
                ua.append(pkg);
            }
            String ver = "9.7.5";

            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                ver = packageInfo.versionName;
                ua.append(" ").append(ver);
                String channel = "picasso";

                if (channel != null) {
                    ua.append(" ").append(channel);
                } else {
                    ua.append(" null");
                }
                ua.append(" ").append(escapeSource(android.os.Build.MODEL));
                userAgent = ua.append("; Android ").append(Build.VERSION.RELEASE).append(')').toString();
            } catch (Exception e) {
                userAgent = "MApi 1.1 (com.dianping.v1 9.7.5 null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }
        return userAgent;
    }


    /**
     * Keeps ASCII letters, digits and the characters . _ - /, turns each space into an underscore
     * and drops everything else; "Model X1 (v2)" becomes "Model_X1_v2".
     */
    private static String escapeSource(String src) {
        char[] supportedChars = src.toCharArray();
        StringBuilder buf = new StringBuilder();
        for (int ch : supportedChars) {
            if (ch >= 'a' && ch <= 'z') {
                buf.append((char) ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                buf.append((char) ch);
            } else if (ch >= '0' && ch <= '9') {
                buf.append((char) ch);
            } else if (ch == '.' || ch == '_' || ch == '-' || ch == '/') {
                buf.append((char) ch);
            } else if (ch == ' ') {
                buf.append('_');
            }
        }
        return buf.toString();
    }


    /**
     * The overloads that take an explicit URL never set force or setDefaultData, while the fetchJs
     * overloads use the default endpoint and set force whenever cacheType is not DISABLED.
     */
    public String fetchJS(String url, String[] fileNames, FetchJSCallback callback) {
        return fetchJS(url, fileNames, CacheType.DISABLED, callback);
    }

    public String fetchJs(String[] jsNames, FetchJSCallback callback) {
        return fetchJs(jsNames, CacheType.DISABLED, callback);
    }

    public String fetchJs(String group, CacheType cacheType, FetchJSCallback callback) {
        return fetchJs(group, cacheType, callback, false);
    }

    public String fetchJs(String group, CacheType cacheType, FetchJSCallback callback, boolean setDefaultData) {
        return fetchJS(PICASSO_JS_URL, null, group, cacheType, callback, cacheType == CacheType.DISABLED ? false : true, setDefaultData, "GET", null);
    }

    public String fetchJs(String[] jsNames, CacheType cacheType, FetchJSCallback callback) {
        return fetchJs(jsNames, cacheType, callback, false);
    }

    public String fetchJs(String[] jsNames, CacheType cacheType, FetchJSCallback callback, boolean setDefaultData) {
        return fetchJS(PICASSO_JS_URL, jsNames, null, cacheType, callback, cacheType == CacheType.DISABLED ? false : true, setDefaultData, "GET", null);
    }

    public String fetchJS(String url, String[] jsNames, CacheType cacheType, FetchJSCallback callback) {
        return fetchJS(url, jsNames, null, cacheType, callback, false, false, "GET", null);
    }

    /**
     * The form fields become the request body for the MApi path only, because a JSRequest carries
     * just the URL, headers and method.
     */
    public String fetchJS(String url, String method, String[] jsNames, CacheType cacheType, FetchJSCallback callback, String... formFieldParams) {
        return fetchJS(url, jsNames, null, cacheType, callback, false, false, method, new MApiFormInputStream(formFieldParams));
    }

    /**
     * Returns the cached file (read with a null hashcode) wrapped in a model, or null. On a cache
     * miss with a callback it starts an asynchronous fetch, and the result then arrives only
     * through that callback.
     */
    public PicassoJSModel fetchJSSync(String jsName, FetchJSCallback callback) {
        PicassoJSModel result = null;
        if (jsName != null) {
            String singleJS = PicassoCacheUtils.instance().getSingleJS(jsName, null, true);
            if (!TextUtils.isEmpty(singleJS)) {
                result = new PicassoJSModel();
                result.js = new HashMap<>();
                result.js.put(jsName, singleJS);
            } else if (callback != null) {
                fetchJs(new String[]{jsName}, CacheType.DISABLED, callback);
            }
        }
        return result;
    }

    /**
     * Returns null when the group has no cache entry, and in that case starts a fetch if a
     * callback is given. A cached but empty list yields a model with an empty map and no fetch.
     */
    public PicassoJSModel fetchGroupSync(String group, FetchJSCallback callback) {
        PicassoJSModel result = null;
        if (group != null) {
            List<PicassoCacheUtils.JSFileBean> jsListByGroup = PicassoCacheUtils.instance().getJSListByGroup(group);
            if (jsListByGroup == null) {
                if (callback != null) {
                    fetchJs(group, CacheType.DISABLED, callback);
                }
            } else {
                result = new PicassoJSModel();
                result.js = new HashMap<>();
                for (PicassoCacheUtils.JSFileBean fileBean : jsListByGroup) {
                    result.js.put(fileBean.name, PicassoCacheUtils.stringFor64(fileBean.content, fileBean.contentList));
                }
            }
        }
        return result;
    }

    /**
     * Returns the cached content when found, null when the group is not cached, and "" when the
     * group is cached but lacks the file, after starting a refresh in both of the last two cases.
     */
    public String fetchSingleJSInGroupSync(String group, String jsname, FetchJSCallback callback) {
        String result = "";
        if (group != null && jsname != null) {
            List<PicassoCacheUtils.JSFileBean> jsListByGroup = PicassoCacheUtils.instance().getJSListByGroup(group);
            if (jsListByGroup == null) {
                if (callback != null) {
                    fetchJs(group, CacheType.DISABLED, callback);
                }
                result = null;
            } else {
                for (PicassoCacheUtils.JSFileBean fileBean : jsListByGroup) {
                    if (jsname.equals(fileBean.name)) {
                        return PicassoCacheUtils.stringFor64(fileBean.content, fileBean.contentList);
                    }
                }
                // the group is cached but does not contain this file
                fetchJs(group, CacheType.DISABLED, callback);
            }
        }
        return result;
    }


    /**
     * Each subscription starts a new fetch with caching disabled, then emits one model and
     * completes, or reports the error message as a Throwable.
     */
    public static PicassoObservable<PicassoJSModel> getObserver(final PicassoRequest request) {
        return PicassoObservable.create(new PicassoObservable.OnSubscribe<PicassoJSModel>() {
            @Override
            public void call(final PicassoSubscriber<PicassoJSModel> subscriber) {
                instance().fetchJS(request.url, request.fileName, new FetchJSCallback() {
                    @Override
                    public void onFailed(String fetchId, String errorMsg) {
                        subscriber.onError(new Throwable(errorMsg));
                    }

                    @Override
                    public void onFinished(String fetchId, PicassoJSModel picassoJSCache) {
                        subscriber.onNext(picassoJSCache);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Returns null when neither a group nor any names are given, "" when url or callback is null,
     * and otherwise a fresh UUID fetchId, even if the request then fails at once.
     */
    private String fetchJS(String url, String[] jsNames, String group, CacheType cacheType, FetchJSCallback callback, boolean force, boolean setDefaultData, String method, InputStream uploadData) {
        String fetchId = "";
        if (url != null && callback != null) {
            StringBuilder uriParamBuilder = new StringBuilder();
            HashMap<String, String> stringHashMap = new HashMap<>();
            boolean isAllDataDiskCache = true;
            // Group header lists every cached file as name:hash joined by '|', for example files a
            // (h1) and b (h2) give "a:h1|b:h2". The group is added as a query parameter, using '&'
            // when the URL already has a query.
            if (!TextUtils.isEmpty(group)) {
                List<PicassoCacheUtils.JSFileBean> jsListByGroup = PicassoCacheUtils.instance().getJSListByGroup(group);
                if (jsListByGroup != null && jsListByGroup.size() > 0) {
                    for (PicassoCacheUtils.JSFileBean fileBean : jsListByGroup) {
                        uriParamBuilder.append(fileBean.name).append(":").append(fileBean.hashcode).append("|");
                        stringHashMap.put(fileBean.name, PicassoCacheUtils.stringFor64(fileBean.content, fileBean.contentList));
                    }
                    // Removes the trailing '|' left by the loop.
                    uriParamBuilder.deleteCharAt(uriParamBuilder.length() - 1);
                } else {
                    isAllDataDiskCache = false;
                }
                if (url.contains("?")) {
                    url = url + "&group=" + group;
                } else {
                    url = url + "?group=" + group;
                }
            } else if (jsNames != null && jsNames.length > 0) {
                for (String jsName : jsNames) {
                    uriParamBuilder.append(jsName).append(":");
                    List<PicassoCacheUtils.JSFileBean> beanList = PicassoCacheUtils.instance().getJSList(jsName);
                    if (beanList != null && beanList.size() > 0) {
                        for (PicassoCacheUtils.JSFileBean bean : beanList) {
                            uriParamBuilder.append(bean.hashcode).append(",");
                        }
                        uriParamBuilder.deleteCharAt(uriParamBuilder.length() - 1);
                        // Only the last cached entry's content is kept as the fallback for this
                        // name.
                        PicassoCacheUtils.JSFileBean latestBean = beanList.get(beanList.size() - 1);
                        stringHashMap.put(jsName, PicassoCacheUtils.stringFor64(latestBean.content, latestBean.contentList));
                    } else {
                        isAllDataDiskCache = false;
                        uriParamBuilder.append("0");
                    }
                    uriParamBuilder.append("|");
                }
                if (uriParamBuilder.length() > 0) {
                    uriParamBuilder.deleteCharAt(uriParamBuilder.length() - 1);
                }
                // From here group holds the header text, which is used only in the MApi request
                // tag.
                group = uriParamBuilder.toString();
            } else {
                NovaCodeLog.logError(PicassoJSCacheManager.class,"参数错误 group和jsname都为null");
                return null;
            }
            fetchId = UUID.randomUUID().toString();
            // When default data is wanted and every requested file was cached, the cached model is
            // delivered right away, before sending. Clearing the callback means the network result
            // then only refreshes the cache, and a failure is silent.
            if (setDefaultData && isAllDataDiskCache && stringHashMap.size() > 0) {
                PicassoJSModel picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = stringHashMap;
                callback.onFinished(fetchId, picassoJSModel);
                callback = null;
            }

            RequestHolder holder = new RequestHolder();
            holder.fetchId = fetchId;
            holder.fetchJSCallback = callback;
            holder.force = force;
            holder.fileNames = stringHashMap;
            // Headers shared by both transports; only the downloader path also adds User-Agent
            // here.
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("picasso-version", PicassoEnvironment.getPicassoEnvironment(appContext).picassoVersion);
            headMap.put("appid", String.valueOf(PicassoEnvironment.getPicassoEnvironment(appContext).appID));
            headMap.put("picasso", uriParamBuilder.toString());
            headMap.put("unionid", mUnionId);
            if (downloader != null) {
                headMap.put("User-Agent", PicassoJSCacheManager.userAgent());
                JSRequest jsRequest = new JSRequest();
                jsRequest.url = url;
                jsRequest.headers = headMap;
                jsRequest.method = method;
                holder.request = jsRequest;
                // Both maps are filled before download starts, so even a callback that arrives
                // during download() finds the holder.
                requestHolders.put(jsRequest, holder);
                requests.put(fetchId, jsRequest);
                downloader.download(jsRequest, this);

            } else {
                // Builds the default service lazily if init(Context) was never completed but a
                // context is known.
                if (mMApiService == null && appContext != null) {
                    init(appContext);
                }
                if (mMApiService != null) {
                    BasicMApiRequest request = new BasicMApiRequest<>(url, method, uploadData, cacheType, null, null);
                    List<NameValuePair> requestHeadList = new ArrayList<>();
                    Set<String> keySet = headMap.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        requestHeadList.add(new BasicNameValuePair(next, headMap.get(next)));
                    }
                    request.addHeaders(requestHeadList);
                    // The tag joins the URL and the group or header text with '_'.
                    request.setTag(url + "_" + group);
                    holder.request = request;
                    requests.put(fetchId, request);
                    requestHolders.put(request, holder);
                    mMApiService.exec(request, this);
                } else {
                    // With no service available (init was tried above), this fetch is not sent
                    // and is reported through the failure path. The caller still gets a fetchId back.
                    if (appContext == null) {
                        Log.e(TAG, "请调用init方法初始化网络通道");
                    }
                    handleFailResponse(holder, "network channel not initialized");
                }
            }
        }
        return fetchId;
    }

    /**
     * Aborts through whichever transport matches the request type, then removes both entries so
     * later callbacks find no holder and are ignored. The caller's callback is not invoked, and an
     * unknown fetchId aborts nothing.
     */
    public void cancelFetchedRequest(String fetchId) {
        Object request = requests.get(fetchId);
        if (request instanceof MApiRequest && mMApiService != null) {
            mMApiService.abort((MApiRequest) request, this, true);
        }else if(request instanceof JSRequest && downloader!=null) {
            downloader.cancel((JSRequest) request);
        }
        requests.remove(fetchId);
        requestHolders.remove(request);
    }


    @Override
    public void onFinished(JSRequest jsRequest, JSResponse jsResponse) {
        RequestHolder holder = requestHolders.get(jsRequest);
        if (holder != null) {
            try {
                // The raw body passes through MapiProtocol.decryptGzip before parsing. Any exception,
                // including from parsing, goes to the failure path.
                byte[] decrypt = MapiProtocol.decryptGzip(jsResponse.result);
                DPObject request = DPObject.decode(decrypt, 0, decrypt.length);
                if (request == null) {
                    handleFailResponse(holder, "response is null");
                } else {
                    handleSuccessResponse(holder, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleFailResponse(holder, e.getMessage());
            }
            // Cleanup runs after the callback on both the success and failure outcomes.
            requests.remove(holder.fetchId);
            requestHolders.remove(jsRequest);
        }
    }



    @Override
    public void onFailed(JSRequest jsRequest, JSResponse jsResponse) {
        RequestHolder holder = requestHolders.get(jsRequest);
        if (holder != null) {
            handleFailResponse(holder, jsResponse.error);
            requests.remove(holder.fetchId);
            requestHolders.remove(jsRequest);
        }
    }

    @Override
    public void onCanceled(JSRequest jsRequest) {
        RequestHolder holder = requestHolders.get(jsRequest);
        if (holder != null) {
            requests.remove(holder.fetchId);
            requestHolders.remove(jsRequest);
        }
    }

    /**
     * Response data that is not a DPObject is treated as null and so goes down the failure path in
     * handleSuccessResponse.
     */
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        RequestHolder holder = requestHolders.get(mApiRequest);
        if (holder != null) {
            DPObject result = null;
            if (mApiResponse != null && mApiResponse.getData() instanceof DPObject) {
                result = (DPObject) mApiResponse.getData();
            }
            handleSuccessResponse(holder, result);

            requests.remove(holder.fetchId);
            requestHolders.remove(mApiRequest);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        RequestHolder holder = requestHolders.get(mApiRequest);
        if (holder != null) {
            // The message is the response's extra value as text, or "unknown" when the response or
            // its extra is null.
            handleFailResponse(holder, mApiResponse == null || mApiResponse.getExtra() == null ? "unknown" : mApiResponse.getExtra().toString());
            requests.remove(holder.fetchId);
            requestHolders.remove(mApiRequest);
        }
    }

    /**
     * With force set, the cached contents are delivered as a success, which is an empty map when
     * nothing was cached; otherwise onFailed is called. Nothing happens when the callback was
     * cleared by the default-data path.
     */
    private void handleFailResponse(@NonNull RequestHolder holder, String errorMsg) {
        //如果请求失败就读缓存
        String fetchId = holder.fetchId;
        FetchJSCallback fetchJSCallback = holder.fetchJSCallback;
        if (null != fetchJSCallback && holder.fileNames != null) {
            if (holder.force) {
                PicassoJSModel picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = holder.fileNames;
                fetchJSCallback.onFinished(fetchId, picassoJSModel);
            } else {
                fetchJSCallback.onFailed(fetchId, errorMsg);
            }
        }
    }

    /**
     * Builds the model from "data" (joined with its chunk array through stringFor64), "datalist"
     * and the "js" array. A null result is passed to the failure handling instead.
     */
    private void handleSuccessResponse(@NonNull RequestHolder holder, DPObject result) {
        if (result == null) {
            handleFailResponse(holder, "response is null");
        } else {
            PicassoJSModel picassoJSModel = new PicassoJSModel();
            picassoJSModel.data = PicassoCacheUtils.stringFor64(result.getString("data"), result.getStringArray("fuck64kdatalist"));
            picassoJSModel.dataList = result.getStringArray("datalist");
            picassoJSModel.js = new HashMap<>();
            DPObject[] js = result.getArray("js");
            if (js != null) {
                HashMap<String, String> jsName = holder.fileNames;
                if (jsName == null) {
                    jsName = new HashMap<>();
                }
                // For a group, each file with empty content reuses its cached text, which is taken
                // out of jsName. The group cache is rewritten when any content is new or when
                // cached names were left unlisted. For example, with a and b cached and a response
                // listing only a, empty, b remains, so the group is stored with only a; if both
                // are listed empty, nothing is written.
                String group = result.getString("group");
                if (!TextUtils.isEmpty(group)) {
                    ArrayList<PicassoCacheUtils.JSFileBean> jsFileBeans = new ArrayList<>();
                    boolean isAnyJSNew = false;
                    for (DPObject object : js) {
                        String name = object.getString("name");
                        if (!TextUtils.isEmpty(name)) {
                            String hashcode = object.getString("hashcode");
                            String[] contentList = object.getStringArray("contentList");
                            String singleFileContent = PicassoCacheUtils.stringFor64(object.getString("content"), contentList);
                            if (!TextUtils.isEmpty(singleFileContent)) {
                                isAnyJSNew = true;
                            } else {
                                singleFileContent = jsName.remove(name);
                            }
                            jsFileBeans.add(new PicassoCacheUtils.JSFileBean(name, hashcode, System.currentTimeMillis(), singleFileContent, contentList));
                            picassoJSModel.js.put(name, singleFileContent);
                        }
                    }
                    if (isAnyJSNew || jsName.size() != 0) {
                        PicassoCacheUtils.instance().putJsListByGroup(group, new PicassoCacheUtils.JSFileGroup(group, jsFileBeans));
                    }
                } else {
                    // Without a group, each file with content is cached on its own, and each file
                    // with empty content is read back from the cache by the hashcode the server
                    // returned.
                    for (DPObject object : js) {
                        String name = object.getString("name");
                        if (!TextUtils.isEmpty(name)) {
                            String hashcode = object.getString("hashcode");
                            String[] contentList = object.getStringArray("contentList");
                            String singleFileContent = PicassoCacheUtils.stringFor64(object.getString("content"), contentList);
                            if (!TextUtils.isEmpty(singleFileContent)) {
                                PicassoCacheUtils.JSFileBean jsFileBean = new PicassoCacheUtils.JSFileBean(name, hashcode, System.currentTimeMillis(), singleFileContent, contentList);
                                PicassoCacheUtils.instance().putSingleJS(name, jsFileBean);
                            } else {
                                singleFileContent = PicassoCacheUtils.instance().getSingleJS(name, hashcode, true);
                            }
                            picassoJSModel.js.put(name, singleFileContent);
                        }
                    }
                }
            }
            // The callback is null when default data was already delivered, so only the cache is
            // updated.
            if (holder.fetchJSCallback != null) {
                holder.fetchJSCallback.onFinished(holder.fetchId, picassoJSModel);
            }
        }
    }
}
