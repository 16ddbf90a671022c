/*
 * Sends mapi requests either to a local cache or over HTTP and reports each result to the caller's
 * handler. Requests with a NORMAL, HOURLY, DAILY or SERVICE cache type try the cache first and
 * fall back to HTTP; all other types go straight to HTTP. A CRITICAL request that fails over HTTP
 * then asks the cache. The two inner handlers find the caller's session by the request object in a
 * shared concurrent map. They advance its numeric state and remove it before delivering a result,
 * so each request gets at most one final callback. Successful HTTP bodies are written back to the
 * cache on a separate looper.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.dataservice.http.impl.InnerHttpResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.SimpleMsg;
import com.dianping.util.BlockingItem;
import com.dianping.util.Daemon;
import com.dianping.dataservice.http.FormInputStream;
import com.dianping.util.Log;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NormalMapiService implements MApiService {
	private static final String TAG = "mapi";
	/**
	 * Status codes substituted when a 200 or 400 body cannot be decoded; the RETRY variants are
	 * chosen when HttpRequestInfoLogger.check accepts the raw bytes.
	 */
	private static final int SERVER_ERROR_200 = -108;
	private static final int SERVER_ERROR_200_RETRY = -109;
	private static final int CLIENT_ERROR_400 = -110;
	private static final int CLIENT_ERROR_400_RETRY = -111;
	/**
	 * Both services are created lazily and read outside their locks, so volatile makes a fully
	 * built instance visible across threads.
	 */
	private volatile DefaultHttpService httpService;
	private volatile NormalCacheService cacheService;
	private Context context;
	private NetworkInfoHelper networkInfoHelper;

	/**
	 * Timeouts in milliseconds picked by getTimeout; wifi, 3G and 4G get 25000 and any other
	 * network class gets 30000.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int TIMEOUT_NETWORK_1 = 25000;
	private static final int TIMEOUT_NETWORK_3 = 25000;
	private static final int TIMEOUT_NETWORK_4 = 25000;

	public NormalMapiService(Context context) {
		this.context = context;
		this.networkInfoHelper = new NetworkInfoHelper(context);
	}

	/**
	 * Double-checked creation under the class lock. The pool has 6 core threads, 8 maximum and a
	 * 30 s keep-alive, and its queue is unbounded, so extra tasks wait in the queue rather than
	 * start threads beyond the six.
	 */
	private HttpService getHttpService() {
		if (httpService == null) {
			synchronized (NormalMapiService.class) {
				if (httpService == null)
					httpService = new MApiHttpService(context,
							new ThreadPoolExecutor(6, 8, 30, TimeUnit.SECONDS,
									new LinkedBlockingQueue<Runnable>()));
			}
		}
		return httpService;
	}

	/**
	 * Locks on this rather than the class. It may call getHttpService from inside its lock, so the
	 * cache service is always built with the same HTTP service instance.
	 */
	private CacheService getCacheService() {
		if (cacheService == null) {
			synchronized (this) {
				if (cacheService == null)
					cacheService = new NormalCacheService(context,
							getHttpService());
			}
		}
		return cacheService;
	}

	/**
	 * Used both for blocking waits and for HTTP requests whose own timeout is 0. For example, on
	 * 3G it returns 25000.
	 */
	private long getTimeout() {
		int timeout = DEFAULT_TIMEOUT;
		switch (networkInfoHelper.getNetworkClass()) {
		case NetworkInfoHelper.NETWORK_WIFI:
			timeout = TIMEOUT_NETWORK_1;
			break;
		case NetworkInfoHelper.NETWORK_3G:
			timeout = TIMEOUT_NETWORK_3;
			break;
		case NetworkInfoHelper.NETWORK_4G:
			timeout = TIMEOUT_NETWORK_4;
			break;
		}
		return timeout;
	}

	// session stores the status of a request
	private static class Session {
		public MApiRequest request;
		public RequestHandler<MApiRequest, MApiResponse> handler;
		public HttpResponse cachedResponse;
		public HttpResponse httpResponse;
		/**
		 * Set negative at HTTP start and incremented by the elapsed time at finish, so it ends up
		 * as the request duration in ms. It stays 0 when no HTTP start was seen.
		 */
		public long startTime;
		public byte[] body;
		/**
		 * Numeric state: 1 means a cache lookup is running and 2 means HTTP is in flight. 3 means
		 * HTTP failed and a CRITICAL request is waiting on the cache, and 0 means the request was
		 * aborted.
		 */
		public int state;
		public int availableBytes;

		public Session(MApiRequest request,
				RequestHandler<MApiRequest, MApiResponse> handler) {
			this.request = request;
			this.handler = handler;
		}
	}

	/**
	 * Keyed by the request object. Each callback looks its session up here and ignores requests
	 * that are missing, which is how aborted or finished requests stay silent.
	 */
	private ConcurrentHashMap<MApiRequest, Session> sessions = new ConcurrentHashMap<MApiRequest, Session>();

	/**
	 * Receives HTTP service callbacks and ignores any session not in state 2, so late callbacks
	 * after a state change or abort do nothing.
	 */
	private RequestHandler<HttpRequest, HttpResponse> httpHandler = new FullRequestHandle<HttpRequest, HttpResponse>() {
		@Override
		public void onRequestStart(HttpRequest request) {
			Session session = sessions.get(request);
			if (session != null && session.state == 2) {
				// Storing the negated start time lets the finish callbacks turn it into a duration
				// with a single addition.
				session.startTime = -SystemClock.elapsedRealtime();
				InputStream stream = session.request.getBody();
				try {
					// A failing available() call is swallowed and leaves availableBytes at 0.
					session.availableBytes = stream == null ? 0 : stream
							.available();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onRequestProgress(HttpRequest request, int total, int percent) {
			Session session = sessions.get(request);
			// Progress is forwarded only to handlers that implement FullRequestHandle.
			if (session != null && session.state == 2
					&& session.handler instanceof FullRequestHandle<?, ?>)
				((FullRequestHandle<MApiRequest, MApiResponse>) session.handler)
						.onRequestProgress((MApiRequest) request, total,
								percent);
		}

		@Override
		public void onRequestFinish(HttpRequest request, HttpResponse response) {
			Session session = sessions.get(request);
			if (session == null || session.state != 2)
				return;

			session.httpResponse = response;
			if (session.startTime < 0)
				session.startTime += SystemClock.elapsedRealtime();

			// begin to process the http response
			MApiRequest mapiRequest = (MApiRequest) request;
			MApiResponse mapiResponse = null;
			MApiResponse errorResponse = null;
			int statusCode = 0;
			byte[] body = null;
			// Any status outside 2xx and 4xx, such as 500 or 302, becomes an ERROR_STATUS error
			// with the raw data and is never decoded.
			if (response.getStatusCode() / 100 != 2
					&& response.getStatusCode() / 100 != 4) {
				errorResponse = new BasicMApiResponse(response.getStatusCode(), null,
						response.getHeaders(), (byte[])response.getData(),
						 BasicMApiResponse.ERROR_STATUS);
			} else {
				// 2xx or 4xx
				statusCode = 0;
				byte[] compressed = (byte[]) response.getData();
				try {
					// Both 2xx and 4xx bodies are decoded first. A 2xx body becomes the result
					// object, while a 4xx body becomes a SimpleMsg carried on an error response.
					body = MapiProtocol.decryptGzip(compressed);
					if (response.getStatusCode() / 100 == 2) {
						Object data = MapiProtocol
							.parseObject(body);
						mapiResponse = new BasicMApiResponse(response
							.getStatusCode(), data,
							response.getHeaders(), compressed, null);
					} else {
						// return SimpleMsg object
						SimpleMsg msg = new Unarchiver(body)
								.readObject(SimpleMsg.DECODER);
						errorResponse = new BasicMApiResponse(response.getStatusCode(), null,
								response.getHeaders(), compressed,
								msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the body could not be decoded
					statusCode = response.getStatusCode();
					// For example, a 200 whose body fails to decode gets -108 or -109, a 400 gets
					// -110 or -111, and any other status such as 404 keeps its own code.
					if (response.getStatusCode() == 200) {
						statusCode = HttpRequestInfoLogger.check(compressed) ? SERVER_ERROR_200_RETRY
								: SERVER_ERROR_200;
					} else if (response.getStatusCode() == 400) {
						statusCode = HttpRequestInfoLogger.check(compressed) ? CLIENT_ERROR_400_RETRY
								: CLIENT_ERROR_400;
					}
					errorResponse = new BasicMApiResponse(statusCode, null,
							response.getHeaders(),
							compressed, BasicMApiResponse.ERROR_MALFORMED);
				}
			}
			// The session is removed before the handler runs, so an abort from inside the callback
			// finds nothing to cancel.
			if (mapiResponse != null) {
				sessions.remove(request, session);
				session.handler.onRequestFinish(mapiRequest, mapiResponse);
				// The decoded body is attached after the caller is notified and the cache write is
				// queued as message 1. The cache therefore stores decoded bytes, while the
				// response carries the compressed data.
				session.body = body;
				responseHandler.sendMessage(responseHandler.obtainMessage(1,
						session));
				if (Log.isLoggable(3)) {
					StringBuilder sb = new StringBuilder();
					sb.append("finish (");
					sb.append(request.getMethod()).append(',');
					sb.append(mapiResponse.getStatusCode()).append(',');
					sb.append(session.startTime).append("ms,");
					sb
							.append(response instanceof InnerHttpResponse ? ((InnerHttpResponse) response)
									.getSource()
									: "http");
					sb.append(") ").append(request.getKey());
					Log.debug(TAG, sb.toString());
					if (request.getBody() instanceof FormInputStream)
						Log.debug(TAG, "    "
								+ ((FormInputStream) request.getBody())
										.toString());
				}
			} else {
				// On HTTP failure, these three cache types fall back to whatever response the
				// earlier cache lookup left behind. If parsing it throws, the request continues to
				// the CRITICAL or failure branch below.
				if ((mapiRequest.getCacheType() == CacheType.NORMAL
						|| mapiRequest.getCacheType() == CacheType.HOURLY
						|| mapiRequest.getCacheType() == CacheType.DAILY)
						&& session.cachedResponse != null) {
					// use expired cache
					try {
						Object data = MapiProtocol
								.parseObject((byte[]) session.cachedResponse
										.getData());
						mapiResponse = new BasicMApiResponse(0, data,
								Collections.emptyList(), null, null,
								true, System.currentTimeMillis());
						sessions.remove(request, session);
						session.handler.onRequestFinish(mapiRequest,
								mapiResponse);
						if (Log.isLoggable(3)) {
							Log.debug(TAG, "finish (cache." + mapiRequest.getCacheType()
									+ ") " + request.getKey());
							Log.debug(TAG, "    expired cache is also accepted when http fail");
						}
						return;
					} catch (Exception e) {
					}
				}
				// CRITICAL requests start over HTTP, so only now is the cache consulted. The
				// session stays in the map in state 3, and cacheHandler finishes it.
				if (mapiRequest.getCacheType() == CacheType.CRITICAL) {
					// wait for cache
					session.state = 3;
					getCacheService().exec(request, cacheHandler);
				} else {
					sessions.remove(request, session);
					session.handler.onRequestFailed(mapiRequest, errorResponse);
					// Logging happens only when statusCode is still 0, which covers non-2xx/4xx
					// statuses and 4xx SimpleMsg errors but not bodies that failed to decode.
					if (Log.isLoggable(3) && statusCode == 0) {
						StringBuilder sb = new StringBuilder();
						sb.append("fail (");
						sb.append(request.getMethod()).append(',');
						sb.append(errorResponse.getStatusCode()).append(',');
						sb.append(session.startTime).append("ms,");
						sb.append("http");
						sb.append(") ").append(request.getKey());
						Log.debug(TAG, sb.toString());
						if (request.getBody() instanceof FormInputStream)
							Log.debug(TAG, "    "
									+ ((FormInputStream) request.getBody())
											.toString());
						Object extra = errorResponse.getExtra();
						if (extra instanceof SimpleMsg)
							Log.debug(TAG, "    " + extra);
					}
				}
			}
		}

		@Override
		public void onRequestFailed(HttpRequest request, HttpResponse response) {
			Session session = sessions.get(request);
			if (session == null || session.state != 2)
				return;

			// Reached when the HTTP service itself reports failure rather than returning a status.
			// The same expired-cache and CRITICAL fallbacks apply here.
			if (session.startTime < 0)
				session.startTime += SystemClock.elapsedRealtime();

			MApiRequest mapiRequest = (MApiRequest) request;
			session.httpResponse = response;
			if ((mapiRequest.getCacheType() == CacheType.NORMAL
					|| mapiRequest.getCacheType() == CacheType.HOURLY
					|| mapiRequest.getCacheType() == CacheType.DAILY)
					&& session.cachedResponse != null) {
				// use expired cache
				BasicMApiResponse mapiResponse = null;
				try {
					byte[] compressed = (byte[]) session.cachedResponse
							.getData();
					Object data = MapiProtocol.parseObject(compressed);
					mapiResponse = new BasicMApiResponse(0, data, Collections
							.emptyList(), compressed, null, true,
							System.currentTimeMillis());
				} catch (Exception e) {
				}

				if (mapiResponse != null) {
					sessions.remove(request, session);
					session.handler.onRequestFinish(mapiRequest, mapiResponse);
					if (Log.isLoggable(3)) {
						Log.debug(TAG, "finish (cache." + mapiRequest.getCacheType()
								+ ") " + request.getKey());
						Log.debug(TAG, "    expired cache is also accepted when http fail");
					}
					return;
				}
			}
			if (mapiRequest.getCacheType() == CacheType.CRITICAL) {
				// wait for cache
				session.state = 3;
				getCacheService().exec(request, cacheHandler);
			} else {
				// The failure response reuses the HTTP status, headers and extra from the service,
				// with no data.
				MApiResponse mapiResponse = new BasicMApiResponse(response
						.getStatusCode(), null, response.getHeaders(), null,
						response.getExtra());
				sessions.remove(request, session);
				session.handler.onRequestFailed(mapiRequest, mapiResponse);
				if (Log.isLoggable(3)) {
					StringBuilder sb = new StringBuilder();
					sb.append("fail (");
					sb.append(request.getMethod()).append(',');
					sb.append(response.getStatusCode()).append(',');
					sb.append(session.startTime).append("ms,");
					sb
							.append(response instanceof InnerHttpResponse ? ((InnerHttpResponse) response)
									.getSource()
									: "http");
					sb.append(") ").append(request.getKey());
					Log.debug(TAG, sb.toString());
					if (request.getBody() instanceof FormInputStream)
						Log.debug(TAG, "    "
								+ ((FormInputStream) request.getBody())
										.toString());
					Log.debug(TAG, "    " + response.getExtra());
				}
			}
		}
	};

	/**
	 * Receives cache callbacks. On a successful parse it finishes the request, and on failure it
	 * either moves to HTTP (state 1) or ends a CRITICAL request (state 3).
	 */
	private RequestHandler<HttpRequest, HttpResponse> cacheHandler = new RequestHandler<HttpRequest, HttpResponse>() {
		@Override
		public void onRequestFinish(HttpRequest request, HttpResponse response) {
			Session session = sessions.get(request);
			// Only states 1 and 3 await a cache result. A session already in state 2 has moved on
			// to HTTP.
			if (session == null || (session.state != 1 && session.state != 3))
				return;

			// Kept so the HTTP path can still use it as expired cache if the network request
			// fails.
			session.cachedResponse = response;
			MApiResponse mApiResponse = null;
			try {
				byte[] data = (byte[])response.getData();
				Object object = MapiProtocol
					.parseObject(data);
				mApiResponse = new BasicMApiResponse(0, object, Collections
					.emptyList(), data, null, true, System
					.currentTimeMillis());
			} catch (Exception e) {
				Log.e(TAG, "exception when processing cached data, ignored", e);
				// fall back to http
				if (session.state == 1) {
					// Unparseable cache data in state 1 is treated like a cache miss, and the same
					// session switches to HTTP.
					session.state = 2;
					getHttpService().exec(request, httpHandler);
				} else if (session.state == 3) {
					// In state 3, this reuses the failure path below, which reports the stored
					// HTTP response rather than this cache response.
					onRequestFailed(request, response);
				}
				return;
			}
			MApiRequest mapiRequest = (MApiRequest) request;
			sessions.remove(request, session);
			session.handler.onRequestFinish(mapiRequest, mApiResponse);
			if (Log.isLoggable(3)) {
				Log.debug(TAG, "finish (cache." + mapiRequest.getCacheType() + ") " + request.getKey());
			}
		}

		@Override
		public void onRequestFailed(HttpRequest request, HttpResponse response) {
			Session session = sessions.get(request);
			if (session == null)
				return;

			// The failed response is stored even here. The later HTTP path only uses it if it
			// parses, and otherwise swallows the exception.
			session.cachedResponse = response;
			if (session.state == 1) {
				// http task
				session.state = 2;
				getHttpService().exec(request, httpHandler);
			} else if (session.state == 3) {
				// State 3 is only entered after an HTTP callback stored httpResponse, so the
				// original HTTP status and extra are reported to the caller.
				MApiResponse mApiResponse = new BasicMApiResponse(
						session.httpResponse.getStatusCode(), null,
						session.httpResponse.getHeaders(), null, session.httpResponse
								.getExtra());
				MApiRequest mapiRequest = (MApiRequest) request;
				sessions.remove(request, session);
				session.handler.onRequestFailed(mapiRequest, mApiResponse);
				if (Log.isLoggable(3)) {
					Log.debug(TAG, "fail (cache.CRITICAL) " + request.getKey());
				}
			}
		}
	};

	/**
	 * Runs cache writes on Daemon's looper instead of the HTTP callback thread. A null body means
	 * nothing to store.
	 */
	private final Handler responseHandler = new Handler(Daemon.looper()) {
		@Override
		public void handleMessage(Message msg) {
			Session session = (Session) msg.obj;
			if (session.body != null) {
				getCacheService().put(session.request,
						new BasicHttpResponse(0, session.body, session.httpResponse
								.getHeaders(), null), System.currentTimeMillis());
			}
		}
	};

	@Override
	public void abort(Request request,
			RequestHandler handler, boolean callback) {
		abortRequest((MApiRequest) request, handler, callback);
	}

	@Override
	public void exec(Request request, RequestHandler handler) {
		execAsync((MApiRequest) request, handler);
	}

	@Override
	public MApiResponse execSync(Request request) {
		return sendBlocking((MApiRequest) request);
	}

	/**
	 * Bridges the async path to a blocking call: both callbacks put the response into a
	 * BlockingItem, and the caller waits for it.
	 */
	public MApiResponse sendBlocking(MApiRequest request) {
		final BlockingItem<MApiResponse> item = new BlockingItem<MApiResponse>();
		execAsync(request, new RequestHandler<MApiRequest, MApiResponse>() {
			
			@Override
			public void onRequestFinish(MApiRequest request, MApiResponse response) {
				item.put(response);
			}
			
			@Override
			public void onRequestFailed(MApiRequest request, MApiResponse response) {
				item.put(response);
			}
		});
		MApiResponse response;
		try {
			// If take throws, a response with status -100 carrying the exception as its extra is
			// returned instead.
			response = item.take(getTimeout());
		} catch (Exception e) {
			response = new BasicMApiResponse(-100, null, Collections
					.emptyList(), null, e);
		}
		return response;
	}

	public void execAsync(MApiRequest request,
			RequestHandler<MApiRequest, MApiResponse> handler) {
		final Session session = new Session(request, handler);
		// A second exec of the same request while the first is pending is logged and dropped, and
		// its handler gets no callbacks at all.
		if (sessions.putIfAbsent(request, session) != null) {
			Log.e("dpnetwork", "cannot exec duplicate request (same instance)");
			return;
		}
		// onRequestStart is sent before any cache or HTTP work, so it also precedes cache-only
		// results.
		if (handler instanceof FullRequestHandle) {
			((FullRequestHandle) handler).onRequestStart(request);
		}
		// SERVICE is cache-first here but is not among the types that accept expired cache after
		// an HTTP failure.
		if (request.getCacheType() == CacheType.NORMAL
				|| request.getCacheType() == CacheType.HOURLY
				|| request.getCacheType() == CacheType.DAILY
				|| request.getCacheType() == CacheType.SERVICE) {
			session.state = 1;
			getCacheService().exec(request, cacheHandler);
		} else {
			session.state = 2;
			getHttpService().exec(request, httpHandler);
		}
	}

	public void abortRequest(MApiRequest request,
			RequestHandler<MApiRequest, MApiResponse> handler, boolean callback) {
		if (request == null)
			return;
		
		Session session = sessions.get(request);
		// Only the handler that started the request can abort it. Removing the session makes every
		// later callback for it return early.
		if (session != null && session.handler == handler) {
			sessions.remove(request, session);
			// An in-flight HTTP task is cancelled. A running cache lookup is left to finish, and
			// its result is ignored because the session is gone.
			if (session.state == 2) {
				getHttpService().abort(request, httpHandler, true);
			} else if (session.state == 1) {
				if (Log.isLoggable(3)) {
					Log.debug(TAG, "abort (cache." + request.getCacheType() + ") " + request.getKey());
				}
			}
			session.state = 0;
		}
	}

	/**
	 * The request as it goes on the wire; the one the caller gave stays the session's key.
	 */
	protected HttpRequest wireRequest(HttpRequest request) {
		return request;
	}

	private class MApiHttpService extends DefaultHttpService {

		public MApiHttpService(Context context, Executor pool) {
			super(context, pool);
		}

		@Override
		protected Task createTask(HttpRequest request,
				RequestHandler<HttpRequest, HttpResponse> handler) {
			return new MApiTask(request, handler);
		}

		private class MApiTask extends Task {

			public MApiTask(HttpRequest request,
					RequestHandler<HttpRequest, HttpResponse> handler) {
				super(request, handler);
			}
			
			@Override
			protected HttpRequest transformRequest(HttpRequest request) {
				// The body is wrapped by MapiProtocol for sending. A request timeout of 0 means
				// the network-dependent default from getTimeout.
				request = wireRequest(request);
				InputStream body = request.getBody() == null ? null
						: MapiProtocol.wrapStream(request.getBody());
				long timeout = request.getTimeout() == 0 ? NormalMapiService.this.getTimeout()
						: request.getTimeout();
				return new BasicHttpRequest(request.getKey(), request.getMethod(),
						body, request.getHeaders(), timeout, null, false);
			}

			
		}
	}
}
