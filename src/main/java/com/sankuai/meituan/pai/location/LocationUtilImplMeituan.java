/*
 * Gets device locations through the com.meituan.android.common.locate loaders and offers both a
 * one-shot fix and continuous updates on top of AbsLocationUtil. requestLocation and
 * cancelLocation own mLoader and mListener. startLocationUpdate and stopLocationUpdate own the
 * separate mRealtimeLoader and mRealtimeListener, so a single fix and an update stream can run at
 * the same time. Both paths build a MasterLocator around one static HTTP client and report results
 * through the inherited callListener methods.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * 基于美团定位的实现
 */
class LocationUtilImplMeituan extends AbsLocationUtil {

    /**
     * Id passed when registering a listener; the one-shot and realtime loaders both use it because
     * each is a separate Loader object.
     */
    private static final int LOADER_ID = 1024;
    private Loader mLoader;
    private Loader mRealtimeLoader;
    private Loader.OnLoadCompleteListener<Location> mListener;
    private Loader.OnLoadCompleteListener<Location> mRealtimeListener;

    //线程安全的HttpClient
    private static HttpClient sHttpClient;

    /**
     * Builds the static client on first use and returns that same client afterwards. The
     * interceptor keeps the context from that first call, which the callers here pass as an
     * application context.
     */
    private HttpClient getThreadSafeClient(final Context context) {
        if (sHttpClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient();

            //在url后加入uuid,userid
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // Rebuilds the outgoing URL with uuid and userid query parameters read at
                    // request time, so each request carries the current user id.
                    HttpUrl httpUrl = request.httpUrl().newBuilder()
                            .addQueryParameter("uuid", BaseConfigCommon.getInstance(context).getUuid())
                            .addQueryParameter("userid", String.valueOf(LoginUtil.getInstance(context).getUserId()))
                            .build();
                    Request newRequest = request.newBuilder().url(httpUrl).build();
                    return chain.proceed(newRequest);
                }
            };

            // Adds the interceptor before wrapping the OkHttp client in the Apache HttpClient
            // interface that createMasterLocator takes.
            okHttpClient.interceptors().add(interceptor);
            sHttpClient = new OkApacheClient(okHttpClient);
        }
        return sHttpClient;
    }

    @Override
    protected void cancelLocation(Context context) {
        // Detaches the listener before stopping so a late result is not delivered after
        // cancelling; any exception here is dropped.
        try {
            if (mLoader != null) {
                if (mListener != null) {
                    mLoader.unregisterListener(mListener);
                    mListener = null;
                }
                mLoader.stopLoading();
                mLoader = null;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void requestLocation(Context context, final ILocationUtil.ILocationListener listener) {

        try {
            //使用ApplicationContext
            final Context ctx = context.getApplicationContext();
            LocationLoaderFactory.LoadStrategy strategy = LocationLoaderFactory.LoadStrategy.instant;

            //创建工厂
            MasterLocator locator = new MasterLocatorFactoryImpl().createMasterLocator(ctx, getThreadSafeClient(ctx), "YOUR_LOCATION_APP_KEY");
            LocationLoaderFactory factory = new LocationLoaderFactoryImpl(locator);

            //创建loader
            mLoader = factory.createLocationLoader(ctx, strategy);
            // One-shot listener: it detaches itself on the first result, turns a null location
            // into a LocationException and passes a non-null one to callListenerSuccess.
            mListener = new Loader.OnLoadCompleteListener<Location>() {
                @Override
                public void onLoadComplete(Loader<Location> loader, Location location) {
                    mLoader.unregisterListener(this);
                    mListener = null;
                    if (location == null) {
                        callListenerException(listener, new LocationException("获取位置失败"));
                    } else {
                        callListenerSuccess(listener, location);
                    }
                }
            };

            // The listener is registered before startLoading so the first result has a receiver.
            mLoader.registerListener(LOADER_ID, mListener);
            mLoader.startLoading();
        } catch (Exception ex) {
            // Any failure while building the locator or loader reaches the caller as an exception
            // callback rather than being thrown.
            callListenerException(listener, ex);
        }
    }

    @Override
    protected void startLocationUpdate(Context context, long minTime, float minDistance, final ILocationUtil.ILocationUpdateListener listener) {

        try {
            //使用ApplicationContext
            final Context ctx = context.getApplicationContext();
            LocationLoaderFactory.LoadStrategy strategy = LocationLoaderFactory.LoadStrategy.instant;

            //创建工厂
            MasterLocator locator = new MasterLocatorFactoryImpl().createMasterLocator(ctx, getThreadSafeClient(ctx));
            LocationLoaderFactory factory = new LocationLoaderFactoryImpl(locator);

            //创建loader
            mRealtimeLoader = factory.createLocationLoader(ctx, strategy);
            // This listener stays registered across results and skips null locations, so only
            // non-null fixes reach callListenerUpdate.
            mRealtimeListener = new Loader.OnLoadCompleteListener<Location>() {
                @Override
                public void onLoadComplete(Loader<Location> loader, Location location) {
                    if (location != null) {
                        callListenerUpdate(listener, location);
                    }
                }
            };

            mRealtimeLoader.registerListener(LOADER_ID, mRealtimeListener);
            mRealtimeLoader.startLoading();
        } catch (Exception ex) {
            // A setup failure is signalled to the update listener with a null location; it is the
            // only path here that passes null.
            callListenerUpdate(listener, null);
        }
    }

    @Override
    protected void stopLocationUpdate(Context context) {
        // Same teardown as cancelLocation, applied to the update loader; exceptions are dropped.
        try {
            if (mRealtimeLoader != null) {
                if (mRealtimeListener != null) {
                    mRealtimeLoader.unregisterListener(mRealtimeListener);
                    mRealtimeListener = null;
                }
                mRealtimeLoader.stopLoading();
                mRealtimeLoader = null;
            }
        } catch (Exception ex) {

        }
    }
}
