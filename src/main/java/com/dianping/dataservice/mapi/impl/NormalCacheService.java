/*
 * Routes each cache call to one of three database-backed caches chosen per request: an MApiRequest
 * of type CRITICAL goes to the cache named "c0", SERVICE goes to a service cache on "c2" that also
 * gets the HttpService, and everything else goes to "c1". All three share one
 * DPCacheDatabaseHelper. Each cache is created lazily by a synchronized getter, so none exists
 * before its first use.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.impl.BlobCacheService;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.DPServiceCacheService;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.util.Log;

/**
 * 缓存处理系统
 * 
 * 将缓存的创建与操作委托给了 {@link BlobCacheService} 和 {@link DPServiceCacheService}
 * 
 * @see BlobCacheService
 * 
 */
public class NormalCacheService implements CacheService {

	/**
	 * These fields are null until their getters run; calls should go through the getters.
	 */
	private BlobCacheService criticalCache;
	private BlobCacheService defaultCache;
	private DPServiceCacheService serviceCache;

	private DPCacheDatabaseHelper dbHelper;

	private Context context;

	private HttpService httpService;

	private static final String TAG = "NormalCacheService";

	public NormalCacheService(Context context, HttpService httpService) {
		this.context = context;
		this.httpService = httpService;
		this.dbHelper = new DPCacheDatabaseHelper(context);
	}

	@Override
	public void exec(Request request, RequestHandler handler) {
		// The request is cast to HttpRequest, so any other Request type throws ClassCastException
		// here.
		this.execHttp((HttpRequest) request, handler);
	}

	public void execHttp(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler) {
		selectCache(request).exec(request, handler);

	}

	@Override
	public HttpResponse execSync(Request request) {
		return this.execSyncHttp((HttpRequest) request);
	}

	public HttpResponse execSyncHttp(HttpRequest request) {
		return selectCache(request).execSync(request);
	}

	/**
	 * 缓存选择器，按请求的缓存类型选择缓存，其余情况使用默认缓存
	 */
	private CacheService selectCache(Request req) {
		if (req instanceof MApiRequest) {
			MApiRequest mapi = (MApiRequest) req;
			// Cache types not listed here, like non-MApi requests, use the default cache.
			switch (mapi.getCacheType()) {
			case CRITICAL:
				return criticalCache();
			case SERVICE:
				return serviceCache();
			}
		}
		return defaultCache();
	}

	@Override
	public void abort(Request request, RequestHandler handler,
			boolean notifyFinish) {
		this.abortHttp((HttpRequest) request, handler, notifyFinish);
	}

	public void abortHttp(HttpRequest request,
			RequestHandler<HttpRequest, HttpResponse> handler,
			boolean notifyFinish) {
		selectCache(request).abort(request, handler, notifyFinish);
	}

	@Override
	public void clear() {
		Log.i(TAG, "mapi cache clear");
		// Because the getters are used, clearing a fresh instance creates all three caches first.
		criticalCache().clear();
		defaultCache().clear();
		serviceCache().clear();
	}

	@Override
	public boolean put(Request request, HttpResponse response, long expireTime) {
		return selectCache(request).put(request, response,
				expireTime);
	}

	@Override
	public void remove(Request request) {
		// The level check avoids building the key string when debug logging is off.
		if (Log.isLoggable(3))
			Log.d(TAG, "mapi cache delete " + request.getKey());
		selectCache(request).remove(request);
	}

	@Override
	public boolean touch(Request request, long expireTime) {
		return selectCache(request).touch(request,
				expireTime);
	}

	public synchronized void reset() {

	}

	public int getCacheSize(int type) {
		CacheService cache = defaultCache;
		// Reads the field directly, so it returns 0 until the default cache has been created; only
		// the default cache is counted, whatever type is passed.
		return cache != null ? defaultCache.getCount() : 0;
	}

	/**
	 * Synchronized so two threads that ask at the same time share one instance.
	 */
	private synchronized BlobCacheService criticalCache() {
		if (criticalCache == null)
			criticalCache = new BlobCacheService(
					new CacheDBOperateImpl(dbHelper, "c0"));
		return criticalCache;
	}

	private synchronized BlobCacheService defaultCache() {
		if (defaultCache == null)
			defaultCache = new BlobCacheService(
					new CacheDBOperateImpl(dbHelper, "c1"));
		return defaultCache;
	}

	private synchronized DPServiceCacheService serviceCache() {
		if (serviceCache == null)
			serviceCache = new DPServiceCacheService(httpService,
					new CacheDBOperateImpl(dbHelper, "c2"));
		return serviceCache;
	}

}
