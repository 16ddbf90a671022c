/*
 * Sends string content as an HTTP POST through a shared OkHttp client, using the host, port,
 * scheme, path and content type from MTGConfigs. The Builder supplies the Context and an optional
 * response parser. Building a reporter replaces the static client, while report hands the payload
 * to post. post queues the call on a single-threaded dispatcher and hands the outcome to the
 * parser asynchronously.
 */
package com.meituan.android.common.utils.mtguard.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.candy.Ok3CandyInterceptor;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseReporter implements IMTGReport {

    protected Context mContext;


    /**
     * May stay null. The callbacks in post then drop the outcome.
     */
    private IResponseParser mParser = null;


    /**
     * Static, so every reporter sends through whichever client the most recent constructor built.
     */
    private static OkHttpClient mClient = null;

    public static class Builder {

        IResponseParser parser = null;

        Context context = null;

        protected Builder addContext(Context context) {
            // The context is needed later by the client's interceptor, so a null one is rejected
            // here.
            if (context == null)
                throw new NullPointerException("context == null");
            this.context = context;
            return this;
        }

        protected Builder addResponseParser(IResponseParser parser) {
            this.parser = parser;
            return this;
        }

        protected BaseReporter build() {
            return new BaseReporter(this);
        }
    }

    protected BaseReporter(Builder builder) {
        mContext = builder.context;
        mParser = builder.parser;
        // Rebuilding keeps the earlier dispatcher if one exists, so calls already queued stay on
        // the same single thread.
        mClient = newClient(mContext);
    }


    private static OkHttpClient newClient(Context context) {
        // Requests are sent one at a time on a single thread
        final Dispatcher dispatcher = mClient != null ? mClient.dispatcher()
                : new Dispatcher(Executors.newSingleThreadScheduledExecutor());
        // With at most one request running, reports go out strictly one after another.
        dispatcher.setMaxRequests(1);


        // One configured value, in seconds, is used for the connect, read and write timeouts.
        int timeOut = MTGConfigs.getTimeOut();

        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(new Ok3CandyInterceptor(context))
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS).build();
    }


    public boolean report(String content) {
        return false;
    }


    @Override
    public boolean post(String host, int port, String protocol, String url, MTGContentType type, String content, IResponseParser parser) {


        final OkHttpClient client = mClient;
        String strType = MTGConfigs.getContentType(type);
        RequestBody body = RequestBody.create(MediaType.parse(strType), content);
        // OkHttp's builder accepts only the http or https scheme and requires a path starting with
        // "/". Otherwise it throws here, before anything is queued.
        final HttpUrl query = new HttpUrl.Builder().scheme(protocol).port(port).host(host).encodedPath(url).build();

        final Call caller = client.newCall(new Request.Builder().url(query).addHeader("Content-Type", strType).post(body).build());
        // The request completes asynchronously, so the true returned below only means the call was
        // queued.
        caller.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (null != parser)
                    parser.onError(call, e);
                caller.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (null != parser) {
                    // A non-2xx response is reported as an error, but the parser still receives
                    // the response afterwards.
                    if (!response.isSuccessful())
                        parser.onError(call, new IOException("Unexpected code " + response));

                    parser.onResponse(response);
                }
                caller.cancel();
            }
        });

        return true;
    }

    public boolean report(String content, MTGContentType type) {
        boolean result = true;

        // A null payload is logged and yields false without touching the network.
        if (content == null) {
            MTGuardLog.error(new NullPointerException("report failed, content is null"));
            result = false;
        } else

            result = post(MTGConfigs.getHost(),
                    MTGConfigs.getPort(),
                    MTGConfigs.getScheme(),
                    MTGConfigs.getPath(),
                    type,
                    content,
                    mParser);
        return result;
    }
}
