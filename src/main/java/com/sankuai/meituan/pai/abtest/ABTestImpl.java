/*
 * Fetches AB test strategies from a server, keeps them in memory keyed by test key, and persists
 * them in two local caches: one JSON blob and one storage channel with a string per key. The
 * constructor first records whether the app version changed. It then queues init on a
 * single-thread executor, which loads the JSON cache (keeping only non-refreshable entries after a
 * version change), registers a push command and reads a debug switch. A full load replaces the map
 * and notifies listeners, while a push-triggered layer load merges into it. Both kinds of response
 * are applied on the same executor, followed by rewriting the caches and rebuilding a bid index.
 * Readers use synchronized getters that prefer a debug store when the switch is on, then the
 * in-memory map, and then the per-key cache.
 */
package com.sankuai.meituan.pai.abtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.meituan.android.common.babel.Babel;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.JsonStorage;
import com.sankuai.meituan.pai.GsonHelper;
import com.sankuai.meituan.pai.abtest.mode.ABTestDevBean;
import com.sankuai.meituan.pai.abtest.mode.ABTestResponseBody;
import com.sankuai.meituan.pai.abtest.mode.ABTestServerData;
import com.sankuai.meituan.pai.abtest.mode.ABTestStrategy;
import com.sankuai.meituan.pai.abtest.mode.ABTestStrategyBean;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * ABTest实现：从服务端拉取策略并缓存到本地，供客户端按testKey或bid查询。
 */
class ABTestImpl implements ICIPStorageChangeListener, ABTestInterface {

    /**
     * Intent extra key under which the config screen receives the debug beans as JSON.
     */
    public static final String CLIENT_ABTEST_PREF = "client_abtest_pref";

    /**
     * Storage channel holding one "strategyKey;canUpdateCache" string per test key; getStrategy
     * reads it through getTempABTestFromCIP while the memory map is still null.
     */
    private static final String CHANNEL_ABTEST_CACHE_STRATEGY = "mtplatfrom_abtest_strategy_cache";
    /**
     * Key in the "mtplatform_status" channel holding the version that last ran init; isNewVersion
     * compares against it.
     */
    private static final String PREF_KEY_ABTEST_LAST_VERSION = "pref_key_abtest_last_version";
    /**
     * JsonStorage key for the whole test-key map serialized with Gson.
     */
    private static final String JSON_STORAGE_KEY_CLIENT_DATA = "base/abtestv2/ABTestImpl/data/abtest_client_data";

    public static final String INTENT_ABTEST_KEY_IMPL_VERSION = "abtest_impl_version";
    /**
     * Push command registered with SharkPush; each push it delivers names a layer to refetch.
     */
    private static String COMMAND = "abtest";

    /**
     * Guarded by its own monitor for registering, unregistering and iterating during notification.
     */
    private final List<ABTestListener> listeners = new ArrayList<ABTestListener>();

    /**
     * Passed to ABTestRetrofit.getInstance on every request; it stays null until setRawCallFactory
     * is called.
     */
    private RawCall.Factory factory = null;
    private Context context = null;
    /**
     * Being single-threaded, this executor runs init and every response update one after another,
     * in submission order.
     */
    private ExecutorService mExecutor = Jarvis.newSingleThreadExecutor("abtestv2_callback");

    /**
     * Maps testKey to its bean. It is null until the cache loads or the first response arrives,
     * and while it is null getStrategy falls back to the per-key cache.
     */
    private Map<String, ABTestStrategyBean> clientABTestMap;

    /**
     * Maps bid to (testKey -> strategyKey); always rebuilt from clientABTestMap by createBidMap.
     */
    private Map<String, Map<String, String>> clientBidMap = null;
    /**
     * Written on the network callback thread and read by init on the executor thread, so a late
     * init sees a response that has already arrived and skips the cache.
     */
    private volatile boolean haveResponse = false;

    /**
     * True by default; false after a version change until a full server response has been applied.
     */
    private boolean bValidCacheData;
    private boolean bNewVersion = false;
    private String curVersion = "";
    private IABTestConfig abTestConfig = null;

    private boolean enableDebug = false; // debug标志

    public ABTestImpl(Context context, IABTestConfig abTestConfig) {
        // Only an Application instance is accepted, because this context is kept in a field for
        // the object's whole lifetime.
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("the context is null or not appcontext");
        }
        this.context = context;
        this.abTestConfig = abTestConfig;
        // Runs synchronously so that curVersion and bNewVersion are set before init runs and
        // before any getter reads the per-key cache.
        isNewVersion();
        // init does disk I/O off the caller's thread, so the constructor returns before the cache
        // is loaded. Until then, getters see a null map and read the per-key cache instead.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        bValidCacheData = true; // 默认为有效的数据
        // The same channel serves the version key, the debug switch and the change listener
        // registered at the end.
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_status", 2);
        CIPStorageCenter sharedPref = cipStorageCenter;

        Map<String, ABTestStrategyBean> mapStrategy = null;
        String data = JsonStorage.loadJson(context, JSON_STORAGE_KEY_CLIENT_DATA);
        // The cache is skipped when a server response has already arrived, because that data is
        // newer; a parse failure leaves mapStrategy null.
        if (!TextUtils.isEmpty(data) && !haveResponse) { // 有缓存 && 还没有获取到策略
            try {
                mapStrategy = GsonHelper.gson.fromJson(data,
                        TypeToken.getParameterized(Map.class, String.class, ABTestStrategyBean.class).getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // app升级，版本号不同，过滤缓存
        if (bNewVersion) {
            // Storing the current version right away means the next launch on the same version
            // gets bNewVersion false.
            sharedPref.setString(PREF_KEY_ABTEST_LAST_VERSION, curVersion);
            if (mapStrategy != null) {// 只保留不能更新缓存数据的abtest内容
                Map<String, ABTestStrategyBean> validMap = new HashMap<String, ABTestStrategyBean>();
                for (Map.Entry<String, ABTestStrategyBean> entry : mapStrategy.entrySet()) {
                    // Example: a cache of {A: canUpdateCache true, B: canUpdateCache false} keeps
                    // only B after an upgrade; null beans are dropped too.
                    if (entry.getValue() != null && !entry.getValue().canUpdateCache) {
                        validMap.put(entry.getKey(), entry.getValue());
                    }
                }
                mapStrategy = validMap;
            }
            bValidCacheData = false;
        }
        if (mapStrategy != null) {
            // setABTestMapFromLocal checks haveResponse again under the lock, because a response
            // may have landed since the first check. The caches are then rewritten from whatever
            // memory holds.
            setABTestMapFromLocal(mapStrategy);
            updateCache(copyABTestClientMap());
        }
        // Runs even when nothing was loaded, which leaves an empty, non-null bid index.
        createBidMap();

        // Push registration errors are swallowed so that init still reads the debug switch and
        // registers the storage listener.
        try {
            SharkPush.init();
            SharkPush.registerPush(COMMAND, new ABTestPushCallback());
        } catch (Throwable throwable) {
        }
        // Reads the switch once here; later changes arrive through onStorageKeyChanged.
        checkDebugStatus(sharedPref, "abtestv2_setting_switcher_pref");
        cipStorageCenter.registerCIPStorageChangeListener(this);
    }

    /**
     * 判断是否更新到了其他版本
     */
    private void isNewVersion() {
        // The version comes from the config first, and the package versionName is used only when
        // that value is empty.
        if (abTestConfig != null) {
            curVersion = abTestConfig.getVersion();
        }
        if (TextUtils.isEmpty(curVersion)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getApplicationContext().getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
            }
            if (packageInfo != null) {
                curVersion = packageInfo.versionName;
            }
        }

        CIPStorageCenter sharedPref = CIPStorageCenter.instance(context, "mtplatform_status", 2);
        String lastVer = sharedPref.getString(PREF_KEY_ABTEST_LAST_VERSION, "");
        // Example: on first install lastVer is "" and the result is true; "1.0" stored against
        // "1.1" is true; equal versions leave the flag false.
        if (TextUtils.isEmpty(lastVer)) {
            bNewVersion = true;
        } else if (!TextUtils.equals(lastVer, curVersion)) {
            bNewVersion = true;
        }
    }

    /**
     * 拷贝抽象层数据
     */
    private synchronized Map<String, ABTestStrategyBean> copyABTestClientMap() {
        // A shallow copy, so updateCache iterates a stable key set outside the lock while the bean
        // objects stay shared with memory.
        return clientABTestMap != null ? new HashMap<String, ABTestStrategyBean>(clientABTestMap) : null;
    }

    /**
     * 更新缓存
     */
    private void updateCache(Map<String, ABTestStrategyBean> map) {
        if (map == null) {
            return;
        }
        String data = null;
        try {
            data = GsonHelper.gson.toJson(map);
        } catch (Exception e) {
        }
        // The JSON blob is written only when serialization produced text; the per-key channel
        // below is rewritten either way.
        if (!TextUtils.isEmpty(data)) {
            JsonStorage.saveJson(context, JSON_STORAGE_KEY_CLIENT_DATA, data);
        }

        CIPStorageCenter center = CIPStorageCenter.instance(context, CHANNEL_ABTEST_CACHE_STRATEGY, 2);
        center.removeStorageObject();
        for (String key : map.keySet()) {
            ABTestStrategyBean strategyBean = map.get(key);
            // Example: test key B with strategy "s2" and canUpdateCache false is stored as
            // "s2;false", the form getTempABTestFromCIP splits.
            center.setString(key, strategyBean.strategyKey + ";" + strategyBean.canUpdateCache);
        }
    }

    /**
     * 将abtest结果转化为Map，供客户端使用
     */
    private synchronized void updateMemory(ABTestServerData serverDatas) {
        List<ABTestStrategyBean> beanList = serverDatas.tasks;

        // Full replace: keys missing from the response disappear, beans with an empty testKey are
        // dropped, and a later duplicate testKey overwrites an earlier one.
        clientABTestMap = new HashMap<String, ABTestStrategyBean>();
        if (beanList != null && beanList.size() > 0) {
            for (ABTestStrategyBean bean : beanList) {
                if (!TextUtils.isEmpty(bean.testKey)) {
                    clientABTestMap.put(bean.testKey, bean);
                }
            }
        }

        // Rebuilt while this lock is still held, so readers never see the map and the bid index
        // out of step.
        createBidMap();
    }

    /**
     * Merges one layer's result: beans without strategyInfo are ignored, known keys are updated in
     * place, and new keys are added. Fields that are not copied, such as linkId and
     * canUpdateCache, keep their old values.
     */
    private synchronized void updateLayerMemory(ABTestServerData serverDatas, String layer) {
        List<String> updateTestKeys = null;
        if (serverDatas != null) {
            List<ABTestStrategyBean> beanList = serverDatas.tasks;
            if (beanList != null && beanList.size() > 0) {
                if (clientABTestMap == null) {
                    clientABTestMap = new HashMap<String, ABTestStrategyBean>();
                }

                updateTestKeys = new ArrayList<String>();
                for (ABTestStrategyBean bean : beanList) {
                    if (bean.strategyInfo != null) {// 返回了策略
                        if (!TextUtils.isEmpty(bean.testKey)) {
                            updateTestKeys.add(bean.testKey);
                            // Example: a bean with testKey "default" and layerKey "L1" removes
                            // every stored entry whose layerKey is "L1"; "default" itself is
                            // reported but never stored.
                            if (bean.testKey.equals("default")) {// 表示删除了抽象层的所有abtest
                                List<String> subKeys = new ArrayList<String>();
                                // Keys are collected first and removed afterwards, since removing
                                // while iterating keySet would throw
                                // ConcurrentModificationException.
                                for (String key : clientABTestMap.keySet()) {
                                    ABTestStrategyBean abtest = clientABTestMap.get(key);
                                    if (abtest != null && TextUtils.equals(abtest.layerKey, bean.layerKey)) {
                                        subKeys.add(key);
                                    }
                                }
                                if (subKeys.size() > 0) {
                                    for (String key : subKeys) {
                                        clientABTestMap.remove(key);
                                    }
                                }
                                continue;
                            }

                            if (clientABTestMap.containsKey(bean.testKey)) {// 更新
                                ABTestStrategyBean abtest = clientABTestMap.get(bean.testKey);
                                if (abtest != null) {
                                    // The bean is changed in place, so every earlier map copy that
                                    // references it sees the new values.
                                    abtest.strategyKey = bean.strategyKey;
                                    abtest.strategyInfo = bean.strategyInfo;
                                    abtest.flowKey = bean.flowKey;
                                }
                            } else {// 不包含的才加上
                                clientABTestMap.put(bean.testKey, bean);
                            }
                        }
                    }
                }
            }

            // The bid index is rebuilt only when serverDatas is non-null. The receive report below
            // is always sent, with null keys when nothing was updated.
            createBidMap();
        }
        reportBabel("abtest_receive_data", layer, updateTestKeys);
    }

    /**
     * 从本地缓存获取特定abtest数据
     */
    private String getTempABTestFromCIP(String key) {
        CIPStorageCenter center = CIPStorageCenter.instance(context, CHANNEL_ABTEST_CACHE_STRATEGY, 2);
        String data = center.getString(key, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        String[] result = null;
        // Exactly two parts are required. Example: after an upgrade "s1;true" gives null and
        // "s2;false" gives "s2"; without an upgrade both return the first part.
        if ((result = data.split(";")) != null && result.length == 2) {
            if (bNewVersion) {// 更新了版本，数据不能更新的才有用
                if (TextUtils.equals(result[1], "true")) {
                    return null;
                } else {
                    return result[0];
                }
            } else {
                return result[0];
            }
        }

        return null;
    }

    /**
     * 从本地缓存中恢复测试策略数据，如果已经拿到服务器数据了，不用替换
     */
    private synchronized void setABTestMapFromLocal(Map<String, ABTestStrategyBean> map) {
        if (map != null && !haveResponse) {
            clientABTestMap = map;
        }
    }

    /**
     * 构建bid map
     */
    private synchronized void createBidMap() {
        // A new map is built each time, so bid maps handed out earlier are unaffected. Example:
        // testKey "T", strategyKey "s1", linkId "b1,b2" gives b1 -> {T: s1} and b2 -> {T: s1}.
        // Empty pieces such as the one in "b1,,b2" are skipped.
        clientBidMap = new HashMap<>();
        if (clientABTestMap != null && clientABTestMap.size() > 0) {
            java.util.Collection<ABTestStrategyBean> beanList = clientABTestMap.values();
            for (ABTestStrategyBean bean : beanList) {
                if (!TextUtils.isEmpty(bean.linkId)) {
                    String[] linkIds = bean.linkId.split(",");
                    if (linkIds.length > 0) {
                        for (String bid : linkIds) {
                            if (!TextUtils.isEmpty(bid)) {
                                Map<String, String> subBidMap = null;
                                if (clientBidMap.containsKey(bid)) {
                                    subBidMap = clientBidMap.get(bid);
                                } else {
                                    subBidMap = new HashMap<>();
                                    clientBidMap.put(bid, subBidMap);
                                }
                                subBidMap.put(bean.testKey, bean.strategyKey);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载所有UI策略
     */
    @Override
    public void loadAllUiStrategys(String testKey, String network, String parseVersion, String appVersion) {
        ABTestRetrofit retrofit = ABTestRetrofit.getInstance(factory);
        Call<ABTestResponseBody> tmpResponse = retrofit.getAllUiStrategys(testKey, network, parseVersion, appVersion);
        // The callback's non-layer mode means this response replaces the whole map and notifies
        // listeners.
        tmpResponse.enqueue(new ABTestCallable(false, null));
    }

    /**
     * 注册监听，获取到服务器策略时回调
     */
    @Override
    public void registerABTestListener(ABTestListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 不监听实验了，反注册监听
     */
    @Override
    public void unregisterABTestListener(ABTestListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 打开AbTest调试界面
     */
    @Override
    public void startABTestConfigActivity(Activity parent, List<ABTestDevBean> extra) {

        Intent intent = new Intent("com.meituan.android.intent.action.abtest_dev"); // 通过action找到配置界面

        if (extra != null && extra.size() > 0) {
            for (ABTestDevBean bean : extra) {
                // serverValue comes straight from the in-memory map through getServerStrategy,
                // ignoring the debug switch and the per-key cache.
                bean.serverValue = getServerStrategy(bean.key);
            }
            String strabtest = null;
            try {
                strabtest = GsonHelper.gson.toJson(extra);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(strabtest)) {// 表示有需要测试的key
                intent.putExtra(CLIENT_ABTEST_PREF, strabtest);
            }
        }

        intent.setPackage(parent.getPackageName()); // 设置包名，只在本应用内查找
        intent.putExtra(INTENT_ABTEST_KEY_IMPL_VERSION, "v2");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started only if something resolves the intent, which avoids
        // ActivityNotFoundException when no config screen is installed.
        if (parent.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            parent.startActivity(intent);
        }
    }

    /**
     * 获取客户端策略：调试开关打开时使用本地调试配置，否则从map中获取，map为空时从缓存读取
     */
    @Override
    public synchronized String getStrategy(String testKey) {
        String strategyKey = null;
        // With the switch on, a key missing from the debug store gives null; there is no fallback
        // to server data.
        if (enableDebug) {// 优先使用调试开关
            Map<String, String> config = ABTestStore.readABTest(context);
            if (config != null) {
                strategyKey = config.get(testKey);
            }
            return strategyKey;
        }

        // The per-key cache is used only while the map is null; once a map exists, a missing key
        // returns null.
        if (clientABTestMap != null) {
            if (clientABTestMap.containsKey(testKey)) {
                ABTestStrategyBean block = clientABTestMap.get(testKey);
                if (block != null) {
                    strategyKey = block.strategyKey;
                }
            }
        } else {// 尝试从缓存取
            strategyKey = getTempABTestFromCIP(testKey);
        }
        return strategyKey;
    }

    /**
     * 通过bid获取key
     */
    @Override
    public synchronized Map<String, String> getABTestByBid(String bid) {
        // Returns a copy, so callers may change it freely; an unknown bid gives null.
        return clientBidMap != null && clientBidMap.containsKey(bid) ? new HashMap<>(clientBidMap.get(bid)) : null;
    }

    /**
     * 获取策略详情
     */
    @Override
    public synchronized ABTestStrategy getDetailStrategy(String testKey) {
        if (enableDebug) {// 优先for调试
            Map<String, String> map = ABTestStore.readABTest(context);
            if (map == null) {
                return null;
            }
            String strategyKey = map.get(testKey);
            if (strategyKey == null) {
                return null;
            }
            ABTestStrategy strategy = new ABTestStrategy();
            strategy.testKey = testKey;
            strategy.strategyKey = strategyKey;
            strategy.flowKey = "";
            // Example: strategyKey "s1" gives "_s1", because the flowKey part is empty in debug
            // mode.
            strategy.flowStrategy = "_" + strategyKey; // flowKey_strategyKey
            strategy.strategyInfo = "";
            return strategy;
        } else {
            if (clientABTestMap != null && clientABTestMap.containsKey(testKey)) {// 其他就在map中
                ABTestStrategyBean bean = clientABTestMap.get(testKey);
                if (bean != null) {
                    ABTestStrategy strategy = new ABTestStrategy();
                    strategy.testKey = testKey;
                    strategy.strategyKey = bean.strategyKey;
                    strategy.flowKey = bean.flowKey;
                    // Example: flowKey "f" with strategyKey "s1" gives "f_s1".
                    strategy.flowStrategy = bean.flowKey + "_" + bean.strategyKey;
                    strategy.strategyInfo = bean.strategyInfo;
                    return strategy;
                }
            }
        }

        return null;
    }

    /**
     * Reads server data only, skipping the debug store and the cache fallback, so the config
     * screen can show the server's value next to the debug value.
     */
    synchronized String getServerStrategy(String key) {
        if (clientABTestMap != null) {
            if (clientABTestMap.containsKey(key)) {
                ABTestStrategyBean block = clientABTestMap.get(key);
                if (block != null) {
                    return block.strategyKey;
                }
            }
        }
        return null;
    }

    @Override
    public void onStorageChanged(String channel, CIPStorageConfig removed) {

    }

    @Override
    public void onStorageKeyChanged(String channel, CIPStorageConfig changed, String key) {
        CIPStorageCenter storageChannel = CIPStorageCenter.instance(context.getApplicationContext(), channel);
        // Only the debug switch key in the "mtplatform_status" channel triggers a re-read.
        if ("mtplatform_status".equals(channel) && "abtestv2_setting_switcher_pref".equals(key)) {
            checkDebugStatus(storageChannel, key);
        }
    }

    @Override
    public ABTestInterface setRawCallFactory(RawCall.Factory factory) {
        // Returns this, so configuration calls can be chained.
        this.factory = factory;
        return this;
    }

    /**
     * @see ABTestInterface#isValidABTestCacheData()
     */
    @Override
    public boolean isValidABTestCacheData() {
        return bValidCacheData;
    }

    private void checkDebugStatus(CIPStorageCenter sharedPref, String key) {
        // Only the value 1 turns debug mode on; any other value, including a missing one, turns it
        // off.
        int sh = sharedPref.getInteger(key, 0);
        if (sh == 1) {// 强制开关
            enableDebug = true;
        } else {
            enableDebug = false;
        }
    }

    private void updateClientABTest(ABTestServerData serverDatas) {
        if (serverDatas == null) {
            return;
        }
        updateMemory(serverDatas);
        // updateMemory has just assigned a map, so this check passes and the caches receive a copy
        // of the new data.
        if (clientABTestMap != null) {
            updateCache(copyABTestClientMap());
        }
        bValidCacheData = true; // 现在的数据是有效的
    }

    private void updateLayerClientABTest(ABTestServerData serverDatas, String layer) {
        updateLayerMemory(serverDatas, layer);
        if (clientABTestMap != null) {
            updateCache(copyABTestClientMap());
        }
    }

    private synchronized void getStrategiesByClient(String layer) {
        // No request is sent when abTestConfig is null; the layer id is forwarded both to the
        // request and to the send report.
        ABTestRetrofit retrofit = ABTestRetrofit.getInstance(factory);
        if (abTestConfig != null) {
            Call<ABTestResponseBody> response = retrofit.getStrategiesByClient(abTestConfig.getAppName(),
                    abTestConfig.getUuid(), layer, abTestConfig.getCityId(), abTestConfig.getVersion());
            // The callback's layer mode routes this response to the merge path, without notifying
            // listeners.
            response.enqueue(new ABTestCallable(true, layer));
            reportBabel("abtest_send_data", layer, null);
        }
    }

    private synchronized void reportBabel(String abtest_event, String layer, List<String> exp_keys) {
        Map<String, Object> params = new HashMap<>();
        params.put("abtest_event", abtest_event);
        params.put("layer_id", layer);
        if (abTestConfig != null) {
            params.put("uuid", abTestConfig.getUuid());
        }
        // Example: keys ["A", "B"] give exp_key "A,B"; a null or empty list leaves exp_key out.
        if (exp_keys != null && exp_keys.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String exp : exp_keys) {
                if (buffer.length() == 0) {
                    buffer.append(exp);
                } else {
                    buffer.append(",");
                    buffer.append(exp);
                }
            }
            params.put("exp_key", buffer.toString());
        }
        Babel.log("abtest", "", params);
    }

    /**
     * Shared by both request kinds: bLayerData selects merging or full replacement, and layerIds
     * is passed on for the receive report.
     */
    private final class ABTestCallable implements Callback<ABTestResponseBody> {
        private boolean bLayerData = false;
        private String layerIds = null;

        public ABTestCallable(boolean bLayerData, String layerIds) {
            this.bLayerData = bLayerData;
            this.layerIds = layerIds;
        }

        @Override
        public void onResponse(Call<ABTestResponseBody> call, Response<ABTestResponseBody> response) {
            // Failed HTTP responses are dropped without retry or logging.
            if (response == null || !response.isSuccessful()) {
                return;
            }

            final ABTestResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Set on the callback thread before the update is queued, so an init that has not
                // run yet will skip the local cache.
                haveResponse = true;
                final ABTestServerData serverDatas = responseBody.body;
                if (serverDatas != null) {
                    // Handing the update to the executor serialises it with init and with other
                    // responses.
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (bLayerData) {
                                updateLayerClientABTest(serverDatas, layerIds);
                            } else {
                                updateClientABTest(serverDatas);
                                // Listeners run only for full loads, on the executor thread, after
                                // memory and caches have been updated.
                                synchronized (listeners) { // 通知监听者
                                    if (listeners.size() > 0) {
                                        for (ABTestListener listener : listeners) {
                                            listener.onGetServerValues(serverDatas);
                                        }
                                    }
                                }
                            }

                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Call<ABTestResponseBody> call, Throwable t) {
            t.printStackTrace();
        }
    }

    private final class ABTestPushCallback implements SharkPushRequest.PushCallback {

        @Override
        public void onReceive(String command, byte[] data) {
            // The payload bytes are decoded with the platform default charset as the layer id. An
            // empty payload is reported but triggers no request.
            String layer = "";
            try {
                if (data != null) {
                    layer = new String(data);
                }
                reportBabel("abtest_receive_push", layer, null);
                if (TextUtils.isEmpty(layer)) {
                    return;
                }

                getStrategiesByClient(layer);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onError(String conmmand, int errCode, String errString) {
        }
    }

}
