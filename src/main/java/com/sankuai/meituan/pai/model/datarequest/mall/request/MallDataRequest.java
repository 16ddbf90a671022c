package com.sankuai.meituan.pai.model.datarequest.mall.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.model.Request;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A GET of the mall pages on the app's server: {server}{path}, answered with {"data": ...} of the
 * given type. No file names these paths; each subclass's is a guess.
 */
public class MallDataRequest<T> implements Request<T> {

    private final String path;
    private final Type type;

    protected MallDataRequest(String path, Type type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public T execute(DataSource source) throws IOException {
        return new Gson().fromJson(fetch(path).get("data"), type);
    }

    /** The body of GET {server}{path}; an answer other than 2xx is an IOException. */
    protected static JsonObject fetch(String path) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(ServerConfig.serverHost + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
