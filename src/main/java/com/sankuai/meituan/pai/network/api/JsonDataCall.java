/*
 * Performs one asynchronous GET with OkHttp and hands the answer's data field to a callback on the
 * main looper. The query map becomes URL parameters, and the tag is attached to the request. A
 * network failure, a non-2xx status and a parse error all reach the answer as null, so the caller
 * can't tell them apart.
 */
package com.sankuai.meituan.pai.network.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.model.ServerConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET to the app's server (ServerConfig.serverHost) whose answer is {"data": ...}: the data as
 * the given type, on the main thread, or null when the call or its answer fails.
 */
public final class JsonDataCall {

    public interface Answer<T> {
        void onAnswer(T data);
    }

    private JsonDataCall() {
    }

    public static <T> void get(String path, Map<String, String> query, Object tag, final Type type,
                               final Answer<T> answer) {
        HttpUrl.Builder url = HttpUrl.parse(ServerConfig.serverHost + path).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // OkHttp calls back on its own threads; this handler moves each answer onto the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url.build()).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T data = null;
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        // Parses the body as a JSON object, then converts only its data element to
                        // the requested type; a body without data yields null.
                        data = gson.fromJson(gson.fromJson(response.body().string(), JsonObject.class).get("data"), type);
                    }
                } catch (IOException | RuntimeException e) {
                    data = null;
                } finally {
                    // Closed on every path so the response's connection is released.
                    response.close();
                }
                post(data);
            }

            private void post(final T data) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(data);
                    }
                });
            }
        });
    }
}
