/*
 * Sets up one process-wide MApi networking configuration. The first getInstance call runs the
 * constructor, which initialises NVGlobal and installs a provider that stamps every MApi request
 * with a user agent, the login token (sent under two header names), a uuid and the Android ID. The
 * constructor also creates the MApi and plain HTTP services. In debug builds the MApi service
 * passes each outgoing request through changeUrl, which forces https and swaps the host.
 * testMapiGet runs the MApi service end to end, blocking until its callback hands back a Task.
 */
package com.sankuai.meituan.pai.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.impl.NVDefaultHttpService;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import junit.framework.Assert;

public class MApiUtils {
    private Context mContext;
    public DefaultMApiService mApiService;
    public NVDefaultHttpService mHttpService;
    private String mapiUserAgent;
    private static volatile MApiUtils sInstance;

    /**
     * Only the application context is kept in mContext, but the anonymous provider and service
     * below capture the context passed in, so that object stays referenced by them for the life of
     * the singleton.
     */
    private MApiUtils(final Context context) {
        mContext = context.getApplicationContext();
        // The unionid callback answers with the device serial.
        NVGlobal.init(context, 124, new NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return Build.SERIAL;
            }
        });
        NVGlobal.setDebug(BaseConfigCommon.isDebug());

        MApiServiceConfig.setProvider(new MApiServiceProvider() {
            @Override
            public List<NameValuePair> defaultHeaders() {
                List<NameValuePair> headers = new ArrayList<NameValuePair>(8);
                headers.add(new BasicNameValuePair("User-Agent", getMapiUserAgent()));
                headers.add(new BasicNameValuePair("token", LoginUtil.getInstance(context).getToken()));
                headers.add(new BasicNameValuePair("pragma-uuid", BaseConfigCommon.getInstance(context).getUuid()));
                headers.add(new BasicNameValuePair("pragma-device", getAndroidId(context)));
                headers.add(new BasicNameValuePair("pragma-token", LoginUtil.getInstance(context).getToken()));
                headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
                return headers;
            }

            // newToken and token both return the current login token, with no refresh step.
            @Override
            public String newToken() {
                return LoginUtil.getInstance(context).getToken();
            }

            @Override
            public String token() {
                return LoginUtil.getInstance(context).getToken();
            }
        });
        mApiService = new DefaultMApiService(context) {

            // In debug builds a new Request is built from the old one with only its URL rewritten;
            // other builds keep the base behaviour.
            @Override
            protected Request transferRequest(Request request) {
                if (BaseConfigCommon.isDebug()) {
                    String url = request.url();
                    url = changeUrl(url);
                    return request.newBuilder().url(url).build();
                } else {
                    return super.transferRequest(request);
                }
            }
        };
        mHttpService = new NVDefaultHttpService(context);
    }

    // 替换请求地址的域名，并把 http 改为 https
    private String changeUrl(String url) {
        String urlName;
        String host;
        String params = "";
        String protocol = "https";
        try {
            int start = url.indexOf("://");
            int end = url.indexOf("/", start + 3);//http://xxx/api
            protocol = url.substring(0, start);
            if (protocol != null && protocol.equals("http")) {
                protocol = "https";
            }
            host = url.substring(start + 3, end);
            params = url.substring(end + 1);
        } catch (Exception e) {
            protocol = "https";
        }
        // The parsed host is replaced in both branches; since transferRequest only calls this in
        // debug builds, the first branch is the one taken there.
        if (BaseConfigCommon.isDebug()) {
            host = "mapi.51ping.com";
        } else {
            host = "mapi.dianping.com";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(protocol).append("://");
        sb.append(host).append('/');
        sb.append(params);
        urlName = sb.toString();
        return urlName;
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // Null key and trust managers make TLS use the platform defaults; on any failure the
            // method returns null, and testMapiGet passes that on to the request.
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the first caller's
     * context configures everything, and later arguments are ignored.
     */
    public static MApiUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MApiUtils.class) {
                if (sInstance == null) {
                    sInstance = new MApiUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns an empty string if the lookup throws.
     */
    public String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Built once and cached, for example MApi 1.1 (<package> <versionName> null <model>; Android
     * <release>); the catch branch builds the same shape with a fixed package name and null in
     * place of the model.
     */
    public String getMapiUserAgent() {
        if (mapiUserAgent == null) {
            StringBuilder sb = new StringBuilder("MApi 1.1 (");
            if (mContext != null) {
                sb.append(mContext.getPackageName());
            } else {
                sb.append("com.dianping.v1");
            }
            sb.append(" ").append(BaseConfigCommon.getInstance(mContext).getVersionName());

            try {
                if (false) {
                    sb.append(" ").append(BaseConfigCommon.getInstance(mContext).getChannel());
                } else {
                    sb.append(" ").append("null");
                }
                sb.append(" ").append(android.os.Build.MODEL);
                sb.append("; Android ");
                sb.append(Build.VERSION.RELEASE);
                sb.append(")");
                mapiUserAgent = sb.toString();
            } catch (Exception e) {
                mapiUserAgent = "MApi 1.1 (com.dianping.v1 " + BaseConfigCommon.getInstance(mContext).getVersionName() + " null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }
        return mapiUserAgent;
    }

    /**
     * Blocks the calling thread on queue.take(), with no timeout, until either callback fires.
     * Both callbacks enqueue a Task, so a failure also reaches the assertions. These require an
     * HTTP 200 response whose data is a DPObject, and a failed assertion throws.
     */
    public void testMapiGet() throws Exception {
        String path = "http://mapi.dianping.com/mapi/framework/modulesconfig.bin";
        BasicMApiRequest request = (BasicMApiRequest) BasicMApiRequest.mapiGet(path, CacheType.DISABLED);
        // The default hostname verifier and the TLS factory apply to this request only.
        request.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        request.setSSLSocketFactory(createSSLSocketFactory());
        final BlockingQueue<MApiUtils.Task> queue = new LinkedBlockingQueue<MApiUtils.Task>();
        mApiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                try {
                    queue.put(new MApiUtils.Task(request, response));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                try {
                    queue.put(new MApiUtils.Task(request, response));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        MApiUtils.Task task = queue.take();
        Assert.assertNotNull(task);
        Assert.assertEquals(request, task.request);
        Assert.assertNotNull(task.response);
        Assert.assertEquals(200, task.response.getStatusCode());
        Assert.assertNotNull(task.response.getHeaders());
        Assert.assertNotNull(task.response.getData());
        Assert.assertTrue(task.response.getData() instanceof DPObject);
    }


    /**
     * Carries one callback's request and response across the queue to the thread waiting in
     * testMapiGet.
     */
    static class Task {
        MApiRequest request;
        MApiResponse response;

        public Task(MApiRequest request, MApiResponse response) {
            this.request = request;
            this.response = response;
        }

    }
}
