/*
 * Wraps every call of the shared OkHttp client. It records sizes, rejects non-2xx replies, unzips
 * gzip bodies and rejects JSON bodies whose "status" is not 200, turning each failure into an
 * IOException. The finally block always reports host plus path, a result code, sizes and elapsed
 * time to DefaultMonitorService, so init must run before any request. Codes: success 1200, HTTP
 * failure its status, JSON fault 997, body status 1000 plus it, other I/O 998.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keeps body-level status codes apart from raw HTTP codes in monitoring; for example, status
     * 403 is reported as 1403.
     */
    private final static int ERROR_CODE_OFFSET = 1000;

    @Override
    public Response intercept(Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        // Stays at startTime when the request itself fails
        long endTime = startTime;

        Request request = chain.request();
        Response response = null;
        int errCode = Integer.MIN_VALUE;
        String errMsg = null;
        int requestSize = 0;
        int responseSize = 0;
        try {
            response = chain.proceed(request);
            // Sizes are taken before decompression, so responseSize counts the compressed bytes
            // and buffers the whole body along the way.
            requestSize = requestSize(request);
            responseSize = responseSize(response);
            if (!response.isSuccessful()){
                response.close();
                throw new NetworkErrorException(response.code() + ":" + response.message());
            }
            // Elapsed time stops here, so gzip and JSON work are not counted; a non-2xx reply
            // leaves endTime at startTime and reports zero.
            endTime = System.currentTimeMillis();
            response = decompressGzip(request, response);
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            // Reads from a clone so the buffered bytes stay available for the converter further
            // up.
            String bodyString = buffer.clone().readString(charset);
            LogUtil.debug(bodyString);

            JSONObject data = new JSONObject(bodyString);
            // A missing "status" or "msg" field makes getInt or getString throw JSONException,
            // which is reported as 997.
            int status = data.getInt("status");
            if (status != 200){
                String errorMsg = data.getString("msg");
                throw new IOException(status + ":" + errorMsg);
            }
            return response;

        } catch (NetworkErrorException e){
            // NetworkErrorException is not an IOException, so only the non-2xx branch lands here,
            // where response is already set.
            errCode = response.code();
            throw new IOException("网络异常");
        } catch (JSONException e){
            errCode = 997;
            throw new IOException("json解析异常");
        } catch (IOException e){
            // A message shaped like the body-status one, such as "404:not found", splits into two
            // parts, giving errCode 1404 and the message passed on; a second colon or any other
            // message falls through to 998.
            String exceptionMsg = e.getMessage();
            if (exceptionMsg != null) {
                String[] errorCode = exceptionMsg.split(":");
                if (TextUtils.isDigitsOnly(errorCode[0])
                        && errorCode.length == 2) {
                    errCode = ERROR_CODE_OFFSET + Integer.parseInt(errorCode[0]);
                    throw new IOException(exceptionMsg);
                }
            }
            errCode = 998;
            throw new IOException("网络异常");
        } finally {
            DefaultMonitorService.getInstance().pv3(startTime, request.url().host() + request.url().encodedPath(), 0,
                    8, errCode == Integer.MIN_VALUE ? 1200 : errCode, requestSize,
                    responseSize, (int) (endTime - startTime), errMsg);
        }
    }

    /**
     * Rebinds the response to this request; only a gzip-encoded response with a body gets a
     * streaming GzipSource and loses Content-Encoding and Content-Length, since both describe the
     * compressed bytes.
     */
    private Response decompressGzip(Request request, Response response) throws IOException{
        Response.Builder builder = response.newBuilder().request(request);
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                && hasBody(response)) {
            GzipSource gzipSource = new GzipSource(response.body().source());
            Headers strippedHeaders = response.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build();
            builder.headers(strippedHeaders);
            builder.body(new RealResponseBody(strippedHeaders, Okio.buffer(gzipSource)));
        }
        return builder.build();
    }

    /**
     * Header text in UTF-8 plus the declared body length; an unknown (-1) length or an IOException
     * leaves only the header count.
     */
    private static int requestSize(Request request){
        int length = request.headers().toString().getBytes(UTF8).length;
        RequestBody body = request.body();
        if (body != null){
            try {
                int bodyLength = (int) body.contentLength();
                if (bodyLength != -1){
                    length += bodyLength;
                }
            } catch (IOException e) {
                return length;
            }
        }
        return length;
    }

    private static int responseSize(Response response){
        int length = response.headers().toString().getBytes(UTF8).length;
        ResponseBody body = response.body();
        if (body != null){
            BufferedSource source;
            try {
                source = body.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                length += (int) buffer.size();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    private static long contentLength(Response response) {
        return RealResponseBody.parseContentLength(response.headers().get("Content-Length"));
    }

    /**
     * HEAD never has a body and codes outside 100-199 other than 204 and 304 always do; the rest
     * need a known Content-Length or chunked encoding, so a 204 with neither gives false.
     */
    private static boolean hasBody(Response response) {
        if ("HEAD".equals(response.request().method())) {
            return false;
        }

        int responseCode = response.code();
        if ((responseCode < 100 || responseCode >= 200) && responseCode != 204 && responseCode != 304) {
            return true;
        }

        return contentLength(response) != -1
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }
}
