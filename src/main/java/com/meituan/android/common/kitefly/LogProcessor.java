/*
 * Routes logs through a chain of processors, then either uploads them at once or stores them in a
 * database cache that is uploaded later in batches. Each process call hands the log to mNext; the
 * chain ends at a link with no next processor, which logs the end and returns false. Cached logs
 * are flushed when the app has no started activities and when the first instance is built. A flush
 * is held back until REQUEST_GAP seconds have passed since the last successful one, a time kept in
 * a file under a ProcessLock. The executor, the in-memory batch logArray with its arrayLock, and
 * the first-run and callback-registration flags are static, so every instance shares them.
 */
package com.meituan.android.common.kitefly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.common.kitefly.utils.CommonInfoUtils;
import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.kitefly.utils.Logw;
import com.meituan.android.common.kitefly.utils.ProcessLock;
import com.meituan.android.common.kitefly.utils.RobustApkHashUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogProcessor {

    protected final LogCacher mCacher;
    final Context mContext;
    /**
     * Next link in the chain; null marks this processor as the last one.
     */
    LogProcessor mNext;
    private final LogUploader mUploader;
    /**
     * Holds the time of the last successful cached upload, in milliseconds, stored as one
     * serialized long.
     */
    private final File mRequestTimeFile;
    /**
     * Shared by all instances; the clear, insert and common-info tasks are skipped when it is
     * null.
     */
    static ExecutorService mExecutorService = Jarvis.a("Babel-LogProcessor");
    // fly两次上报的间隔（秒）
    static int REQUEST_GAP = 5;
    // kitefly单条批量上报或即时上报最大阈值
    static int REQUEST_THRESHOLD = 20;
    // 缓存满批量条数
    static int BATCH_THRESHOLD = 200;
    // wifi网络下默认是否计算lostlog指数
    static boolean CALCULATE_INDEX = false;
    // 是否已初始化kitefly
    private static volatile boolean isFirst = false;
    // 是否已进行application回调注册
    private static boolean isApplicationRegister = false;
    /**
     * Serializes reportCachedLog so two flushes cannot upload and delete the same cached rows at
     * once.
     */
    private static final Object cacheLock = new Object();
    final static Object arrayLock = new Object();
    /**
     * Copy-on-write, so loggers can append while a batch insert iterates the list; the batch step
     * itself runs under arrayLock.
     */
    static List<Log> logArray = new CopyOnWriteArrayList<>();

    LogProcessor(Context context, LogCacher cacher, LogUploader uploader) {
        mContext = context;
        mCacher = cacher;
        mUploader = uploader;
        // 标识文件
        mRequestTimeFile =
                new File(context.getCacheDir() + "/kitefly", "last_notrealtime_request_time");
        // The first instance to find isFirst false flushes whatever cache is left and queues the
        // common-info log.
        if (!isFirst) {
            // 清理缓存
            clearDB();
            // 上报Kitefly初始化相关信息，比如apkhash
            reportCommonInfo(context);
            isFirst = true;
        }
    }

    /**
     * Runs the common-info work on the executor so the constructor does not block on it.
     */
    private void reportCommonInfo(final Context context) {
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    uploadCommonInfo(context);
                }
            });
        }
    }

    private void uploadCommonInfo(final Context context){
        // The common-info log is written only when init returns true. It is cached rather than
        // sent, so it goes out with a later flush.
        if(CommonInfoUtils.init(context)){
            Map<String, Object> optional = new HashMap<>();
            optional.put("apkhash", RobustApkHashUtils.readRobustApkHash(context));
            Log.Builder logBuilder = new Log.Builder("");
            Log log = logBuilder.tag("common_info")
                    .status(1)
                    .optional(optional).ts(System.currentTimeMillis())
                    .build();
            justcachingInDB(log);
        }
    }

    // 一次性批量插入
    boolean insertBatchDBInner() {
        // An empty or missing list returns false, so callers never count an empty batch as stored.
        if (logArray == null || mCacher == null || logArray.size() == 0) {
            return false;
        }
        boolean result = mCacher.insertLogs(logArray);
        // The list is cleared only after a successful insert, so a failed batch stays in memory
        // for the next try.
        if (result) {
            logArray.clear();
        }
        return result;
    }

    boolean justcachingInDB(Log log) {
        if (log == null) {
            return false;
        }
        // Returns whatever the cacher reports; a null log gives false above.
        return mCacher.inserLog(log);
    }

    /**
     * Base behaviour: forward to the next link. At the end of the chain, or if a later link
     * throws, the result is false, and the throwable is cached as a crash log.
     */
    boolean process(Log log) {
        boolean done = false;
        try {
            if (mNext == null) {
                Logw.i("FLY_DEBUG", "BaseProcessor end request~");
            } else {
                done = mNext.process(log);
            }
        } catch (Throwable e) {
            reportSelf(e);
        }
        return done;
    }


    /**
     * List form of process, with the same end-of-chain and error handling.
     */
    boolean process(List<Log> log) {
        boolean done = false;
        try {
            if (mNext == null) {
                Logw.i("FLY_DEBUG", "BaseProcessor end request~");
            } else {
                done = mNext.process(log);
            }
        } catch (Throwable e) {
            reportSelf(e);
        }
        return done;
    }

    /**
     * Null or blacklisted logs return false and are dropped without caching. A failed upload
     * caches the log for a later flush. A thrown error records a crash log but does not cache the
     * log itself.
     */
    boolean reportQuickly(Log log) {
        boolean result = false;
        if (log != null && !LogUtils.isInblackList(log.tag)) {
            try {
                String content = LogConvertor.populateLog(mContext, log);
                result = reportInputLog(content);
                if (!result) {
                    justcachingInDB(log);
                }
            } catch (Throwable e) {
                Logw.e("FLY_DEBUG", "LogProcessor reportQuickly", e);
                reportSelf(e);
                result = false;
            }
        }
        return result;
    }


    void registerApplicationCallback(Context context) {
        // The flag is set only after a callback is registered. If no Application can be reached,
        // it stays false and a later call can try again.
        if (!isApplicationRegister) {
            if (context instanceof Application) {
                registerApplicationCallbackInner((Application) context);
                isApplicationRegister = true;
            } else {
                Context ctx = context.getApplicationContext();
                if (ctx != null && ctx instanceof Application) {
                    registerApplicationCallbackInner((Application) ctx);
                    isApplicationRegister = true;
                }
            }
        }
    }

    private void registerApplicationCallbackInner(Application context) {
        if (context != null) {
            context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                // Started minus stopped activities. For example, two starts give 2 and the first
                // stop gives 1, so nothing happens. The second stop gives 0, which triggers the
                // flush.
                private AtomicInteger count = new AtomicInteger(0);

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity != null) {
                        try {
                            count.incrementAndGet();
                        } catch (Throwable e) {

                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    try {
                        if (activity != null) {
                            count.decrementAndGet();
                        }
                        // Uses <= 0 so that stops with no matching start, as when registration
                        // comes after an activity has already started, still trigger a flush.
                        if (count.get() <= 0) {
                            // 将内存中未批量达标的缓存写入到硬盘中
                            insertExistLog();
                            // 将硬盘中的缓存进行清理
                            clearDB();
                        }
                    } catch (Throwable e) {

                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }
            });
        }
    }


    private void insertExistLog() {
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Holds arrayLock so the batch insert and its clear are not interleaved with
                    // another batch insert.
                    synchronized (arrayLock) {
                        insertBatchDBInner();
                    }
                }
            });
        }
    }

    /**
     * Failures while recording the error are swallowed, so error reporting never throws back into
     * the caller.
     */
    void reportSelf(Throwable e) {
        if (e != null) {
            try {
                justcachingInDB(LogUtils.reportLocalCrash(e));
            } catch (Throwable ee) {
            }
        }
    }

    /*
     *  从DB中读取日志上报
     */
    boolean reportCachedLog() {
        synchronized (cacheLock) {
            boolean result = true;
            try {
                Map<String, List<LogEntity>> originResult = mCacher.queryLogs();
                // Works on a copy so blacklisted keys can be removed while the original map is
                // being iterated.
                Map<String, List<LogEntity>> resultData = new HashMap<String, List<LogEntity>>(originResult);
                for (Map.Entry<String, List<LogEntity>> entry : originResult.entrySet()) {
                    if (entry == null || entry.getValue() == null || entry.getValue().size() <= 0) {
                        continue;
                    }
                    LogEntity temp = entry.getValue().get(0);
                    // The whole group is judged by the type of its first entry; blacklisted groups
                    // are deleted from the database without being uploaded.
                    if (temp != null && LogUtils.isInblackList(temp._type)) {
                        resultData.remove(entry.getKey());
                        for (LogEntity item : entry.getValue()) {
                            mCacher.deleteUploadedLog(String.valueOf(item._id));
                        }
                    }
                }

                // The converted map is keyed by request body, and each value lists the cached
                // entities that body carries.
                Map<String, List<LogEntity>> populateLog = LogConvertor.populateCacheLog(mContext, resultData);
                for (Map.Entry<String, List<LogEntity>> entry : populateLog.entrySet()) {
                    boolean reported = reportInputLog(entry.getKey());
                    // One failed group makes the result false, but rows of groups that succeeded
                    // are still deleted. For example, with three groups and two sent, those two
                    // are removed, the result is false and no request time is saved.
                    result &= reported;
                    if (reported) {
                        for (LogEntity entity : entry.getValue()) {
                            mCacher.deleteUploadedLog(String.valueOf(entity._id));
                        }
                    }
                }

            } catch (Exception e) {
                Logw.e("FLY_DEBUG", "LogProcessor reportCachedLog", e);
                reportSelf(e);
                result = false;
            }
            // 本次上报时间重新保存
            if (result) {
                long now = System.currentTimeMillis();
                cacheRequestTime(now);
            }
            return result;
        }
    }

    /**
     * Sends one request body. A null uploader result counts as failure and skips the ratio
     * calculation. On Wi-Fi with CALCULATE_INDEX set, it caches a ratio log with the outcome, the
     * traffic and the averaged timestamp.
     */
    boolean reportInputLog(String content) {
        Logw.i("FLY_DEBUG", "reportInputLog content:" + content);
        LostRatioStatistics.reportLogic(mContext, content);
        UploaderResult res = mUploader.triggerNetOpt(content);
        if (res == null) {
            return false;
        }
        Logw.i("FLY_DEBUG", "reportInputLog result:" + res.isResult);
        LostRatioStatistics.calculateRatio(mContext);
        if(CommonUtils.isWifiConnected(mContext) && CALCULATE_INDEX){
            long createdTime = computeMaxCreatedTime(content);
            Logw.i("FLY_DEBUG", "reportInputLog createdTime:" + createdTime);
            justcachingInDB(LogUtils.reportLocalRatio(res.isResult, res.traffic, createdTime));
        }
        return res.isResult;
    }

    /**
     * Returns the rounded-up mean of every quoted "ts" number in the body, not the maximum. If
     * there are none, or an error occurs, it returns the current time divided by 1000.
     */
    private long computeMaxCreatedTime(String content){
        long maxCreateTime = 0;
        try{
            List<Long> tsList = new ArrayList<Long>();
            // "ts": 后紧跟n个空格 + 以"开头 + 多个数字 + 跟上"
            Pattern p = Pattern.compile("\"ts\":(\\s)*\"(\\d+)\"");
            Matcher m = p.matcher(content);
            while(m.find()){
                tsList.add(Long.valueOf(m.group(2).trim()));
            }
            if(tsList.size() == 0){
                maxCreateTime = System.currentTimeMillis()/1000;
            }else{
                long total = 0;
                for(Long ts : tsList){
                    total += ts;
                }
                BigDecimal totalData = new BigDecimal(total);
                BigDecimal countData = new BigDecimal(tsList.size());
                // Rounding mode 0 rounds away from zero at scale 0. For example, "ts":"100" and
                // "ts": "103" give 203/2 = 101.5, which becomes 102.
                BigDecimal res = totalData.divide(countData,0);
                maxCreateTime = res.longValue();
            }

        }catch(Throwable e){
            maxCreateTime = System.currentTimeMillis()/1000;
        }
        return maxCreateTime;
    }
    /*
     * 缓存上次上报时间，用于控制上报一段间隔内只报一次
     */
    private void cacheRequestTime(long time) {
        ProcessLock lock = null;
        File file = mRequestTimeFile;
        try {
            lock = ProcessLock.lock(mContext);
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream outFile = new FileOutputStream(file);
            ObjectOutputStream oout = new ObjectOutputStream(outFile);
            oout.writeLong(time);
            oout.flush();
            oout.close();
        } catch (Throwable e) {
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
            }
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    private void clearDB() {
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    clearDBInner();
                }
            });
        }
    }

    /**
     * The whole check-and-flush runs under the cross-process lock, so only one process flushes at
     * a time.
     */
    private void clearDBInner() {
        ProcessLock lock = null;
        try {
            lock = ProcessLock.lock(mContext);
            long lastRequestTime = obtainRequestTime();
            long now = System.currentTimeMillis();
            // 距上次请求超过REQUEST_GAP秒才允许触发上报逻辑
            if (now - lastRequestTime >= REQUEST_GAP * 1000) {
                Logw.i("FLY_DEBUG", "clearDBInner~");
                if (reportCachedLog()) {
                    // 需要保存上一次上报时间
                    cacheRequestTime(now);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Returns -1 when the file is missing or any read step fails.
     */
    private long obtainRequestTime() {
        ProcessLock lock = null;
        long res = -1;
        try {
            lock = ProcessLock.lock(mContext);
            File file = mRequestTimeFile;
            if (!file.exists()) {
                return res;
            }
            FileInputStream inFile = new FileInputStream(file);
            try {
                ObjectInputStream oin = new ObjectInputStream(inFile);
                res = oin.readLong();
                oin.close();
            } finally {
                // Closes the file stream even if the object stream could not be built or read.
                inFile.close();
            }
        } catch (Throwable e) {
            res = -1;
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable e) {
                }
            }
        }
        return res;
    }
}
