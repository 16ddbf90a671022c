// Stand-in for the mini-program engine's (MMP) API callback: how an API answers the page that called it.
package com.meituan.mmp.main;

import org.json.JSONObject;

public interface IApiCallback {
    void onSuccess(JSONObject result);

    void onFail(JSONObject error);
}
