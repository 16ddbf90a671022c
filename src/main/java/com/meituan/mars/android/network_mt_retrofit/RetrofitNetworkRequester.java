/*
 * Implements NetworkRequester with synchronous Retrofit calls, each made on the calling thread.
 * The constructor creates the API proxies: locate, geocoder, offline and jar-download on the HTTPS
 * Retrofit, and config on the config Retrofit. Each method builds a Call, executes it, checks that
 * the response is successful and that its code is exactly 200, then returns the body as a string
 * or as an open stream that the caller must read and close. The methods differ in how failures
 * surface: some throw IOException, some return null or "". The two offline downloads also record
 * download time and a running byte total in the SharedPreferences they are given.
 */
package com.meituan.mars.android.network_mt_retrofit;

import android.content.SharedPreferences;
import android.location.Location;

import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.io.InputStream;

public class RetrofitNetworkRequester implements NetworkRequester {
    private ILocateApi locateApi;
    private IConfigApi configApi;
    private IJarDownloadApi jarDownloadApi;
    private IGeocoderApi geocoderApi;
    private IOfflineApi offlineApi;

    /**
     * One callFactory serves both clients. The locate.base.url property is read only here, so
     * changing it later has no effect on an existing requester.
     */
    public RetrofitNetworkRequester(RawCall.Factory callFactory) {
        Retrofit retrofit = MtRetrofitFactory.createHttpsRetrofit(callFactory);
        Retrofit configRetrofit = MtRetrofitFactory.createConfigRetrofit(callFactory);
        locateApi = retrofit.create(ILocateApi.class);
        geocoderApi = retrofit.create(IGeocoderApi.class);
        offlineApi = retrofit.create(IOfflineApi.class);
        configApi = configRetrofit.create(IConfigApi.class);
        jarDownloadApi = retrofit.create(IJarDownloadApi.class);
    }

    @Override
    public String doGeoAddressRequest(Location location, int isGd) throws IOException {

        String result = null;
        // When geocoderApi is null, the empty branch leaves result null and null is returned
        // without any request.
        if (geocoderApi == null) {

        } else {
            Call<ResponseBody> call = geocoderApi.send(location.getLatitude(), location.getLongitude(), isGd);
            Response<ResponseBody> response = null;
            // Any Throwable from execute, including runtime exceptions, becomes an IOException
            // that carries only the message; the original cause is not attached.
            try {
                response = call.execute();
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
            if (response == null || !response.isSuccessful()) {
                throw new IOException("response not success");
            }

            // isSuccessful accepts any 2xx code, so this narrows it to exactly 200. For example, a
            // 204 gets past the check above but throws "status is not 200" here.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                throw new IOException("status is not 200");
            }
        }
        return result;
    }

    @Override
    public String getConfigKeyValues(String project, String key, String type, String token, String pck) throws IOException {
        // Stays "" when configApi is null or the response is not successful, so a 404 returns ""
        // rather than throwing. Only a 2xx code other than 200 throws. Exceptions from execute
        // propagate as they are, without wrapping.
        String result = "";
        if (configApi == null) {

        } else {
            Call<ResponseBody> call = configApi.getConfigJson(project, key, type, token, pck);
            Response<ResponseBody> response = call.execute();

            if (response != null && response.isSuccessful()) {
                if (response.code() == 200) {
                    result = response.body().string();
                } else {
                    throw new IOException("status is not 200");
                }
            }
        }
        return result;
    }

    @Override
    public InputStream getMegrezJarFile(String appname, String versionName, String key) throws IOException {
        InputStream inputStream = null;
        // Returns null when there is no API or the response is not successful. On 200 the unread
        // body stream is returned, and the caller becomes responsible for closing it.
        if (jarDownloadApi != null) {
            Call<ResponseBody> call = jarDownloadApi.downloadMegrezJar(appname, versionName, key);
            Response<ResponseBody> response = call.execute();
            if (response != null && response.isSuccessful()) {
                if (response.code() == 200) {
                    inputStream = response.body().source();
                } else {
                    throw new IOException("status is not 200");
                }
            }
        }
        return inputStream;
    }


    @Override
    public InputStream getOfflineData(String map, int ver, String mapName, String pkg, SharedPreferences sharedPreferences) throws IOException {
        InputStream inputStream = null;
        if (offlineApi == null) {

        } else {
            Call<ResponseBody> call = offlineApi.requestOfflineData(map, ver, mapName, pkg);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
            // Unlike getMegrezJarFile, a failed response throws here instead of returning null.
            if (response == null || !response.isSuccessful()) {
                throw new IOException("response not success");
            }

            if (response.code() == 200) {

                // The bytes are counted before the X-StatusCode check below, so a response that is
                // later rejected is still counted. Example: if the stored DownloadedData is 1000
                // and contentLength is 250, then 1250 is written back. lastDownTime gets the
                // current epoch milliseconds.
                if (sharedPreferences != null) {
                    long byteCount = response.body().contentLength();
                    sharedPreferences.edit().putLong("lastDownTime", System.currentTimeMillis()).apply();
                    byteCount += sharedPreferences.getLong("DownloadedData", 0);
                    sharedPreferences.edit().putLong("DownloadedData", byteCount).apply();
                }

                // Every X-StatusCode header must equal "200". A response with no such header
                // passes. For any other value, the body is closed and null is returned, even
                // though the HTTP code was 200. Names are matched with case-sensitive equals.
                for (Header header : response.headers()) {
                    if ("X-StatusCode".equals(header.getName())) {
                        String statusCode = header.getValue();
                        if ("200".equals(statusCode)) {
                            continue;
                        } else {
                            LogUtils.d("getOfflineData X-StatusCode: " + header.getValue());
                            response.body().source().close();
                            return null;
                        }
                    }
                }
                // The stream is returned unread and stays open; the caller owns it.
                inputStream = response.body().source();

            } else {
                throw new IOException("status is not 200");
            }
        }
        return inputStream;
    }

    @Override
    public InputStream getOfflineUserData(String map, int ver, String mapName, String pkg, SharedPreferences sharedPreferences) throws IOException {
        InputStream inputStream = null;
        if (offlineApi == null) {

        } else {
            // Same flow as getOfflineData, including the byte accounting and header check, but
            // calls requestOfflineUserData with an extra true argument.
            Call<ResponseBody> call = offlineApi.requestOfflineUserData(map, ver, mapName, pkg, true);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
            if (response == null || !response.isSuccessful()) {
                throw new IOException("response not success");
            }

            if (response.code() == 200) {


                if (sharedPreferences != null) {
                    long byteCount = response.body().contentLength();
                    sharedPreferences.edit().putLong("lastDownTime", System.currentTimeMillis()).apply();
                    byteCount += sharedPreferences.getLong("DownloadedData", 0);
                    sharedPreferences.edit().putLong("DownloadedData", byteCount).apply();
                }
                for (Header header : response.headers()) {
                    if ("X-StatusCode".equals(header.getName())) {
                        String statusCode = header.getValue();
                        if ("200".equals(statusCode)) {
                            continue;
                        } else {
                            LogUtils.d("getOfflineUserData X-StatusCode: " + header.getValue());
                            response.body().source().close();
                            return null;
                        }
                    }
                }
                inputStream = response.body().source();
            } else {
                throw new IOException("status is not 200");
            }
        }
        return inputStream;
    }

    @Override
    public String reportCollectorRecord(byte[] bytes) throws IOException {
        // The raw bytes are sent as a text/plain body. locateApi is used with no null check, and
        // exceptions from execute are not wrapped.
        RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(bytes, "text/plain");
        Call<ResponseBody> call = locateApi.reportCollectorrecord(requestBody);
        Response<ResponseBody> response = call.execute();
        if (response == null || !response.isSuccessful()) {
            throw new IOException("response not success");
        }

        // Any 2xx code other than 200 throws; the body is read fully into a string.
        if (response.code() == 200) {
            return response.body().string();
        } else {
            throw new IOException("status is not 200");
        }
    }

    @Override
    public String reportException(byte[] data) throws IOException {
        RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(data, "text/plain");
        // Posts to the same send2ErrorLog endpoint that sendAlogRecord uses, with the same
        // response handling.
        Call<ResponseBody> call = locateApi.send2ErrorLog(requestBody);
        Response<ResponseBody> response = call.execute();
        if (response == null || !response.isSuccessful()) {
            throw new IOException("response not success");
        }

        if (response.code() == 200) {
            return response.body().string();
        } else {
            throw new IOException("status is not 200");
        }
    }

    @Override
    public String sendAlogRecord(byte[] data) throws IOException {
        RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(data, "text/plain");
        // Shares the send2ErrorLog endpoint and the checks of reportException; only the caller's
        // meaning differs.
        Call<ResponseBody> call = locateApi.send2ErrorLog(requestBody);
        Response<ResponseBody> response = call.execute();
        if (response == null || !response.isSuccessful()) {
            throw new IOException("response not success");
        }
        if (response.code() == 200) {
            return response.body().string();
        } else {
            throw new IOException("status is not 200");
        }
    }

    @Override
    public String sendGearsWithGzipped(byte[] bytes, String platform, String info) throws IOException {
        RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(bytes, "text/plain");

        Call<ResponseBody> call = locateApi.sendGearsRequestWithGzipped(requestBody, platform, info);
        Response<ResponseBody> response = call.execute();
        // Unlike the report methods, a failed response returns null instead of throwing, and any
        // 2xx code, not only 200, returns the body string.
        if (response == null || !response.isSuccessful()) {
            return null;
        }
        return response.body().string();
    }

    @Override
    public String sendGearsWithPlain(byte[] bytes, String platform, String info) throws IOException {
        RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(bytes, "text/plain");

        // Identical to sendGearsWithGzipped except for the API method called; the bytes are passed
        // through as given, with no compression done here.
        Call<ResponseBody> call = locateApi.sendGearsRequestWithPlain(requestBody, platform, info);
        Response<ResponseBody> response = call.execute();
        if (response == null || !response.isSuccessful()) {
            return null;
        }
        return response.body().string();
    }


    @Override
    public void uploadOfflineLog(byte[] bytes) throws IOException {
        // Does nothing, and does not throw, when offlineApi is null.
        if (offlineApi != null) {

            RequestBody requestBody = com.sankuai.meituan.retrofit2.RequestBodyBuilder.build(bytes, "text/plain");

            Call<ResponseBody> call = offlineApi.uploadOfflineLog(requestBody);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
            if (response == null || !response.isSuccessful()) {
                throw new IOException("response not success");
            }

            // The body is closed unread; 200 means success, and any other 2xx code throws.
            if (response.code() == 200) {
                response.body().source().close();
            } else {
                throw new IOException("status is not 200");
            }
        }
    }
}
