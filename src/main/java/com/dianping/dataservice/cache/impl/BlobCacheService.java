package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.util.Daemon;
import com.dianping.util.DateUtils;
import com.dianping.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * implementation of {@link com.dianping.dataservice.cache.CacheService} using
 * an {@link ICacheDBOperate}
 */
public class BlobCacheService implements CacheService {
    private final static String TAG = "cache";
    /**
     * the underlying database operations
     */
    private ICacheDBOperate dbOperate;

    /**
     * the count of entries in the database
     */
    private final AtomicInteger count = new AtomicInteger();
    private final ConcurrentHashMap<Request, Session> sessions = new ConcurrentHashMap<Request, Session>();

    /**
     * Runs on the main looper. Removing the session here means a request cancelled before this
     * point gets no callback at all.
     */
    private final Handler completeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Session s = (Session) msg.obj;
            Session workingSession = sessions.remove(s.request);
            if (workingSession != null) {
                BasicCacheResponse thisResp = workingSession.response;
                boolean isExpired = false;
                if (workingSession.request instanceof MApiRequest) {
                    MApiRequest req = (MApiRequest) workingSession.request;
                    // Freshness is checked only for MApiRequest entries with data and one of the
                    // three timed cache types. Any other request treats present data as fresh.
                    if (thisResp.getData() != null
                            && (req.getCacheType() == CacheType.NORMAL || req.getCacheType() == CacheType.HOURLY || req
                                    .getCacheType() == CacheType.DAILY)) {
                        long currentTime = System.currentTimeMillis();
                        long period = currentTime - thisResp.getTimestamp();
                        long startOfDay = DateUtils.getDayStart(currentTime);
                        // NORMAL allows 5 * 60 * 1000 = 300000 ms of age, and HOURLY allows
                        // 3600000 ms. DAILY requires a timestamp on or after today's day start. A
                        // timestamp in the future gives a negative period, which counts as
                        // expired.
                        if (req.getCacheType() == CacheType.NORMAL)
                            isExpired = !(period >= 0 && period <= 5 * 60 * 1000);
                        else if (req.getCacheType() == CacheType.HOURLY)
                            isExpired = !(period >= 0 && period <= 3600 * 1000);
                        else if (req.getCacheType() == CacheType.DAILY)
                            isExpired = !(period >= 0 && thisResp.getTimestamp() >= startOfDay);
                        else
                            throw new RuntimeException("unknown cache type " + req.getCacheType());
                    }
                }
                // A missing entry has null data and extra "error.". Both missing and expired
                // entries go to onRequestFailed, still carrying the response.
                if (thisResp.getData() != null && !isExpired)
                    workingSession.handler.onRequestFinish(workingSession.request, thisResp);
                else
                    workingSession.handler.onRequestFailed(workingSession.request, thisResp);
            }
        }
    };

    /**
     * Disk reads run on the Daemon looper, off the main thread. The session is looked up without
     * removing it, so a cancel still takes effect until the result is delivered.
     */
    private final Handler loadHandler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            Session s = (Session) msg.obj;
            Session workingSession = sessions.get(s.request);
            if (workingSession != null) {
                workingSession.response = getCachedResponse(workingSession.request);

                completeHandler.sendMessage(completeHandler.obtainMessage(0, workingSession));
            }
        }
    };

    /**
     * default constructor. Uses the given database operations and reads the
     * current number of entries from them.
     */
    public BlobCacheService(ICacheDBOperate dbOpr) {
        this.dbOperate = dbOpr;
        // The count is read from the database once here. After that it is tracked in memory by
        // put, remove, deleteBefore and clear.
        this.count.set(dbOperate.getCount());
    }

    private static class Session {
        public HttpRequest request;
        public RequestHandler<HttpRequest, HttpResponse> handler;
        public BasicCacheResponse response;

        public Session(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }
    }

    private String getCacheKey(Request request) {
        String key;
        // A non-empty tag from a BaseMApiRequest takes precedence over the request key as the
        // cache key.
        if (request instanceof BaseMApiRequest) {
            key = ((BaseMApiRequest) request).getTag();
            if (!TextUtils.isEmpty(key))
                return key;
        }
        return request.getKey();
    }

    /**
     * remove the oldest entries beyond the given size.
     *
     * @param maxSize the maximum size of entries should evict to
     */
    public synchronized int evict(int maxSize) {
        // With 120 entries and maxSize 100, this finds the 100th newest timestamp and deletes
        // entries strictly older than it. Entries sharing that timestamp are kept. The result is
        // the number of rows deleted.
        if (getCount() - maxSize > 0) {
            long timeByRank = dbOperate.getTimeByRank(maxSize);
            if (timeByRank > 0)
                return deleteBefore(timeByRank);
        }
        return 0;
    }

    /**
     * remove all the entries which created before the specified time
     */
    public synchronized int deleteBefore(long time) {
        int deleted = dbOperate.deleteBefore(time);
        if (deleted > 0)
            count.addAndGet(-deleted);
        return deleted;
    }

    /**
     * get the time stored with the corresponding cache entry, or a negative
     * value if there is no such entry.
     */

    public long getTime(String key) {
        return dbOperate.getTime(key);
    }

    /**
     * Loads the cache entry for the given request from the disk.
     *
     */
    public BasicCacheResponse getCachedResponse(HttpRequest req) {
        String key = getCacheKey(req);
        Cache entry = dbOperate.getEntry(key);
        // A missing entry yields timestamp 0, null data and extra "error.". Headers are not passed
        // in either case.
        return entry == null ? new BasicCacheResponse(0, null, null, "error.") : new BasicCacheResponse(entry.time,
                entry.data, null, null);
    }

    @Override
    public void clear() {
        dbOperate.clearAll();
        count.set(0);
    }

    /**
     * Get the number of entries in the cache database right now.
     *
     */
    public int getCount() {
        return count.get();
    }

    /**
     * remove the entry indexed by the given key.
     */
    public void removeKey(String key) {
        if (dbOperate.removeEntry(key))
            count.decrementAndGet();
    }

    /**
     * remove all the entries indexed by the key of the request.
     */
    @Override
    public void remove(Request req) {
        String key = getCacheKey(req);
        removeKey(key);
    }

    /**
     * flush() has no effects.
     */
    public synchronized void flush() {
    }

    public void execAsync(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler) {
        Session s = new Session(req, handler);
        // A request already pending is logged and dropped, and its handler receives no callback.
        if (sessions.putIfAbsent(req, s) != null)
            Log.e(TAG, "cannot exec duplicate request (same instance)");
        else {
            // onRequestStart runs on the caller's thread before the load is queued.
            if (handler instanceof FullRequestHandle)
                ((FullRequestHandle) handler).onRequestStart(req);
            loadHandler.sendMessage(loadHandler.obtainMessage(0, s));
        }
    }

    public void cancelRequest(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler,
            boolean abortExecution) {
        Session s = sessions.get(req);
        // Only the handler that started the request can cancel it. abortExecution is not
        // consulted.
        if (s != null && s.handler == handler)
            sessions.remove(req, s);
    }

    /**
     * get the number of pending tasks.
     */
    public int getPendingCount() {
        return sessions.size();
    }

    @Override
    public boolean touch(Request key, long expiration) {
        return touch(getCacheKey(key), expiration);
    }

    @Override
    public boolean put(Request key, HttpResponse data, long expiration) {
        return put(getCacheKey(key), data.getData(), expiration);
    }

    /**
     * Change the time of present entry corresponding to the key.
     */
    public boolean touch(String key, long expiration) {
        return dbOperate.touch(key, expiration);
    }

    /**
     * Put the data corresponding to the key, with the specified time.
     */
    public boolean put(String key, Object data, long expiration) {
        // Only byte[] data is stored; anything else returns false.
        if (data instanceof byte[]) {
            // An existing key is updated in place and the count is left alone. Only a new insert
            // increments the count.
            if (getTime(key) < 0)
                return putBytes(key, (byte[]) data, expiration);
            else
                return dbOperate.updateEntry(key, (byte[]) data, expiration, null) > 0;
        } else
            return false;
    }

    /**
     * put an byte array entry in the database.
     */
    public boolean putBytes(String key, byte[] bytes, long timestamp) {
        boolean changed = dbOperate.insertEntry(key, bytes, timestamp, null);
        if (changed)
            count.incrementAndGet();
        return changed;
    }

    @Override
    public void abort(Request request, RequestHandler handler, boolean mayInterruptIfRunning) {
        cancelRequest((HttpRequest) request, handler, mayInterruptIfRunning);
    }

    @Override
    public void exec(Request request, RequestHandler handler) {
        execAsync((HttpRequest) request, handler);
    }

    @Override
    public HttpResponse execSync(Request request) {
        // Reads on the calling thread and applies no freshness check.
        return getCachedResponse((HttpRequest) request);
    }
}
