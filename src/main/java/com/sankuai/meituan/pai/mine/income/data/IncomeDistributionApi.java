package com.sankuai.meituan.pai.mine.income.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.income.model.IncomeDistribution;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The signed-in user's income by kind: GET {server}/income/distribution?token=..., answered with
 * {"data": [IncomeDistribution ...]}. No file names the path; it is a guess. The answer comes on
 * the main thread; a failed call answers null.
 */
public class IncomeDistributionApi {

    public interface IncomeDistributionCallback {
        void onSuccess(List<IncomeDistribution> incomeDistributions);
    }

    public static void fetch(Context context, String tag, final IncomeDistributionCallback callback) {
        HttpUrl url = HttpUrl.parse(ServerConfig.serverHost + "/income/distribution").newBuilder()
                .addQueryParameter("token", LoginUtil.getInstance(context).getToken()).build();
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<IncomeDistribution> list = null;
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
                        list = gson.fromJson(body.get("data"), new TypeToken<List<IncomeDistribution>>() {
                        }.getType());
                    }
                } catch (RuntimeException e) {
                    list = null;
                } finally {
                    response.close();
                }
                answer(list);
            }

            private void answer(final List<IncomeDistribution> list) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }
        });
    }
}
