/*
 * Sorts the device user into storage classes, picks pre-download and LRU cleanup rules from that
 * class, and reports cleanup results. The classes are storage-sensitive, low-frequency with low
 * storage, hit by the low-storage experiment threshold, or normal. Each is derived from remote
 * config in CipsHost.config, values persisted in the "mtplatform_cipsMetrics" CIPStorageCenter,
 * and free versus total space on the data partition. Results are memoised in static volatile
 * fields, and the two day-based checks are also time-stamped in storage. When no remote entry
 * matches, the LRU lookups fall back to built-in presets. Report methods record summaries in the
 * shared CleanHandlerCache on the serial thread and send metrics from a background thread.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.utils.CipsLogger;
import com.meituan.android.cipstorage.utils.ParseUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIPSStrategy {
    static final String TAG = "CIPSStrategy";

    /**
     * Gate for reportLruClean, reportFileDownload and registerOneTouchCleanHandler: each returns
     * at once while this is false, and only enableDebug sets it to true.
     */
    static boolean sDebugEnabled = false;

    /**
     * 86,400,000 ms; dividing an epoch-millisecond timestamp by it gives a whole day index, which
     * the daily checks compare to decide "same day".
     */
    static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    //当前用户存储现状的缓存
    private static final String LOW_FREQ_STORAGE_KEY = "isLowFreqAndStorage";
    /**
     * Storage keys for the low-frequency result and the moment it was computed;
     * FREQUENCY_TIMESTAMP_KEY is only read here and must hold a timestamp from the current day for
     * a fresh check to run.
     */
    private static final String LOW_FREQ_STORAGE_TIMESTAMP_KEY = "isLowFreqAndStorage_timestamp";
    private static final String FREQUENCY_TIMESTAMP_KEY = "frequency_timestamp";
    //低频低存储转化实验结果的缓存
    private static final String LOW_FREQ_TRANS_KEY = "isLowFreqAndStorageTrans";
    private static final String LOW_FREQ_TRANS_TIMESTAMP_KEY = "isLowFreqAndStorageTrans_timestamp";

    /**
     * Persisted copy of the storage-sensitive flag, written by setStorageSensitive and read lazily
     * by isStorageSensitiveUser.
     */
    private static final String STORAGE_SENSITIVE_KEY = "isStorageSensitive";
    /**
     * Event names passed to CipsHost.report / reportWithExtra for LRU success, one-touch clean,
     * LRU failure and file-download metrics.
     */
    private static final String LRU_CLEAN_EVENT = "cipsm.lruclean";
    private static final String ONE_TOUCH_CLEAN_EVENT = "cipsm.onetouchclean";
    private static final String LRU_CLEAN_FAILED_EVENT = "cipsm.lruclean.failed";
    private static final String FILE_DOWNLOAD_EVENT = "cipsm.filedownload";
    /**
     * Parameter keys shared by every metric map built in the report methods.
     */
    static final String FRAMEWORK_KEY = "framework";
    static final String USER_STORAGE_TYPE_KEY = "user_storage_type";
    public static final String TOTAL_SIZE_KEY = "total_size";
    public static final String AUTO_CLEAN_AB_TEST_KEY = "autoCleanABTestKey";
    private static final String CLEAN_STRATEGY_KEY = "clean_strategy";
    private static final String INFOS_KEY = "infos";
    private static final String STORAGE_SENSITIVE_CLEAN_VALUE = "StorageSensitive_Clean";
    protected static final String ACTIVE_DAYS_KEY = "active_days";
    protected static final String DAYS_SINCE_FIRST_USE_KEY = "days_since_first_use";

    /**
     * Storage-type codes; getStorageType itself only ever returns 1 (low frequency) or 0, and the
     * codes 4 and 5 are reused as preset keys in LruPresets.getPresetForKey.
     */
    public static final int STORAGE_TYPE_LOW_FREQ = 1;
    public static final int STORAGE_TYPE_SENSITIVE = 2;
    public static final int STORAGE_TYPE_LOW_FREQ_TRANS = 3;
    public static final int STORAGE_TYPE_NORMAL = 4;
    public static final int STORAGE_TYPE_FORCED = 5;
    public static final int STORAGE_TYPE_EXTRA = 6;

    /**
     * CLEAN_STRATEGY_LRU is sent as the clean_strategy parameter of LRU reports and is also the
     * default LruConfig.strategy; a "duration_lru" strategy string maps to
     * CLEAN_STRATEGY_ONE_TOUCH.
     */
    public static final int CLEAN_STRATEGY_LRU = 4;
    public static final int CLEAN_STRATEGY_ONE_TOUCH = 5;
    /**
     * Initial cleanStatus, meaning no cleanup has been reported or triggered in this process.
     */
    private static final int STATUS_NONE = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSFramework {
    }

    /**
     * Framework ids; their decimal strings "1", "2", "3" are the keys looked up in remote config
     * maps and in the presets.
     */
    public static final int FRAMEWORK_NONE = 0x0;
    public static final int FRAMEWORK_ONE = 0x1;
    public static final int FRAMEWORK_TWO = 0x2;
    public static final int FRAMEWORK_THREE = 0x3;
    /**
     * Also stored in cleanStatus by onActiveCleanTriggered, and shouldDisablePredownload checks
     * for this value to turn pre-download off.
     */
    public static final int FRAMEWORK_ALL = 999;
    private static final int STATUS_LOW_FREQ = 1;
    /**
     * Threshold for LRU reporting: only configs whose maxSize is below 10240 are passed to
     * LruReporter, and the DEFAULT preset uses exactly 10240, so it is never reported.
     */
    private static final int MAX_CLEAN_SIZE = 10240;
    private static final int MAX_DAYS = 365;
    /**
     * Values returned by getTransStatus when the experiment is enabled: 1 when the user hits the
     * transition threshold, 0 otherwise.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_TRANS = 1;
    /**
     * Shared store of the latest clean summaries and reports, written only from the serial
     * executor thread and emptied by clearCleanHandlers.
     */
    private static final CleanHandlerCache cleanHandlers;
    /**
     * Per-process memos; null means "not computed yet". The low-frequency and transition memos
     * stay null when a check exits early, so a later call runs the check again.
     */
    private static volatile Boolean lowFreqStorageCache = null;
    private static volatile Boolean lowFreqTransCache = null;
    private static volatile Boolean storageSensitiveCache = null;
    /**
     * The switch value is read from config once and then kept for the life of the process, so
     * later config changes have no effect on isStorageSensitiveUser.
     */
    private static volatile Boolean storageSensitiveSwitchCache = null;
    /**
     * Last cleanup state: 4 after reportLruClean schedules a report, 999 after a one-touch clean
     * starts; nothing here sets it back to 0.
     */
    private static volatile int cleanStatus = STATUS_NONE;
    /**
     * One-touch clean handlers keyed by framework id; registering the same id again replaces the
     * earlier handler.
     */
    private static final ConcurrentHashMap<Integer, Callable<CIPSStrategy.CleanSummary>> oneTouchCleanHandlers = new ConcurrentHashMap<>();

    /**
     * Without a context, CipsHost.appContext is used for the check.
     */
    public static boolean isLowFreqUser() {
        return getStorageType() == STORAGE_TYPE_LOW_FREQ;
    }

    public static boolean isLowFreqUser(Context context) {
        return getStorageType(context) == STORAGE_TYPE_LOW_FREQ;
    }

    /**
     * 获取存储分型：1 为低频低存储用户，0 为正常用户
     */
    public static int getStorageType() {
        return getStorageType(null);
    }

    /**
     * 获取存储分型：1 为低频低存储用户，0 为正常用户
     */
    public static int getStorageType(Context context) {
        // An explicit context is reduced to its application context; with null,
        // CipsHost.appContext is used, and if that is also null the low-frequency check returns
        // false.
        if (context == null) {
            context = CipsHost.appContext;
        } else {
            context = context.getApplicationContext();
        }
        return isLowFreqAndStorage(context) ? STORAGE_TYPE_LOW_FREQ : STATUS_NORMAL;
    }

    /**
     * 获取空间清理状态
     * 0: 未触发清理
     * 4: 已上报LRU清理
     * 999: 已触发一键清理
     */
    public static int getCleanStatus() {
        // Written without locking by reportLruClean and onActiveCleanTriggered; volatile makes the
        // latest write visible to this read.
        return cleanStatus;
    }

    /**
     * 是否应该禁用预下载
     *
     * @param framework int，框架
     * @param business  String，业务
     * @return true禁用
     */
    public static boolean shouldDisablePredownload(@CIPSFramework int framework, String business) {
        // A per-framework AB entry, keyed by the framework id as a string, can force pre-download
        // on before any user-class check runs.
        Map<String, StrategyConfigs.ABTestConfig> map = CipsHost.config.getPredownloadABTestConfigs();
        StrategyConfigs.ABTestConfig abTestConfig = null;
        if (map != null && map.size() > 0) {
            // The early return false below only happens when the AB entry exists, has pre-download
            // enabled and lists this exact business, so it overrides the sensitive and
            // low-frequency rules that follow.
            abTestConfig = map.get(String.valueOf(framework));
            //如果预下载AB开了
            if (abTestConfig != null && abTestConfig.isPredownloadEnabled()) {
                //只要在预下载实验业务组中的都应该安全打开
                if (abTestConfig.getBusinessList().contains(business)) {
                    return false;
                }
            }
        }
        //存储敏感用户和低频低存储用户禁用预下载
        if (isStorageSensitiveUser()) {
            CipsLogger.getInstance().log(TAG, "disablePredownload 存储敏感用户不做预下载");
            return true;
        } else if (isLowFreqUser() || isLowFreqAndStorageTrans()) {
            CipsLogger.getInstance().log(TAG, "disablePredownload 低频低存储用户不做预下载");
            return true;
        } else if (StrategyRepository.getFrameworkStrategy(framework) != null) {
            return PredownloadPolicy.getInstance().shouldDisableForFramework(framework, business);
        } else if (cleanStatus == FRAMEWORK_ALL) {
            return true;
        } else {
            return PredownloadPolicy.getInstance().shouldDisableByConfig(abTestConfig, business);
        }
    }

    /**
     * 根据框架id获取实验分组key值（包括框架和实验）
     */
    public static String getFrameworkTestKey(@CIPSFramework int framework) {
        // Storage-sensitive users share one fixed group key instead of the repository's experiment
        // key.
        if (isStorageSensitiveUser()) {
            CipsLogger.getInstance().log(TAG, "AutoCleanABTestKeyForFramework 存储框架", framework, "命中存储敏感实验策略");
            return STORAGE_SENSITIVE_CLEAN_VALUE;
        }
        // The framework id is looked up by its decimal string, the same key form that
        // getBusinessTestKey uses for business names.
        String testKey = StrategyRepository.getTestKey(String.valueOf(framework));
        CipsLogger.getInstance().log(TAG, "AutoCleanABTestKeyForFramework 存储框架", framework, "getTestKey:", testKey);
        return testKey;
    }

    /**
     * 根据业务获取实验分组key值
     */
    public static String getBusinessTestKey(Object businessKey) {
        if (isStorageSensitiveUser()) {
            CipsLogger.getInstance().log(TAG, "AutoCleanABTestKeyForFramework 业务", businessKey, "命中存储敏感实验策略");
            return STORAGE_SENSITIVE_CLEAN_VALUE;
        }
        // reportLruClean and reportFileDownload pass their framework string here, so numeric
        // framework ids also reach this lookup as strings.
        String testKey = StrategyRepository.getTestKey(String.valueOf(businessKey));
        CipsLogger.getInstance().log(TAG, "AutoCleanABTestKeyForFramework 业务", businessKey, "getTestKey:", testKey);
        return testKey;
    }

    public static boolean isAutoCleanEnabled() {
        return CipsHost.config.isAutoCleanEnabled();
    }

    //每天仅检测一次
    private static boolean isLowFreqAndStorage(Context context) {
        // Only the first call in a process does the work; later calls return the memo. The context
        // is only checked for null, while storage is always opened with CipsHost.appContext.
        if (lowFreqStorageCache == null) {
            if (context == null) {
                return false;
            }
            CIPStorageCenter storageCenter = CIPStorageCenter.instance(CipsHost.appContext, "mtplatform_cipsMetrics");
            long now = System.currentTimeMillis();
            long lastCheckTimestamp = storageCenter.getLong(LOW_FREQ_STORAGE_TIMESTAMP_KEY, 0L);
            // A missing timestamp reads as 0 (day 0), so on a first run sameDay is false and a
            // fresh check is attempted.
            boolean sameDay = now / ONE_DAY_MILLIS == lastCheckTimestamp / ONE_DAY_MILLIS;
            if (sameDay) {
                //同一天内只检查一次
                return lowFreqStorageCache = storageCenter.getBoolean(LOW_FREQ_STORAGE_KEY, false);
            } else {
                // The fresh check needs a frequency record written on the current day; otherwise
                // it returns false without memoising or persisting anything, so the next call
                // tries again.
                long timestamp = storageCenter.getLong(FREQUENCY_TIMESTAMP_KEY, -1L);
                if (timestamp == -1L) {
                    //没有频次记录，跳过
                    return false;
                } else {
                    // Example: now on day 19700 and frequency timestamp on day 19699 gives a
                    // difference of 1, so the check is skipped.
                    sameDay = now / ONE_DAY_MILLIS - timestamp / ONE_DAY_MILLIS == 0;
                    if (!sameDay) {
                        //频次记录不是当天的，跳过
                        return false;
                    }
                }

                // Active days must be 0 to 4 and the app must have been in use for at least 30
                // days; a missing value (-1) for either one marks the user as not low-frequency.
                int activeDays = storageCenter.getInteger(ACTIVE_DAYS_KEY, -1);
                if (activeDays < 0 || activeDays >= 5 || storageCenter.getLong(DAYS_SINCE_FIRST_USE_KEY, -1L) < 30L) {
                    lowFreqStorageCache = false;
                }
                // Still null here means the activity rules passed, so storage decides.
                if (lowFreqStorageCache == null) {
                    double freeSize = (double) getStorageFreeSize();
                    double totalSize = (double) getStorageTotalSize();
                    // Example: total 64,000 MB and free 7,000 MB gives a limit of 7,680 MB, and
                    // 7,000 < 7,680 makes the user low-frequency.
                    lowFreqStorageCache = freeSize < totalSize * 0.12;
                }
                //存本地，避免重复查询
                storageCenter.setLong(LOW_FREQ_STORAGE_TIMESTAMP_KEY, now);
                // Persisting the result with the current timestamp lets a later process on the
                // same day reuse it without running the checks.
                storageCenter.setBoolean(LOW_FREQ_STORAGE_KEY, lowFreqStorageCache);
            }
        }
        // Unboxing the memo is safe here because every path that reaches this line has assigned
        // it.
        return lowFreqStorageCache;
    }

    public static void setStorageSensitive(boolean storageSensitiveCache) {
        // Updates the in-memory memo and the persisted flag together, so isStorageSensitiveUser
        // sees the new value at once and after a restart.
        CIPStorageCenter storageCenter = CIPStorageCenter.instance(CipsHost.appContext, "mtplatform_cipsMetrics");
        CIPSStrategy.storageSensitiveCache = storageSensitiveCache;

        storageCenter.setBoolean(STORAGE_SENSITIVE_KEY, CIPSStrategy.storageSensitiveCache);
    }

    public static boolean isStorageSensitiveEnabled() {
        return CipsHost.config.isStorageSensitiveEnabled();
    }

    public static boolean isStorageSensitiveUser() {
        // The switch is checked first, so with the experiment off the persisted flag is never read
        // and the answer is false.
        if (storageSensitiveSwitchCache == null) {
            storageSensitiveSwitchCache = isStorageSensitiveEnabled();
        }
        if (!storageSensitiveSwitchCache) {
            //若未开启实验，直接返回
            return false;
        }

        // The persisted flag is loaded only once; later changes arrive only through
        // setStorageSensitive.
        if (storageSensitiveCache == null) {
            CIPStorageCenter storageCenter = CIPStorageCenter.instance(CipsHost.appContext, "mtplatform_cipsMetrics");
            storageSensitiveCache = storageCenter.getBoolean(STORAGE_SENSITIVE_KEY, false);
        }
        return storageSensitiveCache;
    }

    //返回transThreshold的状态
    public static int getTransStatus() {
        // Returns -1 when the transition threshold is missing or disabled, otherwise STATUS_TRANS
        // (1) or STATUS_NORMAL (0).
        Threshold transThreshold = CipsHost.config.getTransThreshold();
        if (transThreshold == null || !transThreshold.enabled) {
            return -1;
        } else {
            return isLowFreqAndStorageTrans() ? STATUS_TRANS : STATUS_NORMAL;
        }
    }

    public static boolean isLowFreqAndStorageTrans() {
        // While the threshold is disabled the memo stays null, so enabling it later in the process
        // still triggers a check.
        if (lowFreqTransCache == null) {
            Threshold transThreshold = CipsHost.config.getTransThreshold();
            if (transThreshold == null || !transThreshold.enabled) {
                //如果未开此实验，直接返回
                return false;
            } else {
                CIPStorageCenter storageCenter = CIPStorageCenter.instance(CipsHost.appContext, "mtplatform_cipsMetrics");
                long now = System.currentTimeMillis();
                long lastCheckTimestamp = storageCenter.getLong(LOW_FREQ_TRANS_TIMESTAMP_KEY, 0L);
                // A result computed earlier on the same day index, possibly by another process, is
                // reused from storage.
                boolean sameDay = now / CIPSStrategy.ONE_DAY_MILLIS == lastCheckTimestamp / CIPSStrategy.ONE_DAY_MILLIS;
                if (sameDay) {
                    return lowFreqTransCache = storageCenter.getBoolean(LOW_FREQ_TRANS_KEY, false);
                }
                // A missing active-days value reads as -1, which is below any limit of 0 or more,
                // so then only the free-space ratio decides.
                int activeDaysRealtime = storageCenter.getInteger(ACTIVE_DAYS_KEY, -1);

                // Example: limit 7, active days 3, ratio 0.15, total 64,000 MB, free 8,000 MB
                // gives 8,000 < 9,600, so the result is true.
                if (activeDaysRealtime < transThreshold.activeDaysLimit && getStorageFreeSize() < getStorageTotalSize() * transThreshold.ratio) {
                    lowFreqTransCache = true;
                } else {
                    lowFreqTransCache = false;
                }

                // The result is persisted with today's timestamp so the same-day branch can serve
                // it.
                storageCenter.setLong(LOW_FREQ_TRANS_TIMESTAMP_KEY, now);
                storageCenter.setBoolean(LOW_FREQ_TRANS_KEY, lowFreqTransCache);
            }
        }
        return lowFreqTransCache;

    }

    public static CIPSStrategy.LruConfig getLruConfigFromEntry(StrategyConfigs.StrategyEntry strategyEntry) {
        // Returns null when no entry is given or the entry is disabled; otherwise the config field
        // matching the user class.
        if (strategyEntry == null || !strategyEntry.enabled) {
            return null;
        } else {
            // Storage-sensitive wins over low frequency, which wins over the normal config, the
            // same precedence the LRU lookups below use.
            if (isStorageSensitiveUser()) {
                return strategyEntry.storageSensitiveConfig;
            } else if (isLowFreqUser() || isLowFreqAndStorageTrans()) {
                //命中低频，低存储，低频低存储
                return strategyEntry.lowFreqConfig;
            } else {
                //正常用户不区分实验与否
                return strategyEntry.normalConfig;
            }
        }
    }

    //获取某一个framework的LRU配置
    public static LruConfig getFrameworkLruConfig(final int framework) {
        return getFrameworkLruConfig(framework, null);
    }

    //获取某一个framework的LRU配置
    public static LruConfig getFrameworkLruConfig(final int framework, Context context) {
        // Framework entries are keyed by the decimal string of the id.
        Map<String, StrategyConfigs.StrategyEntry> map = CipsHost.config.getStrategyEntries();
        if (map != null) {
            StrategyConfigs.StrategyEntry strategyEntry = map.get(String.valueOf(framework));
            if (strategyEntry != null && strategyEntry.enabled) {
                if (isStorageSensitiveUser()) {
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithFramework 业务:", framework, "存储敏感用户LRU配置");
                    // Storage-sensitive users get maxSize 0 and duration 0 for this framework, but
                    // the remote whitelist is kept.
                    return new LruConfig(0, 0,
                            strategyEntry.whitelist != null ? Arrays.asList(strategyEntry.whitelist) : null);
                } else if (isLowFreqUser(context) || isLowFreqAndStorageTrans()) {
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithFramework 业务:", framework, "低频低存储用户LRU配置");
                    //命中低频，低存储，低频低存储
                    return strategyEntry.lowFreqConfig;
                } else {
                    // For normal users an experiment config from StrategyRepository takes priority
                    // over the entry's normalConfig.
                    LruConfig donotMergeLruConfig = StrategyRepository.getLruConfig(String.valueOf(framework));
                    if (donotMergeLruConfig != null) {
                        // The experiment config's whitelist is replaced on the object the
                        // repository returned, with the whitelist of the current remote entry.
                        donotMergeLruConfig.whitelist = strategyEntry.whitelist != null ? Arrays.asList(strategyEntry.whitelist) : null;
                        CipsLogger.getInstance().log(TAG, "getLRUConfigWithFramework 业务:", framework, "实验LRU配置:", donotMergeLruConfig);
                        //实验配置使用当前配置的白名单
                        return donotMergeLruConfig;
                    }
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithFramework 业务:", framework, "正常用户LRU配置");
                    return strategyEntry.normalConfig;
                }
            }
        }
        // Reached when there is no map, no entry, or a disabled entry: sensitive users get a zero
        // config without a whitelist, and others get the client preset for their class.
        if (isStorageSensitiveUser()) {
            CipsLogger.getInstance().log(TAG, "getLRUConfigWithFramework 业务:", framework, "存储敏感用户LRU配置（config为空）");
            return new LruConfig(0, 0);
        }
        //没命中配置，使用客户端预设
        return LruConfig.LruPresets.getPresetForFramework(framework, isLowFreqUser(context) || isLowFreqAndStorageTrans());
    }

    public static LruConfig getBusinessLruConfig(final String business) {
        return getBusinessLruConfig(business, null);
    }

    public static LruConfig getBusinessLruConfig(final String business, Context context) {
        // Business entries are looked up by the raw business string; the rest mirrors
        // getFrameworkLruConfig.
        Map<String, StrategyConfigs.StrategyEntry> map = CipsHost.config.getStrategyEntries();
        if (map != null) {
            StrategyConfigs.StrategyEntry strategyEntry = map.get(business);
            if (strategyEntry != null && strategyEntry.enabled) {
                if (isStorageSensitiveUser()) {
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithBusiness 业务:", business, "存储敏感用户LRU配置");
                    return new LruConfig(0, 0,
                            strategyEntry.whitelist != null ? Arrays.asList(strategyEntry.whitelist) : null);
                } else if (isLowFreqUser(context) || isLowFreqAndStorageTrans()) {
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithBusiness 业务:", business, "低频低存储LRU配置");
                    return strategyEntry.lowFreqConfig;
                } else {
                    // As for frameworks, the experiment config's whitelist is replaced with the
                    // current entry's whitelist before it is returned.
                    LruConfig abTestLruConfig = StrategyRepository.getLruConfig(business);
                    if (abTestLruConfig != null) {
                        abTestLruConfig.whitelist = strategyEntry.whitelist != null ? Arrays.asList(strategyEntry.whitelist) : null;
                        CipsLogger.getInstance().log(TAG, "getLRUConfigWithBusiness 业务:", business, "实验LRU配置:", abTestLruConfig);
                        return abTestLruConfig;
                    }
                    CipsLogger.getInstance().log(TAG, "getLRUConfigWithBusiness 业务:", business, "正常用户LRU配置");
                    return strategyEntry.normalConfig;
                }
            }
        }
        // Without a matching enabled entry, presets are chosen by name, so "mrn", "mmp", "msc" and
        // "titansx" match case-insensitively.
        if (isStorageSensitiveUser()) {
            CipsLogger.getInstance().log(TAG, "getLRUConfigWithBusiness 业务:", business, "存储敏感用户LRU配置（config 为空）");
            return new LruConfig(0, 0);
        }
        //没有配置使用客户端预设
        return LruConfig.LruPresets.getPresetForKey(business, isLowFreqUser(context) || isLowFreqAndStorageTrans());
    }

    //调用客户端实现的LRU清理后的上报
    public static void reportLruClean(@CIPSFramework final int framework, final CleanSummary cleanSummary) {
        // The true flag makes the later config lookup parse the string back into a framework id
        // instead of treating it as a business.
        reportLruClean(String.valueOf(framework), cleanSummary, true);
    }

    //调用客户端实现的LRU清理后的上报
    public static void reportLruClean(final String framework, final CleanSummary cleanSummary) {
        reportLruClean(framework, cleanSummary, false);
    }

    private static void reportLruClean(final String framework, final CleanSummary cleanSummary, final boolean isFramework) {
        // Nothing is recorded or sent unless debug is enabled, a summary is given and LRU
        // reporting is enabled in config; cleanStatus is also left unchanged then.
        if (!sDebugEnabled || cleanSummary == null || !CipsHost.config.isLruCleanReportEnabled()) {
            return;
        }
        // Storing the summary on the serial thread keeps writes to the shared cache in order
        // without locking.
        CipsHost.executor.runOnSerialThread(new Runnable() {
            @Override
            public void run() {
                cleanHandlers.putCleanSummary(framework, cleanSummary);
            }
        });

        // Metrics are built off the calling thread; the success and failure events are sent only
        // when the matching list is non-null.
        CipsHost.executor.runInBackground(new Runnable() {
            @Override
            public void run() {
                long totalSuccessSize = 0L;
                if (cleanSummary.successItems != null) {
                    JSONObject successInfos = new JSONObject();
                    for (CleanEntry entry : cleanSummary.successItems) {
                        // Entries of size 0 or less are left out of both the total and the JSON
                        // detail.
                        if (entry.size > 0) {
                            totalSuccessSize += entry.size;
                            try {
                                // Entries whose joined key repeats overwrite each other in the
                                // JSON object, while all their sizes still add to the total.
                                successInfos.put(joinKey(entry.businessName, entry.subKey, -1, null), entry.size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(FRAMEWORK_KEY, framework);
                    params.put(CLEAN_STRATEGY_KEY, CIPSStrategy.CLEAN_STRATEGY_LRU);
                    params.put(USER_STORAGE_TYPE_KEY, getStorageType());
                    params.put(AUTO_CLEAN_AB_TEST_KEY, getBusinessTestKey(framework));
                    CipsHost.reportWithExtra(LRU_CLEAN_EVENT, "", totalSuccessSize, params, false, "m2", successInfos.toString());
                    Log.i(TAG, LRU_CLEAN_EVENT + " " + params);
                }
                // Failure keys also include the failure type (when positive) and the reason, so
                // different reasons for the same item stay separate.
                long totalFailedSize = 0L;
                if (cleanSummary.failedItems != null) {
                    JSONObject failedInfos = new JSONObject();
                    for (CleanEntry entry : cleanSummary.failedItems) {
                        if (entry.size > 0) {
                            totalFailedSize += entry.size;
                            try {
                                failedInfos.put(joinKey(entry.businessName, entry.subKey, entry.type, entry.reason), entry.size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(FRAMEWORK_KEY, framework);
                    params.put(CLEAN_STRATEGY_KEY, CIPSStrategy.CLEAN_STRATEGY_LRU);
                    params.put(USER_STORAGE_TYPE_KEY, getStorageType());
                    params.put(AUTO_CLEAN_AB_TEST_KEY, getBusinessTestKey(framework));
                    CipsHost.reportWithExtra(LRU_CLEAN_FAILED_EVENT, "", totalFailedSize, params, false, "m2", failedInfos.toString());
                    Log.i(TAG, LRU_CLEAN_FAILED_EVENT + " " + params);
                }

                LruConfig config;
                if (isFramework) {
                    // A framework string that does not parse as an int becomes -1, which resolves
                    // to the DEFAULT preset unless a remote entry exists for "-1".
                    config = getFrameworkLruConfig(ParseUtils.parseInt(framework, -1));
                } else {
                    config = getBusinessLruConfig(framework);
                }
                //仅上报设置了容量上限的配置
                if (config.maxSize < MAX_CLEAN_SIZE) {
                    // Only configs with a real size cap (maxSize below 10240) are reported,
                    // together with both totals and the summary's frameworkId.
                    LruReporter.report(framework, config, cleanSummary.frameworkId, totalSuccessSize, totalFailedSize);
                }
            }
        });
        // Set as soon as the background tasks are queued, before they finish.
        cleanStatus = CLEAN_STRATEGY_LRU;
    }

    private static String joinKey(String business, String subKey, int type, String reason) {
        // Joins the non-empty parts with "_": ("a", "b", 2, "x") gives "a_b_2_x"; ("a", "b", -1,
        // null) gives "a_b"; an empty business with subKey "b" gives "_b".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(business)) {
            builder.append(business);
        }
        if (!TextUtils.isEmpty(subKey)) {
            builder.append("_");
            builder.append(subKey);
        }
        // Success and download callers pass -1, so the type is only added for failure entries with
        // a positive type.
        if (type > 0) {
            builder.append("_");
            builder.append(type);
        }
        if (!TextUtils.isEmpty(reason)) {
            builder.append("_");
            builder.append(reason);
        }
        return builder.toString();
    }

    public static void reportFileDownload(@CIPSFramework final int framework, final CleanReport cleanReport) {
        reportFileDownloadInternal(String.valueOf(framework), cleanReport);
    }

    public static void reportFileDownload(final String framework, final CleanReport cleanReport) {
        reportFileDownloadInternal(framework, cleanReport);
    }

    private static void reportFileDownloadInternal(final String framework, final CleanReport cleanReport) {
        // Same gating and threading as the LRU report, but with the file-download config switch
        // and without touching cleanStatus.
        if (!sDebugEnabled || cleanReport == null || !CipsHost.config.isFileDownloadReportEnabled()) {
            return;
        }
        // The report is recorded in the shared cache on the serial thread, apart from the metric
        // upload.
        CipsHost.executor.runOnSerialThread(new Runnable() {
            @Override
            public void run() {
                cleanHandlers.putCleanReport(framework, cleanReport);
            }
        });

        CipsHost.executor.runInBackground(new Runnable() {
            @Override
            public void run() {
                long totalFileSize = 0L;
                if (cleanReport.items != null) {
                    JSONObject fileInfos = new JSONObject();
                    for (CleanItem entry : cleanReport.items) {
                        // Items of size 0 or less are skipped; repeated joined keys overwrite
                        // earlier ones in the JSON while still adding to totalFileSize.
                        if (entry.size > 0) {
                            totalFileSize += entry.size;
                            try {
                                fileInfos.put(joinKey(entry.businessName, entry.subKey, -1, null), entry.size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(FRAMEWORK_KEY, framework);
                    params.put(USER_STORAGE_TYPE_KEY, getStorageType());
                    params.put(AUTO_CLEAN_AB_TEST_KEY, getBusinessTestKey(framework));
                    CipsHost.reportWithExtra(FILE_DOWNLOAD_EVENT, "", totalFileSize, params, false, "m2", fileInfos.toString());
                    Log.i(TAG, FILE_DOWNLOAD_EVENT + " " + params);
                }
            }
        });
    }

    /**
     * 注册框架的一键清理处理器
     *
     * @param framework       框架
     * @param cleanSummaryCmd 执行清理并返回清理结果
     */
    public static void registerOneTouchCleanHandler(@CIPSFramework int framework, Callable<CleanSummary> cleanSummaryCmd) {
        // Registration is ignored unless debug is enabled, so without enableDebug a one-touch
        // clean runs no framework handlers and only counts cache.
        if (!sDebugEnabled){
            return;
        }
        oneTouchCleanHandlers.put(framework, cleanSummaryCmd);
        Log.w(CIPSStrategy.class.getSimpleName(), "registerOneTouchCleanHandler: " + framework);
    }

    public interface CleanCallback {
        public void onCleaned(long totalSize);
    }

    /**
     * 触发主动清理，完成后回调清理的总大小
     *
     * @param cleanCallback 清理完成回调
     */
    public static void onActiveCleanTriggered(CleanCallback cleanCallback) {
        // A null callback ends the call before any cleanup, so nothing is measured or deleted.
        if (cleanCallback == null) {
            CipsLogger.getInstance().log(TAG, "onActiveCleanTriggered cleanCallback为空直接返回");
            return;
        }

        // With auto clean disabled the callback runs synchronously on the caller's thread, and
        // cleanStatus is left unchanged.
        if (!isAutoCleanEnabled()) {
            //关闭自动清理只清理cache区
            long cleanTotalSize = 0L + getCleanableCacheSize();
            cleanCallback.onCleaned(cleanTotalSize);
            CipsLogger.getInstance().log(TAG, "onActiveCleanTriggered cleanTotalSize:", cleanTotalSize);
            return;
        }

        // Set before the background run starts, so shouldDisablePredownload starts returning true
        // for users who reach that check right away.
        cleanStatus = FRAMEWORK_ALL;
        runOneTouchClean(cleanCallback, cleanStatus);
    }

    private static long getCleanableCacheSize() {
        // Sizes the internal and external cache directories without deleting them, but it does
        // delete the two webview databases.
        long cleanableCacheSize = 0L;
        try {
            // Any Throwable stops the sum where it is and returns the partial total instead of
            // failing.
            cleanableCacheSize += StorageUtils.getFileSize(CipsHost.appContext.getCacheDir());
            String state = Environment.getExternalStorageState();
            // The webview databases are only counted and deleted when external storage is mounted.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File externalCacheDir = CipsHost.appContext.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cleanableCacheSize += StorageUtils.getFileSize(externalCacheDir);
                }
                //统计并删除webview数据库
                cleanableCacheSize += StorageUtils.getFileSize(CipsHost.appContext.getDatabasePath("webview.db"));
                cleanableCacheSize += StorageUtils.getFileSize(CipsHost.appContext.getDatabasePath("webviewCache.db"));
                // Deletion comes after sizing, so the returned total includes the removed
                // databases.
                CipsHost.appContext.deleteDatabase("webview.db");
                CipsHost.appContext.deleteDatabase("webviewCache.db");
            }
        } catch (Throwable t) {

        }
        return cleanableCacheSize;
    }

    /**
     * 调用各个框架注册的清理操作并上报
     *
     * @param cleanCallback 清理完成回调
     * @param cleanStrategy 上报的清理策略
     */
    private static void runOneTouchClean(final CleanCallback cleanCallback, final int cleanStrategy) {
        // The whole clean runs on a background thread, and the callback is invoked from that
        // thread.
        CipsHost.executor.runInBackground(new Runnable() {
            @Override
            public void run() {
                long cleanTotalSize = 0L;

                // Iterates the concurrent map, so handlers registered during the run may or may
                // not be called.
                Iterator<Map.Entry<Integer, Callable<CIPSStrategy.CleanSummary>>> iterator = oneTouchCleanHandlers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Callable<CIPSStrategy.CleanSummary>> entry = iterator.next();
                    long currentCleanSize = 0L;
                    long cleanSuccessSize = 0L;
                    long cleanFailedSize = 0L;
                    int framework = entry.getKey();
                    Callable<CIPSStrategy.CleanSummary> cleanSummaryCommand = entry.getValue();
                    JSONArray infos = new JSONArray();
                    // A missing handler, a null summary, a null success list or any exception
                    // still leads to a report for this framework, with size 0 and possibly empty
                    // infos.
                    if (cleanSummaryCommand != null) {
                        try {
                            CIPSStrategy.CleanSummary cleanSummary = cleanSummaryCommand.call();
                            if (cleanSummary != null && cleanSummary.successItems != null) {
                                for (CIPSStrategy.CleanEntry cleanEntry : cleanSummary.successItems) {
                                    // Unlike the LRU report, every entry size is added here,
                                    // including 0 or negative ones.
                                    cleanSuccessSize += cleanEntry.size;
                                }
                                currentCleanSize += cleanSuccessSize;
                                //统计清理失败大小
                                if (cleanSummary.failedItems != null) {
                                    for (CIPSStrategy.CleanEntry cleanEntry : cleanSummary.failedItems) {
                                        cleanFailedSize += cleanEntry.size;
                                    }
                                }
                                // Only successful sizes count toward the freed total; the failed
                                // size is reported only in this info record.
                                JSONObject info = new JSONObject();
                                info.put(FRAMEWORK_KEY, framework);
                                info.put("cleanSuccessSize", cleanSuccessSize);
                                info.put("cleanFailedSize", cleanFailedSize);
                                infos.put(info);
                            }
                        } catch (Throwable t) {

                        }
                    }

                    // Example: handlers freeing 300 and 200 with 50 failed give cleanTotalSize 500
                    // before the cache size is added.
                    cleanTotalSize += currentCleanSize;
                    Map<String, Object> params = new HashMap<>();
                    params.put(USER_STORAGE_TYPE_KEY, getStorageType());
                    //各个框架的执行信息
                    params.put(INFOS_KEY, infos.toString());
                    params.put(CLEAN_STRATEGY_KEY, cleanStrategy);
                    // Each framework is reported with its own experiment key, or the
                    // storage-sensitive key for sensitive users.
                    params.put(AUTO_CLEAN_AB_TEST_KEY, getFrameworkTestKey(framework));
                    CipsHost.report(ONE_TOUCH_CLEAN_EVENT, "", currentCleanSize, params, true);
                    Log.i(TAG, ONE_TOUCH_CLEAN_EVENT + " " + currentCleanSize + " " + params);
                }

                // Cache directories are measured and the webview databases deleted after all
                // handlers have run, and the result is added to the total passed to the callback.
                cleanTotalSize += getCleanableCacheSize();

                cleanCallback.onCleaned(cleanTotalSize);
                CipsLogger.getInstance().log(TAG, "onCleanTriggered cleanTotalSize:", cleanTotalSize);
            }
        });

    }

    public static long getStorageTotalSize() {
        // Size of the partition holding the data directory, computed from StatFs by StorageUtils.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return StorageUtils.getTotalSize(statFs);
    }

    /***
     * data目录可用大小
     */
    public static long getStorageFreeSize() {
        // Free space on the same partition; both low-storage checks compare this against a
        // fraction of the total above.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return StorageUtils.getAvailableSize(statFs);
    }

    public static void enableDebug() {
        // No method here sets it back to false, so the enabled state lasts for the life of the
        // process.
        sDebugEnabled = true;
    }

    public static void clearCleanHandlers() {
        // Empties the shared cache of recorded summaries and reports that the report methods fill.
        cleanHandlers.clear();
    }

    public static void handleProcessStart(Context context, String path) {
        // The repository is initialised only in the main process (process name equal to the
        // package name, ignoring case) and only for one fixed package name.
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        String packageName = context.getPackageName();
        if (currentProcessName.equalsIgnoreCase(packageName) && packageName.equals("com.sankuai.meituan")) {
            StrategyRepository.init(path);
        }
    }

    static {
        // Runs when the class is loaded, so the cache exists before any report or clear call.
        cleanHandlers = new CleanHandlerCache();
    }

    /**
     * 空间清理策略配置类
     */
    public static class LruConfig {
        /**
         * Strategy strings accepted by the four-argument constructor.
         */
        static final String MAX_SIZE_LRU = "max_size_lru";
        static final String DURATION_LRU = "duration_lru";

        /**
         * Only read by toString here; maxSize and duration carry the limits.
         */
        boolean enabled;
        /**
         * 最大容量
         */
        public int maxSize;
        /**
         * 持续时长
         */
        public int duration;
        /**
         * 策略
         */
        public int strategy = CLEAN_STRATEGY_LRU;
        /**
         * 白名单
         */
        public List<String> whitelist;

        public LruConfig(int maxSize, int duration) {
            this.maxSize = maxSize;
            this.duration = duration;
        }

        public LruConfig(int maxSize, int duration, List<String> whitelist) {
            this.maxSize = maxSize;
            this.duration = duration;
            this.whitelist = whitelist;
        }

        /**
         * "max_size_lru" gives CLEAN_STRATEGY_LRU and "duration_lru" gives
         * CLEAN_STRATEGY_ONE_TOUCH; any other string, including null, keeps the default
         * CLEAN_STRATEGY_LRU.
         */
        public LruConfig(int maxSize, int duration, List<String> whitelist, String strategy) {
            this(maxSize, duration, whitelist);
            if (TextUtils.equals(MAX_SIZE_LRU, strategy)) {
                this.strategy = CLEAN_STRATEGY_LRU;
            } else if (TextUtils.equals(DURATION_LRU, strategy)) {
                this.strategy = CLEAN_STRATEGY_ONE_TOUCH;
            }
        }

        @Override
        public String toString() {
            return "enable:" + enabled + ",maxSize:" + maxSize + ",duration:" + duration + ",strategy:" + strategy + ",whitelist:" + whitelist;
        }

        static class LruPresets {
            /**
             * Built-in (maxSize, duration) pairs used when no remote entry applies; the
             * storage-sensitive variants are chosen for low-frequency users.
             */
            static final LruConfig MRN_NORMAL = new LruConfig(150, 3);
            static final LruConfig MRN_STORAGE_SENSITIVE = new LruConfig(0, 1);
            static final LruConfig MMP_NORMAL = new LruConfig(90, 0);
            static final LruConfig MMP_STORAGE_SENSITIVE = new LruConfig(20, 0);
            static final LruConfig MSC_NORMAL = new LruConfig(80, 0);
            static final LruConfig MSC_STORAGE_SENSITIVE = new LruConfig(20, 0);
            static final List<String> TITANSX_WHITELIST = Arrays.asList(new String[]{"titansx_46c2390461a417a1798f0087e9e521ff", "titansx_67e996c17b316828199b9e5abdb8d6de"});
            static final LruConfig TITANSX_NORMAL = new LruConfig(90, 0, TITANSX_WHITELIST);
            static final LruConfig TITANSX_STORAGE_SENSITIVE = new LruConfig(20, 0, TITANSX_WHITELIST);
            /**
             * Preset for key "5": maxSize 10240 with duration 14 and the duration strategy.
             */
            static final LruConfig DURATION_LRU = new LruConfig(10240, 14, null, LruConfig.DURATION_LRU);
            /**
             * Fallback of 10240 and 365, equal to MAX_CLEAN_SIZE and MAX_DAYS, so it never passes
             * the LRU report size check.
             */
            static final LruConfig DEFAULT = new LruConfig(MAX_CLEAN_SIZE, MAX_DAYS);

            static LruConfig getPresetForFramework(int framework, boolean isLowFreqUser) {
                return getPresetForKey(String.valueOf(framework), isLowFreqUser);
            }

            static LruConfig getPresetForKey(String key, boolean isLowFreqUser) {
                // A null or empty key returns DEFAULT.
                if (TextUtils.isEmpty(key)) {
                    return DEFAULT;
                }
                // Each branch matches either a numeric id string or a lower-cased name, so "1" and
                // "MRN" both pick the mrn presets.
                if (TextUtils.equals(key, String.valueOf(FRAMEWORK_ONE)) || TextUtils.equals("mrn", key.toLowerCase())) {
                    if (isLowFreqUser) {
                        return MRN_STORAGE_SENSITIVE;
                    } else {
                        return MRN_NORMAL;
                    }
                } else if (TextUtils.equals(key, String.valueOf(FRAMEWORK_TWO)) || TextUtils.equals("mmp", key.toLowerCase())) {
                    if (isLowFreqUser) {
                        return MMP_STORAGE_SENSITIVE;
                    } else {
                        return MMP_NORMAL;
                    }
                } else if (TextUtils.equals(key, String.valueOf(FRAMEWORK_THREE)) || TextUtils.equals("msc", key.toLowerCase())) {
                    if (isLowFreqUser) {
                        return MSC_STORAGE_SENSITIVE;
                    } else {
                        return MSC_NORMAL;
                    }
                } else if (TextUtils.equals(key, String.valueOf(STORAGE_TYPE_NORMAL)) || TextUtils.equals("titansx", key.toLowerCase())) {
                    if (isLowFreqUser) {
                        return TITANSX_STORAGE_SENSITIVE;
                    } else {
                        return TITANSX_NORMAL;
                    }
                } else if (TextUtils.equals(key, String.valueOf(STORAGE_TYPE_FORCED))) {
                    return DURATION_LRU;
                }
                // Any other key, such as a business name with no preset, gets DEFAULT.
                return DEFAULT;
            }
        }
    }

    /**
     * One downloaded item in a file-download report; only items with a positive size are counted.
     */
    public static class CleanItem {
        public String businessName;
        public String subKey;
        public long size;
    }

    /**
     * Payload of reportFileDownload; extras are not read by the reporting code here.
     */
    public static class CleanReport {
        public List<CleanItem> items;
        public Map<String, String> extras;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSCleanFailedType {
    }

    /**
     * One item in a clean summary; type and reason only affect the keys of the failure metrics.
     */
    public static class CleanEntry {
        public String businessName;
        public String subKey;
        /**
         * 清理失败类型
         */
        public int type;
        /**
         * 清理失败原因
         */
        public String reason;
        public long size;
    }

    /**
     * Result of one LRU or one-touch clean; frameworkId is passed to LruReporter and both lists
     * may be null.
     */
    public static class CleanSummary {
        public int frameworkId;
        public int businessId;
        public long totalSize;
        public Map<String, String> extraInfo;

        public List<CleanEntry> successItems;
        /**
         * 清理失败的文件
         */
        public List<CleanEntry> failedItems;
    }

    /**
     * Experiment threshold read by isLowFreqAndStorageTrans: the user hits it when active days are
     * below activeDaysLimit and free space is below ratio times total space.
     */
    public static class Threshold {
        boolean enabled;
        double ratio;//OS剩余空间占总空间的比例
        int activeDaysLimit;//OS活跃天数

        public Threshold(boolean enabled, double ratio, int activeDaysLimit) {
            this.enabled = enabled;
            this.ratio = ratio;
            this.activeDaysLimit = activeDaysLimit;
        }

    }
}
