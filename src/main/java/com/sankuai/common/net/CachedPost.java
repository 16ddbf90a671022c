/*
 * Runs a POST whose response body is kept in a Cache, a FileCache by default, following the same
 * refresh rules and fallback as the GET variant in this package. Each needRefresh call first
 * points the cache at the right key and validity. call then either sends the request, stores the
 * body and converts it, or converts the cached copy without sending anything. Fetch failures other
 * than InterruptedIOException and HttpResponseException fall back to the stored copy, and
 * mResultStatus records which source produced the value for a CachedTaskListener.
 */
package com.sankuai.common.net;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.sankuai.common.util.IoUtils;
import com.sankuai.common.util.DateUtils;
import com.sankuai.common.net.impl.FileCache;

import common.util.UrlQueryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;

import roboguice.util.Ln;

public class CachedPost<T> extends Post<T> {

    /**
     * 604,800,000 ms, which is 1000*60*60*24*7, or one week.
     */
    protected static final int DEFAULT_VALIDITY = 1000 * 60 * 60 * 24 * 7;
    protected boolean mManualRefresh = false;
    protected boolean mDailyRefresh = false;
    protected Cache mCache = new FileCache(sApplication).setValidity(DEFAULT_VALIDITY);
    protected CachedResultStatus mResultStatus = CachedResultStatus.NONE;
    /**
     * Milliseconds; the unset value 0 selects DEFAULT_VALIDITY in updateCacheParams.
     */
    protected long mValidity;
    /**
     * Optional explicit key; when it is absent, the key is built from the URL and the post params.
     */
    protected String mCacheKey;

    @Inject
    public CachedPost() {
    }

    public CachedPost(String url) {
        super(url);
    }

    public CachedPost(String url, String[] paths) {
        super(url, paths);
    }

    public CachedPost<T> manualRefresh(boolean manualRefresh) {
        this.mManualRefresh = manualRefresh;
        return this;
    }

    public CachedPost<T> dailyRefresh(boolean dailyRefresh) {
        this.mDailyRefresh = dailyRefresh;
        return this;
    }

    public CachedPost<T> setValidity(long validity, TimeUnit unit) {
        // Converted to milliseconds; for example, (30, MINUTES) is stored as 1,800,000.
        mValidity = TimeUnit.MILLISECONDS.convert(validity, unit);
        return this;
    }

    public CachedPost<T> setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
        return this;
    }

    public CachedPost<T> setCache(Cache cache) {
        mCache = cache;
        return this;
    }

    /**
     * Get the Last Modified Date of Cache Data.
     * 
     * @return last modified in millis
     */
    public long getLastModified() {
        updateCacheParams();
        return mCache.getLastModified();
    }

    /**
     * <p>
     * Cache Refresh Strategy: 1. ManualRefresh 2. DailyRefresh 3. CacheValid
     * 
     * 
     * @return return false if use cache, otherwise return true
     */
    public boolean needRefresh() {
        // A manual refresh wins outright. Next, a daily refresh fetches when the last write is
        // older than DateUtils.getTodayStart(). Finally, a missing or expired entry forces a
        // fetch. Only when all three checks pass is the cache used.
        updateCacheParams();
        if (!mManualRefresh) {
            if (mDailyRefresh) {
                Calendar now = DateUtils.getTodayStart();
                if (mCache.getLastModified() < now.getTimeInMillis()) {
                    return true;
                }
            }
            if (!mCache.hasCache() || mCache.isExpired()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public T call() throws Exception {
        if (needRefresh()) {
            HttpResponse response = null;
            try {
                response = getResponse();
                // The body must be readable twice, first for the cache save and then for
                // conversion, so a non-repeatable entity is buffered first.
                response.setEntity(getRepeatableEntity(response));
                InputStream inputStream = getInputStream(response);
                try {
                    mCache.save(inputStream);
                } finally {
                    IoUtils.close(inputStream);
                }
                inputStream = getInputStream(response);
                try {
                    T result = mConvertor.convert(inputStream);
                    // The status is set to NET only after a successful conversion.
                    mResultStatus = CachedResultStatus.NET;
                    return result;
                } finally {
                    IoUtils.close(inputStream);
                }
            } catch (InterruptedIOException e) {
                throw e;
            } catch (HttpResponseException e) {
                throw e;
            } catch (Exception e) {
                return getInvalidCache(e);
            } finally {
                // Consumes what remains of the entity when there is a response and the request was
                // not aborted.
                if (mRequest != null && !mRequest.isAborted() && response != null) {
                    response.getEntity().consumeContent();
                }
            }
        } else {
            // A fresh cache answers directly, and nothing is posted.
            mResultStatus = CachedResultStatus.VALID_CACHE;
            InputStream is = mCache.get();
            try {
                return mConvertor.convert(is);
            } finally {
                IoUtils.close(is);
            }
        }
    }

    /**
     * The fallback converts whatever is stored. If that fails too, the secondary error is logged
     * and the original fetch exception fe is rethrown.
     */
    private T getInvalidCache(Exception fe) throws Exception {
        InputStream is = mCache.get();
        try {
            mResultStatus = CachedResultStatus.INVALID_CACHE;
            return mConvertor.convert(is);
        } catch (Exception e) {
            Ln.d(e);
            throw fe;
        } finally {
            IoUtils.close(is);
        }
    }

    protected void updateCacheParams() {
        // Without an explicit key, mUrl with the post params appended as a query is the key, so
        // posts with different bodies use different entries.
        String cacheKey = TextUtils.isEmpty(mCacheKey) ? (mParams == null ? mUrl : UrlQueryUtils.appendParams(mUrl, mParams)) : mCacheKey;
        // A zero validity, the unset value, falls back to the seven-day default.
        long validity = mValidity == 0 ? DEFAULT_VALIDITY : mValidity;
        mCache.setKey(cacheKey).setValidity(validity);
    }

    protected HttpEntity getRepeatableEntity(HttpResponse response) throws IOException {
        // A non-repeatable entity is copied into memory by BufferedHttpEntity.
        return response.getEntity().isRepeatable() ? response.getEntity() : new BufferedHttpEntity(response.getEntity());
    }

    @Override
    protected void onSuccess(T value) throws Exception {
        if (mListener != null) {
            if (mListener instanceof CachedTaskListener) {
                // A true return from the status-aware callback means it handled the result; false
                // also triggers the plain onSuccess.
                if (!((CachedTaskListener<T>) mListener).onSuccess(value, mResultStatus)) {
                    mListener.onSuccess(value);
                }
            } else {
                mListener.onSuccess(value);
            }
        } else {
            super.onSuccess(value);
        }
    }

    public void removeCache() {
        mCache.removeCache();
    }

    @Override
    protected void onException(Exception e) {
        Ln.d(e);
        // On failure, the entry for the current key is removed before the exception is passed on.
        mCache.removeCache();
        super.onException(e);
    }

}
