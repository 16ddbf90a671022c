package com.sankuai.meituan.pai.mine.income.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.datarequest.income.model.IncomeDistribution;
import com.sankuai.meituan.pai.network.api.JsonDataCall;

import java.util.Collections;
import java.util.List;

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
        JsonDataCall.get("/income/distribution",
                Collections.singletonMap("token", LoginUtil.getInstance(context).getToken()), tag,
                new TypeToken<List<IncomeDistribution>>() {
                }.getType(), new JsonDataCall.Answer<List<IncomeDistribution>>() {
                    @Override
                    public void onAnswer(List<IncomeDistribution> data) {
                        callback.onSuccess(data);
                    }
                });
    }
}
