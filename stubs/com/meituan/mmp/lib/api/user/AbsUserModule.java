// Stand-in for the mini-program engine's (MMP) user module: the API by which a page asks for the
// signed-in user; the host implements it, the engine answers the page with the result as JSON.
package com.meituan.mmp.lib.api.user;

import com.google.gson.Gson;
import com.meituan.mmp.lib.api.ApiFunction;
import com.meituan.mmp.lib.api.Empty;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class AbsUserModule {
    private AbsUserModule() {
    }

    public static class GetMTUserInfoResult {
        public String uuid;
        public MTUserInfo userInfo;

        public static class MTUserInfo {
            public long userId;
            public String token;
            public String avatarUrl;
            public String nickName;
        }
    }

    public abstract static class AbsGetMTUserInfo extends ApiFunction<Empty, GetMTUserInfoResult> {
        public static final String API_NAME = "getMTUserInfo";

        public abstract void a(String apiName, Empty params, IApiCallback callback);

        @Override
        public final void onInvoke(String apiName, Empty params, IApiCallback callback) {
            a(apiName, params, callback);
        }

        /** Answers the page with the result. */
        public void a(GetMTUserInfoResult result, IApiCallback callback) {
            try {
                callback.onSuccess(new JSONObject(new Gson().toJson(result)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Answers the page with an error. */
        public static void a(int code, String msg, IApiCallback callback) {
            callback.onFail(codeJson(code, msg));
        }
    }
}
