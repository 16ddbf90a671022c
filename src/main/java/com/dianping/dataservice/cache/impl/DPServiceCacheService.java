/*
 * Serves HTTP requests from a local cache database and revalidates stale entries with the server
 * when it can. exec registers a Session in a concurrent map keyed by the request and posts it to a
 * worker handler on the daemon looper. The worker reads the cached entry and either hands it back
 * directly or sends a conditional GET carrying the stored etag and last-modified values, storing
 * whatever comes back. Results go to a main-thread handler, which removes the session and calls
 * the caller's handler; aborting removes the session first, so that result is then dropped.
 * entryCount mirrors the database row count and is adjusted on each insert, removal, eviction and
 * clear.
 */
package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.util.Daemon;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DPServiceCacheService implements CacheService {

    private static final String TAG = "dpservicecache";

    /**
     * Row count kept in memory so size() needs no database query; seeded from getCount in the
     * constructor.
     */
    private final AtomicInteger entryCount = new AtomicInteger();

    private ICacheDBOperate dbOperate;
    private HttpService httpService;

    /**
     * A request has an entry here only while it is live; both handlers look it up and do nothing
     * once it is gone.
     */
    private final ConcurrentHashMap<Request, Session> sessions = new ConcurrentHashMap<Request, Session>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Session session = (Session) msg.obj;
            // The session is removed by its request rather than taken from msg.obj, so a session
            // aborted in the meantime gives null and no callback fires, and each session is
            // delivered at most once.
            session = sessions.remove(session.request);
            if (session != null) {
                HttpResponse response = session.response;
                // Null data marks failure: both a cache miss and a network failure reach here as a
                // response with null data and go to onRequestFailed.
                if (response.getData() != null) {
                    session.handler.onRequestFinish(session.request, response);
                } else {
                    session.handler.onRequestFailed(session.request, response);
                }
            }
        }

    };

    private final Handler workerHandler = new Handler(Daemon.looper()) {

        @Override
        public void handleMessage(Message msg) {
            // The session is looked up again because it may have been aborted while this message
            // was queued.
            final Session session = sessions.get(((Session) msg.obj).request);
            if (session != null) {
                final BasicCacheResponse cachedResponse = getCachedResponse(session.request);
                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("Cache-Support", "true"));
                session.request.addHeaders(pairs);

                // Revalidation needs cached data, a stored time already in the past, and an etag
                // header that has a value. The stored time is an expiry: stored at 1,000,000 with
                // Cache-Policy 60 it is 1,060,000, so at 1,070,000 a conditional GET is sent,
                // while at 1,030,000 the cached copy is returned with no network call.
                if (cachedResponse.getData() != null && System.currentTimeMillis() > cachedResponse.getTimestamp() && !TextUtils.isEmpty(findHeader(cachedResponse.getHeaders(), "etag", ""))) {
                    JSONObject jsonObj = null;
                    try {
                        // The raw headers are the JSON written by toJsonHeaders, whose names are
                        // lower-cased, which is why lower-case keys are read here.
                        jsonObj = new JSONObject(cachedResponse.getRawHeaders());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pairs.add(new BasicNameValuePair("If-None-Match", jsonObj.optString("etag")));
                    pairs.add(new BasicNameValuePair("If-Modified-Since", jsonObj.optString("last-modified")));
                    session.request.addHeaders(pairs);

                    // The conditional GET targets the request's key and carries all headers
                    // gathered on the original request.
                    getHttpService().exec(new BasicHttpRequest(session.request.getKey(), BasicHttpRequest.METHOD_GET, null, session.request.getHeaders()), new FullRequestHandle() {

                        public void handleResponse(com.dianping.dataservice.http.HttpRequest request, HttpResponse response) {
                            HttpResponse fullResponse;
                            // Any 2xx status counts as success; the body comes from the cache on a
                            // server cache hit, otherwise from the new response.
                            if (response.getStatusCode() / 100 == 2) {
                                if ("true".equals(findHeader(response.getHeaders(), "Cache-Hit", "false"))) {
                                    // the server reports the cached copy is still valid
                                    fullResponse = new BasicHttpResponse(response.getStatusCode(), cachedResponse.getData(), response.getHeaders(), null);
                                } else {
                                    final byte[] newdata = (byte[]) response.getData();

                                    fullResponse = new BasicHttpResponse(response.getStatusCode(), newdata, response.getHeaders(), null);

                                }

                                // Storing before delivery uses the current time as the base, so
                                // the new expiry is the Cache-Policy seconds of the new headers
                                // counted from now.
                                put(session.request, fullResponse, System.currentTimeMillis());
                                session.response = fullResponse;
                                mainHandler.sendMessage(mainHandler.obtainMessage(0, session));

                            } else {
                                // A non-2xx status is handled the same way as a transport failure.
                                handleFailure(request, response);
                            }
                        }

                        public void handleFailure(com.dianping.dataservice.http.HttpRequest request, HttpResponse response) {
                            // A response with null data makes the main handler take the failure
                            // path; only the extra value of the network response is kept.
                            session.response = new BasicCacheResponse(0L, null, null, response.getExtra());
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, session));
                        }

                        @Override
                        public void onRequestStart(Request request) {
                            onRequestStart((HttpRequest) request);
                        }

                        public void onRequestStart(HttpRequest request) {
                            session.startTime = -SystemClock.elapsedRealtime();
                        }

                        @Override
                        public void onRequestProgress(Request request, int current, int total) {
                            onRequestProgress((HttpRequest) request, current, total);
                        }

                        public void onRequestProgress(HttpRequest request, int current, int total) {
                            return;
                        }

                        @Override
                        public void onRequestFailed(Request request, Response response) {
                            handleFailure((HttpRequest) request, (HttpResponse) response);
                        }

                        @Override
                        public void onRequestFinish(Request request, Response response) {
                            handleResponse((HttpRequest) request, (HttpResponse) response);
                        }

                    });
                } else {
                    // Reached for a fresh entry, a miss, or an entry without an etag; a miss still
                    // carries null data and so ends in onRequestFailed.
                    session.response = cachedResponse;
                    mainHandler.sendMessage(mainHandler.obtainMessage(0, session));
                }
            }
        }

    };

    public DPServiceCacheService(HttpService httpService, ICacheDBOperate dbOperate) {
        this.dbOperate = dbOperate;
        this.httpService = httpService;
        this.entryCount.set(dbOperate.getCount());
    }

    /**
     * Null headers give null. Names are lower-cased, so a later header whose name differs only in
     * case overwrites an earlier one; a JSONException leaves whatever was added before it.
     */
    private String toJsonHeaders(List<NameValuePair> headers) {
        if (headers == null) {
            return null;
        } else {
            JSONObject jsonHeaders = new JSONObject();
            try {
                for (NameValuePair pair : headers) {
                    jsonHeaders.put(pair.getName().toLowerCase(), pair.getValue());
                }
            } catch (JSONException e) {

            }
            return jsonHeaders.toString();
        }

    }

    /**
     * Returns the value of the first case-insensitive name match; null headers or a null key give
     * the default.
     */
    private String findHeader(List<NameValuePair> headers, String key, String defaultValue) {
        if (headers != null && key != null) {
            for (NameValuePair pair : headers) {
                if (key.equalsIgnoreCase(pair.getName())) {
                    return pair.getValue();
                }
            }
        }

        return defaultValue;
    }

    /**
     * A BaseMApiRequest with a non-empty tag is cached under that tag, so all requests sharing a
     * tag share one entry; any other request uses its key.
     */
    private String getCacheKey(Request request) {
        if (request instanceof BaseMApiRequest) {
            final String tag = ((BaseMApiRequest) request).getTag();
            if (!TextUtils.isEmpty(tag)) {
                return tag;
            }
        }

        return request.getKey();
    }

    private HttpService getHttpService() {
        return this.httpService;
    }

    /**
     * Evicts entries up to the time stored at the given rank, if the cache holds more entries than that.
     * 
     * @param numberOfEntriesToRemove
     * @return number of entries evicted.
     */
    public synchronized int evictEntries(int numberOfEntriesToRemove) {
        int numEvicted = 0;
        // Evicts only when the cache holds more entries than the given rank. With 100 entries and
        // an argument of 80, the time at rank 80 is fetched and everything before it is deleted; a
        // time of zero or less evicts nothing.
        if ((size() - numberOfEntriesToRemove) > 0) {
            long time = dbOperate.getTimeByRank(numberOfEntriesToRemove);

            if (time > 0) {
                numEvicted = evictUntil(time);
            }
        }
        return numEvicted;
    }

    public synchronized int evictUntil(final long timestamp) {
        int deleted = dbOperate.deleteBefore(timestamp);
        // The count drops by exactly the number of rows the database reports as deleted.
        entryCount.addAndGet(-deleted);
        return deleted;
    }

    public long getExpiry(String key) {
        // putCacheEntry treats a negative value as the key being absent.
        return dbOperate.getTime(key);
    }

    public BasicCacheResponse getCachedResponse(HttpRequest request) {

        Cache entity = dbOperate.getEntry(getCacheKey(request));
        if (entity == null) {
            // A miss is a response with timestamp zero, null data and "error." as its extra value.
            return new BasicCacheResponse(0, null, null, "error.");
        }

        return new BasicCacheResponse(entity.time, entity.data, entity.headers, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        dbOperate.clearAll();
        // After clearing, the count is read back from the database rather than set to zero.
        entryCount.set(dbOperate.getCount());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove(Request request) {
        removeKey(getCacheKey(request));
    }

    public void startSession(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        Session session = new Session(request, handler);
        // putIfAbsent means a second exec of the same request while the first is in flight is only
        // logged; its handler is never called.
        if (sessions.putIfAbsent(request, session) == null) {
            // onRequestStart runs on the caller's thread, and only for FullRequestHandle handlers.
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestStart(request);
            }
            workerHandler.sendMessage(workerHandler.obtainMessage(0, session));
        } else {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
        }
    }

    public void cancelSession(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean willRetry) {
        Session session = sessions.get(request);
        // Only the session owned by this handler is removed; the two-argument remove also leaves
        // alone a session that has replaced it since the get.
        if (session != null && session.handler == handler) {
            sessions.remove(request, session);
        }
    }

    /**
     * Per-request state shared by the worker and main handlers; the worker fills in response
     * before posting to the main handler.
     */
    private static class Session {
        public long startTime;
        public int attempt;
        public HttpRequest request;
        public HttpResponse response;
        public RequestHandler<HttpRequest, HttpResponse> handler;

        public Session(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }

    }

    @Override
    public void exec(final Request request, final RequestHandler handler) {
        startSession((HttpRequest) request, handler);
    }

    /**
     * Request running in current thread. <b>Calling it in UI thread may cause poor responsibility to the user. Use with cautious.</b>
     */
    @Override
    public HttpResponse execSync(final Request request) {
        // Reads only the local cache on the calling thread, with no revalidation; a miss returns a
        // response with null data.
        return getCachedResponse((HttpRequest) request);
    }

    @Override
    public boolean touch(final Request request, long timestamp) {
        return isFreshKey(getCacheKey(request), timestamp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean put(final Request request, final HttpResponse response, long timestamp) {
        return putCacheEntry(getCacheKey(request), response, timestamp);
    }

    public boolean isFreshKey(String md5_key, long timestamp) {
        return dbOperate.touch(md5_key, timestamp);
    }

    public boolean storeResponse(String md5_key, HttpResponse response, long timestamp) {
        // The expiry is Cache-Policy seconds times 1000 plus timestamp; with Cache-Policy 300 and
        // timestamp 1,000,000 it is 1,300,000. Without the header it equals timestamp, and a
        // non-numeric value throws NumberFormatException.
        boolean result = dbOperate.insertEntry(md5_key, (byte[]) response.getData(), Long.valueOf(findHeader(response.getHeaders(), "Cache-Policy", "0")) * 1000 + timestamp, toJsonHeaders(response.getHeaders()));

        if (result) {
            // The count grows only when the insert reports success.
            entryCount.incrementAndGet();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void abort(Request request, RequestHandler handler, boolean willRetry) {
        cancelSession((HttpRequest) request, handler, willRetry);
    }

    public int size() {
        return entryCount.get();
    }

    public void removeKey(String md5_key) {
        if (dbOperate.removeEntry(md5_key)) {
            entryCount.decrementAndGet();
        }
    }

    public boolean putCacheEntry(String md5_key, HttpResponse response, long timestamp) {

        // Only byte-array data is stored; any other response returns false and changes nothing.
        if (response.getData() instanceof byte[]) {
            // A negative expiry means no row exists, so a new row is inserted; otherwise the row
            // is updated in place and the count is left unchanged.
            if (getExpiry(md5_key) < 0) {
                return storeResponse(md5_key, response, timestamp);
            }

            int result = dbOperate.updateEntry(md5_key, (byte[]) response.getData(), Long.valueOf(findHeader(response.getHeaders(), "Cache-Policy", "0")) * 1000 + timestamp, toJsonHeaders(response.getHeaders()));
            return result > 0;
        }

        return false;
    }

    public synchronized void flush() {
    }

    /**
     * Returns the number of requests currently running.
     */
    public int sessionCount() {
        // Sessions leave the map when their result is delivered or when they are aborted.
        return sessions.size();
    }
}
