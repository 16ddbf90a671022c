/*
 * Adapts MApiService calls to RxJava observables backed by a local response cache keyed by a
 * converted Request. observeRequest chooses the policy from the request's cache type. NORMAL,
 * HOURLY, DAILY and SERVICE read the cache first and only use the network when the cached entry is
 * not valid. DISABLED, CRITICAL and unknown types go to the network first, and only CRITICAL falls
 * back to the cache after a server failure. Each network success is also passed to resultHandler,
 * which stores it on the daemon looper. dispatch delivers results to a RequestHandler on the main
 * thread, while executeBlocking waits on the calling thread.
 */
package com.dianping.babel.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.babel.cache.CacheType;
import com.dianping.babel.cache.RxDPNetworkCacheService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.util.Daemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MApiClient implements Client {

    private MApiService mapiService;

    private RxDPNetworkCacheService cacheService;

    /**
     * Consulted by dispatch, which drops a request that is already present as a key; lookups use
     * the request's equals and hashCode.
     */
    private ConcurrentHashMap<HttpRequest, RequestHandler> pendingRequests = new ConcurrentHashMap<HttpRequest, RequestHandler>();

    // Writes successful network responses into the cache on the daemon thread
    private final Handler resultHandler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                // Only handleSuccess posts to this private handler, so obj is a CacheResult; the
                // cache write runs on the daemon looper rather than inside the network callback.
                CacheResult cacheResult = (CacheResult) msg.obj;
                cacheService.put(cacheResult.request, cacheResult.response);
            }
        }
    };

    /**
     * Shared fallback with status -1, returned by executeBlocking when the stream completes
     * without emitting; every such call returns this same instance.
     */
    final MApiResponse errorResponse = new BasicMApiResponse(-1, null, null, null, "error");

    public MApiClient(MApiService mapiService, Context context) {
        this.mapiService = mapiService;
        cacheService = new RxDPNetworkCacheService(context);
    }

    /**
     * Headers become a map, so a repeated header name keeps its last value, and a null header list
     * gives an empty map.
     */
    private Request toBabelRequest(BasicMApiRequest babelMapiRequest) {
        HashMap<String, String> headerMap = new HashMap<>();
        if (babelMapiRequest.getHeaders() != null)
            for (NameValuePair nameValuePair : babelMapiRequest.getHeaders()) {
                headerMap.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        return new Request(babelMapiRequest.getKey(), babelMapiRequest.getMethod(), headerMap, babelMapiRequest.getBody(),
                babelMapiRequest.getTimeout(), toBabelCacheType(babelMapiRequest.getCacheType()));
    }

    /**
     * Response data is serialized only when it is a DPObject; any other data is stored as null.
     */
    private Response toBabelResponse(MApiResponse mapiResponse) {
        HashMap<String, String> headerMap = new HashMap<>();
        if (mapiResponse.getHeaders() != null)
            for (NameValuePair nameValuePair : mapiResponse.getHeaders()) {
                headerMap.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        return new Response(mapiResponse.getStatusCode(), mapiResponse.getData() instanceof DPObject
                ? ((DPObject) mapiResponse.getData()).serialize() : null, headerMap, mapiResponse
                .getRawBytes(), mapiResponse.getExtra(), mapiResponse.isSuccess(), mapiResponse.getTimestamp
                ());
    }

    /**
     * Maps the service cache type onto the Babel enum by identity. A null type, or any type not
     * listed, becomes DISABLED, which observeRequest treats as network-first.
     */
    private CacheType toBabelCacheType(com.dianping.dataservice.mapi.CacheType mapiCachetype) {
        CacheType babelCacheType;
        if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            babelCacheType = CacheType.DISABLED;
        } else if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            babelCacheType = CacheType.NORMAL;
        } else if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            babelCacheType = CacheType.HOURLY;
        } else if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.DAILY) {
            babelCacheType = CacheType.DAILY;
        } else if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            babelCacheType = CacheType.CRITICAL;
        } else if (mapiCachetype == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            babelCacheType = CacheType.SERVICE;
        } else {
            babelCacheType = CacheType.DISABLED;
        }
        return babelCacheType;
    }

    /**
     * Reverses toBabelResponse for cached entries. Stored bytes are parsed back into an object
     * with MapiProtocol.parseObject, null data stays null, and the header map is flattened into a
     * list in the map's iteration order.
     */
    private MApiResponse toMApiResponse(Response babelResponse) {
        List<NameValuePair> headerList = new ArrayList<>();
        if (babelResponse.getHeaders() != null) {
            for (Map.Entry<String, String> entry : babelResponse.getHeaders().entrySet()) {
                headerList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        Object data = null;
        if (babelResponse.getData() != null) {
            data = MapiProtocol.parseObject(babelResponse.getData());
        }
        return new BasicMApiResponse(babelResponse.getStatusCode(), data, headerList, babelResponse.getRawBytes(), babelResponse.getExtra(),
                babelResponse.isSuccess(), babelResponse.getTimestamp());
    }

    private Observable<MApiResponse> observeRequest(final MApiRequest mapiRequest) {
        // BasicMApiRequest and other MApiRequest types go through different helpers that copy the
        // same six fields: key, method, headers, body, timeout and cache type.
        Request requestTmp;
        if (mapiRequest instanceof BasicMApiRequest) {
            BasicMApiRequest babelMapiRequest = (BasicMApiRequest) mapiRequest;
            requestTmp = toBabelRequest(babelMapiRequest);
        } else {
            requestTmp = toRequest(mapiRequest);
        }
        final Request request = requestTmp;
        Observable<MApiResponse> observable;
        if (request.getCacheType() == CacheType.NORMAL || request.getCacheType() == CacheType.HOURLY || request.getCacheType()
                == CacheType.DAILY || request.getCacheType() == CacheType.SERVICE) {
            // Cache first, fall back to the network when the cache has nothing usable
            observable = Observable.defer(new Func0<Observable<MApiResponse>>() {
                @Override
                public Observable<MApiResponse> call() {
                    // defer postpones the cache lookup until subscription, so it runs on the
                    // scheduler chosen by subscribeOn and is repeated for each subscriber. If the
                    // cache observable completes empty, flatMap emits nothing and no network call
                    // is made.
                    Observable<Response> cacheObservable = cacheService.get(request);
                    return cacheObservable.flatMap(new Func1<Response, Observable<MApiResponse>>() {
                        @Override
                        public Observable<MApiResponse> call(Response response) {
                            Observable<MApiResponse> mapiObservable;
                            // A cached entry that is not valid falls through to a fresh network
                            // request, and a success there refreshes the cache through
                            // handleSuccess.
                            if (response.isValid()) {
                                mapiObservable = Observable.just(toMApiResponse(response));
                            } else {
                                mapiObservable = createRequestObservable(mapiRequest);
                            }
                            return mapiObservable;
                        }
                    });
                }
            });
        } else {
            // Network first; CRITICAL requests fall back to the cache on failure
            Observable<MApiResponse> mapiObservable = createRequestObservable(mapiRequest);
            // Only errors from the network observable reach this function. Subscribers get the
            // network result, the CRITICAL cache fallback, or the original throwable.
            observable = mapiObservable.onErrorResumeNext(new Func1<Throwable, Observable<? extends MApiResponse>>() {
                @Override
                public Observable<? extends MApiResponse> call(final Throwable throwable) {
                    Observable<? extends MApiResponse> errorObservable;
                    // Only server-reported failures (MapiException) may be answered from the
                    // cache.
                    if (throwable instanceof MapiException && mapiRequest.getCacheType() == com
                            .dianping.dataservice.mapi.CacheType.CRITICAL) {
                        Observable<Response> cacheObservable = cacheService.get(request);
                        errorObservable = cacheObservable.flatMap(new Func1<Response, Observable<MApiResponse>>() {
                            @Override
                            public Observable<MApiResponse> call(Response response) {
                                Observable<MApiResponse> mapiObservable;
                                if (response.isValid()) {
                                    mapiObservable = Observable.just(toMApiResponse(response));
                                } else {
                                    // The original throwable is rethrown rather than a new one, so
                                    // dispatch can still unwrap the MapiException's response.
                                    mapiObservable = Observable.error(throwable);
                                }
                                return mapiObservable;
                            }
                        });
                    } else {
                        errorObservable = Observable.error(throwable);
                    }
                    return errorObservable;
                }
            });
        }
        return observable;
    }

    private Request toRequest(MApiRequest mapiRequest) {
        HashMap<String, String> headerMap = new HashMap<>();
        if (mapiRequest.getHeaders() != null)
            for (NameValuePair nameValuePair : mapiRequest.getHeaders()) {
                headerMap.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        return new Request(mapiRequest.getKey(), mapiRequest.getMethod(), headerMap, mapiRequest.getBody(),
                mapiRequest.getTimeout(), toBabelCacheType(mapiRequest.getCacheType()));
    }

    @Override
    public com.dianping.dataservice.Response execute(com.dianping.dataservice.Request request) {
        // Only MApiRequest instances are accepted; any other Request fails the cast with
        // ClassCastException. Like executeBlocking, this blocks the calling thread.
        return executeBlocking((MApiRequest) request);
    }

    /**
     * Each subscription calls mapiService.exec again, so subscribing twice sends two requests. The
     * service callback is bridged to Rx events: success emits the response and then completes, and
     * failure signals a MapiException that carries the failed response.
     */
    Observable<MApiResponse> createRequestObservable(final MApiRequest mapiRequest) {
        return Observable.create(new Observable.OnSubscribe<MApiResponse>() {
            @Override
            public void call(final Subscriber<? super MApiResponse> subscriber) {
                mapiService.exec(mapiRequest, new RequestHandler() {
                    @Override
                    public void onRequestFinish(com.dianping.dataservice.Request request, com.dianping.dataservice
                            .Response response) {
                        handleSuccess((MApiRequest) request, (MApiResponse) response);
                    }

                    @Override
                    public void onRequestFailed(com.dianping.dataservice.Request request, com.dianping.dataservice
                            .Response response) {
                        handleFailure((MApiRequest) request, (MApiResponse) response);
                    }

                    private void handleSuccess(MApiRequest request, MApiResponse response) {
                        // The response is queued for caching before the subscriber sees it, so it
                        // is stored whatever the subscriber then does. The cache key is rebuilt
                        // from the request that the service passed back.
                        resultHandler.sendMessage(resultHandler.obtainMessage(0, new CacheResult(toRequest(request),
                                toBabelResponse(response))));
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    private void handleFailure(final MApiRequest request, MApiResponse response) {
                        // Wrapping the response lets onErrorResumeNext recognise server failures
                        // and lets dispatch pass that same response to onRequestFailed.
                        subscriber.onError(new MapiException(response));
                    }
                });
            }
        });
    }

    @Override
    public void executeAsync(com.dianping.dataservice.Request request, RequestHandler requestHandler) {
        dispatch((MApiRequest) request, (RequestHandler<MApiRequest, MApiResponse>) requestHandler);
    }

    @Override
    public void executeAsyncOption(com.dianping.dataservice.Request request, RequestHandler requestHandler, boolean
            exeCache) {
        dispatchOption((MApiRequest) request, (RequestHandler<MApiRequest, MApiResponse>) requestHandler, exeCache);
    }

    /**
     * Returns without any callback when the request is already a key in pendingRequests. The cache
     * lookup and the exec call start on an io thread, and both handler callbacks run on the
     * Android main thread. onRequestFinish runs for each emitted response, and onRequestFailed
     * runs at most once, on error.
     */
    public void dispatch(final MApiRequest request, final RequestHandler<MApiRequest, MApiResponse> requestHandler) {
        if (pendingRequests.containsKey(request)) {
            return;
        }
        observeRequest(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MApiResponse>() {
            @Override
            public void call(MApiResponse mapiResponse) {
                requestHandler.onRequestFinish(request, mapiResponse);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Server failures pass their own response through; any other throwable becomes a
                // new status -1 response that carries it.
                MApiResponse mapiResponse = throwable instanceof MapiException ? ((MapiException) throwable)
                        .response : new BasicMApiResponse(-1, null, null,
                        null, throwable);
                requestHandler.onRequestFailed(request, mapiResponse);
            }
        });
    }

    public void dispatchOption(MApiRequest request, final RequestHandler<MApiRequest, MApiResponse> requestHandler,
                               boolean exeCache) {

    }

    /**
     * Blocks the calling thread until the first response arrives; the Client contract says this
     * must not be the main thread. Any error becomes a status -1 response holding the throwable,
     * and an empty stream yields the shared errorResponse, so request failures are returned rather
     * than thrown.
     */
    public MApiResponse executeBlocking(MApiRequest mapiRequest) {
        return observeRequest(mapiRequest).onErrorReturn(new Func1<Throwable, MApiResponse>() {
            @Override
            public MApiResponse call(Throwable throwable) {
                return new BasicMApiResponse(-1, null, null, null,
                        throwable);
            }
        }).toBlocking().firstOrDefault(errorResponse);
    }

    /**
     * Carries the request key and the converted response from the network callback to
     * resultHandler as Message.obj.
     */
    private static class CacheResult {
        Request request;

        Response response;

        CacheResult(Request request, Response response) {
            this.request = request;
            this.response = response;
        }
    }

    /**
     * Non-static inner exception that only transports the failed MApiResponse through the Rx error
     * channel; it sets no message or cause.
     */
    class MapiException extends Exception {
        public MapiException(MApiResponse response) {
            this.response = response;
        }

        MApiResponse response;
    }
}
