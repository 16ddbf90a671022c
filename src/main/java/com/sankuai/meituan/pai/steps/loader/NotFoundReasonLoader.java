package com.sankuai.meituan.pai.steps.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.network.api.JsonDataCall;
import com.sankuai.meituan.pai.network.api.model.NotFoundReason;

import java.util.Collections;
import java.util.List;

/**
 * The reasons a user may give for a store not found: GET {server}/poi/notfoundreasons, answered
 * {"data": [{"reason": ...}, ...]}. No file names the path or a request for it; it is a guess.
 */
public class NotFoundReasonLoader {

    public static void load(Context context, final ResultCallback<List<NotFoundReason>> callback) {
        JsonDataCall.get("/poi/notfoundreasons", Collections.<String, String>emptyMap(), context,
                new TypeToken<List<NotFoundReason>>() {
                }.getType(), new JsonDataCall.Answer<List<NotFoundReason>>() {
                    @Override
                    public void onAnswer(List<NotFoundReason> data) {
                        if (data == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
