package com.sankuai.meituan.pai.model.datarequest.mall.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.mall.model.FloorVo;
import com.sankuai.model.Request;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The stores of one mall, by floor: GET {server}/mall/storedetail?poiId=..., answered with
 * {"data": [FloorVo ...]}. No file names the path; it is a guess.
 */
public class StoreDetailRequest implements Request<List<FloorVo>> {

    private final int poiId;

    public StoreDetailRequest(int poiId) {
        this.poiId = poiId;
    }

    @Override
    public List<FloorVo> execute(DataSource source) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(ServerConfig.serverHost + "/mall/storedetail?poiId=" + poiId).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            Gson gson = new Gson();
            JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
            return gson.fromJson(body.get("data"), new TypeToken<List<FloorVo>>() {
            }.getType());
        }
    }
}
