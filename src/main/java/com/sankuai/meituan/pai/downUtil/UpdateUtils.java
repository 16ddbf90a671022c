/*
 * Asks a remote endpoint whether an app update exists and passes the parsed answer to a
 * caller-supplied callback. A lazily created singleton keeps the Context it was first built with.
 * sendUpdate builds a GET URL from the channel, the version code and an optional user id, then
 * runs it through a network service with a traffic interceptor attached. It parses the body into
 * VersionRes with Gson. An empty response and an error both reach the callback as null, so a null
 * argument means no usable answer.
 */
package com.sankuai.meituan.pai.downUtil;

import android.content.Context;
import android.net.Uri;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.google.gson.Gson;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.login.LoginUtil;

import rx.functions.Action1;

public class UpdateUtils {
    private static UpdateUtils sInstance;
    private int curversionCode;
    private Context mContext;

    String BASE_API_URL = "https://api.app.example/appupdate/legacy/appstatus"; // 正式
    String DEBUG_BASE_API_URL = "http://api.test.app.example/appupdate/legacy/appstatus"; // 测试环境

    /**
     * The Context given on the first call is kept for the app's lifetime, and the contexts of
     * later calls are ignored.
     */
    public static UpdateUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpdateUtils.class) {
                if (sInstance == null) {
                    sInstance = new UpdateUtils(context);
                }
            }
        }
        return sInstance;
    }

    private UpdateUtils(Context context) {
        mContext = context;
    }

    /** -Dupdate.url points the check at another server (as mapi.base.url does the API's). */
    private String getUrl() {
        // A release config starts from the production default, and any other config starts from
        // the test default.
        if (BaseConfigCommon.getInstance(mContext).isRelease()) {
            return System.getProperty("update.url", BASE_API_URL);
        } else {
            return System.getProperty("update.url", DEBUG_BASE_API_URL);
        }

    }

    public void sendUpdate(final ObjectItemInterface mObjectItemInterface) {

        String channel = BaseConfigCommon.getInstance(mContext).getChannel();
        long userid = LoginUtil.getInstance(mContext).getUserId();
        // The version code is stored in a field and overwritten on every call.
        curversionCode = BaseConfigCommon.getInstance(mContext).getVersionCode();

        // 请求的地址包括了请求的参数
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        builder.appendQueryParameter("type", "android")
                .appendQueryParameter("name", "your_app_name")
                .appendQueryParameter("version", String.valueOf(curversionCode))
                .appendQueryParameter("channel", channel);
        // A zero or negative id leaves the userid parameter out of the query.
        if (userid > 0) {
            builder.appendQueryParameter("userid", String.valueOf(userid));
        }
        String url = builder.toString();


        Request request = new Request.Builder()
                .url(url)


                .build();
        // A new service is built on every call, and the interceptor must be added before build()
        // so the request passes through it.
        NVDefaultNetworkService.Builder nvBuilder = new NVDefaultNetworkService.Builder(PaiApplication.getAppContext());
        SharkWrapper.addInterceptorToBuilder(nvBuilder);
        NVDefaultNetworkService defaultNetworkService = nvBuilder.build();

        defaultNetworkService.exec(request)
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // A null response, a null body and a zero-length body all end as a null
                        // callback, like an error does.
                        if (response != null && response.result() != null && response.result().length > 0) {
                            String result = new String(response.result());
                            // The JSON must have a versioninfo object whose keys match
                            // VersionInfo's field names for Gson to fill it.
                            VersionRes mVersionRes = new Gson().fromJson(result, VersionRes.class);
                            mObjectItemInterface.onObjectItemReceived(mVersionRes);
                        } else {
                            mObjectItemInterface.onObjectItemReceived(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mObjectItemInterface.onObjectItemReceived(null);
                    }
                });

    }


}
