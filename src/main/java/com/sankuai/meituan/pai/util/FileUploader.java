package com.sankuai.meituan.pai.util;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.StringInputStream;
import com.dianping.util.ChainInputStream;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private static final String TAG = "uploadFile";
    private static final int TIME_OUT = 1 * 60 * 1000;
    private static final String CHARSET = "utf-8";
    /**
     * Selects the endpoint pair in getVenusUrl; any other value falls back to the TYPE_NORMAL
     * endpoints.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SECRET = 2;
    /**
     * 内容边界 --
     */
    private static final String PREFIX = "--";

    /**
     * \r\n 回车符 换行符
     */
    private static final String LINE_END = "\r\n";

    /**
     * Release and beta URLs for each upload type, chosen by build mode in getVenusUrl.
     */
    private static final String venusUrlRelease = "https://upload.example/extrastorage/new/mogu";
    private static final String venusUrlBeta = "http://upload-test.example/extrastorage/new/mogu";

    private static final String venusSecretUrlRelease = "https://upload.example/extrastorage/new/poipaisensi";
    private static final String venusSecretUrlBeta = "http://upload-test.example/extrastorage/new/poipaisensi";
    /**
     * Volatile, so the upload thread sees a cancel set from another thread.
     */
    private volatile boolean mIsCancel = false;
    /**
     * Holds the reference passed to uploadImages, not a copy, and the worker thread reads it
     * through this field.
     */
    private ArrayList<String> mImagePathsList = new ArrayList<String>();
    /**
     * Successful results keyed by source path. A repeated path gets the map's current size
     * appended to its key.
     */
    private HashMap<String, ImageUploadRes> mPathMap=new HashMap<String, ImageUploadRes>();

    public interface FileUploadListener {
        /**
         * Passed as the code when the failure happens on the device (missing file or exception),
         * in place of an HTTP status.
         */
        public static final int CODE_FAILED = -1;

        /**
         * Called on the uploading thread after each chunk. The first value counts all bytes
         * written so far, part header included, and the second is that count over the file length,
         * capped at 1.
         */
        void onProgress(long total, double per);

        /**
         * Receives the HTTP status, the parsed result and the response headers, or CODE_FAILED
         * with an empty ImageUploadRes and null headers.
         */
        void onFinish(int code, ImageUploadRes response, Map<String, List<String>> headers);
    }

    /**
     * Sent as the client-id request header on every upload.
     */
    private String getVenusClientId() {
        return "YOUR_CLIENT_ID";
    }

    /**
     * Debug builds use the beta hosts. An unknown type falls back to the normal endpoint. The
     * system property venus.upload.url (a scheme and host, as mapi.base.url gives the API's) puts
     * another server in place of the host, keeping the endpoint's path.
     */
    private String getVenusUrl(int type) {
        String url;
        switch (type) {
            case TYPE_NORMAL:
                url = (BaseConfigCommon.isDebug() ? venusUrlBeta : venusUrlRelease);
                break;
            case TYPE_SECRET:
                url = (BaseConfigCommon.isDebug() ? venusSecretUrlBeta : venusSecretUrlRelease);
                break;
            default:
                url = (BaseConfigCommon.isDebug() ? venusUrlBeta : venusUrlRelease);
                break;
        }
        String host = System.getProperty("venus.upload.url");
        if (!TextUtils.isEmpty(host)) {
            url = host + url.substring(url.indexOf('/', url.indexOf("://") + 3));
        }
        return url;

    }

    /**
     * Parses the upload reply into a result that is never null; callers tell success from failure
     * by its isPresent flag.
     */
    private ImageUploadRes mapperVenusResultToImageUploadRes(String response) {
        // Starts not present, so an empty reply, unparseable JSON or "success": false all return a
        // not-present result. Parse exceptions are printed and swallowed.
        ImageUploadRes imageUploadRes = new ImageUploadRes(false);
        if (TextUtils.isEmpty(response)) {
            NovaCodeLog.logError(getClass(), "Venus response is empty");
        } else {
            JSONObject jsonObjectRoot;
            try {
                jsonObjectRoot = new JSONObject(response);
                boolean success = jsonObjectRoot.optBoolean("success");
                if (!success) {
                    JSONObject error = jsonObjectRoot.optJSONObject("error");
                    if (error != null) {
                        // Copies the server's error code and message when given; otherwise the
                        // object keeps its defaults, which then show in the log.
                        imageUploadRes.code = error.optInt("code");
                        imageUploadRes.msg = error.optString("msg");
                    }
                    NovaCodeLog.logError(getClass(), "Venus upload failure. code = " + imageUploadRes.code + ", msg = " + imageUploadRes.msg);
                } else {
                    imageUploadRes.isPresent = true;
                    JSONObject data = jsonObjectRoot.optJSONObject("data");
                    if (data != null) {
                        imageUploadRes.data.isPresent = true;
                        // Keeps the original-image link, and stores the size as text from a long.
                        imageUploadRes.data.url = data.optString("originalLink");//原图
                        imageUploadRes.data.width = data.optInt("width");
                        imageUploadRes.data.height = data.optInt("height");
                        imageUploadRes.data.size = String.valueOf(data.optLong("originalFileSize"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageUploadRes;
    }

    private void notifyUploadFailed(FileUploadListener listener) {
        // Null-safe: a missing listener makes every failure report a no-op.
        if (listener != null) listener.onFinish(FileUploadListener.CODE_FAILED, new ImageUploadRes(), null);
    }

    /**
     * Records an upload failure as a custom click event with the error text under "upload_pic". If
     * the JSON put fails, an empty object is sent.
     */
    private void setStatics(final String error) {
        final Map<String, Object> valLab = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("upload_pic", "上传图片出错了！" + error);
        } catch (Exception e) {
        }
        valLab.put("custom", jsonObject);
        String pageName = AppUtil.generatePageInfoKey(PaiApplication.getInstance()); //页面标识
        String bid = "b_lektd4mc";    //需要标记点击的button Id
        String cid = "c_mbv4ohfz";
        Statistics.getChannel("dianping_nova").writeModelClick(pageName, bid, valLab, cid);
    }


    /**
     * android上传文件到服务器
     *
     * @param file       需要上传的文件
     * @param token      凭证
     * @param type       图片类型（TYPE_NORMAL 或 TYPE_SECRET）
     * @param listener   上传回调
     */
    private void uploadImageSync(File file, String token, int type, FileUploadListener listener) {

        // A null or missing file skips the network and goes to the else branch.
        if (null != file && file.exists()) {

            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;

            ChainInputStream chainInputStream = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(getVenusUrl(type));
                connection = (HttpURLConnection) HttpURLWrapper.a(url.openConnection());

                // 设置请求方式
                connection.setRequestMethod("POST");

                // 设置HTTP Header Fields.
                connection.setRequestProperty("token", token);
                connection.setRequestProperty("client-id", getVenusClientId());

                // 不使用缓存
                connection.setUseCaches(false);
                // 设置读取流
                connection.setDoInput(true);
                // 设置输出流
                connection.setDoOutput(true);
                // 设置多块请求边界
                String BOUNDARY = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
                // 设置内容类型
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                // The part header is --boundary, a Content-Disposition naming field "file" and the
                // file's name, then a JPEG content type whatever the file is. A blank line
                // precedes the bytes. The boundary is a random long seeded with the current time.
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: image/jpeg" + LINE_END);

                sb.append(LINE_END);
                StringInputStream headerInputStream = new StringInputStream(sb.toString());
                FileInputStream fileInputStream = new FileInputStream(file);
                // The closing delimiter is a CRLF, then --boundary--, then a CRLF, and it ends the
                // body.
                StringBuilder sbEnd = new StringBuilder();
                sbEnd.append(LINE_END);
                sbEnd.append(PREFIX);
                sbEnd.append(BOUNDARY);
                sbEnd.append(PREFIX);
                sbEnd.append(LINE_END);
                StringInputStream footerInputStream = new StringInputStream(sbEnd.toString());
                // Header, file and footer are read in order through one stream, so one loop writes
                // the whole body.
                chainInputStream = new ChainInputStream(headerInputStream, fileInputStream, footerInputStream);


                OutputStream outStream = connection.getOutputStream();
                outputStream = new DataOutputStream(outStream);
                // 每次上传4kb
                byte[] buffer = new byte[4096];
                // Progress counts header and footer bytes but divides by the file length alone, so
                // the ratio can pass 1 and is capped below. An empty file gets no progress
                // callbacks.
                long totalLength = file.length();
                long uploadLength = 0;
                int len;

                while ((len = chainInputStream.read(buffer, 0, buffer.length)) != -1) {
                    uploadLength += len;
                    outputStream.write(buffer, 0, len);

                    if (listener != null && totalLength != 0) {
                        double per = 1.0 * uploadLength / totalLength;
                        listener.onProgress(uploadLength, Math.min(per, 1));
                    }

                }
                // The body must be fully written before getResponseCode sends the request and
                // waits for the reply.
                outputStream.flush();
                // 到这来意味着上传完毕，获取服务器的响应返回
                int code = connection.getResponseCode();

                //读取上传返回值
                StringBuilder responseBody = new StringBuilder();
                // With an error status, or any I/O failure, control goes to the catch below, which
                // reports CODE_FAILED to the listener.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    responseBody.append(temp);
                }
                Log.e("ceshi", "code = " + code + "sb =" + responseBody.toString());
                ImageUploadRes imageUploadRes = mapperVenusResultToImageUploadRes(responseBody.toString());
                // The mapper never returns null, so with a listener this reports the HTTP status
                // even when the JSON said the upload failed. Callers must check the result's
                // fields, as the private overload does.
                if (imageUploadRes != null && listener != null) {
                    listener.onFinish(code, imageUploadRes, connection.getHeaderFields());
                } else {
                    notifyUploadFailed(listener);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, String.valueOf(e.getMessage()));
                // Any exception (bad URL, I/O, error status) ends as one CODE_FAILED callback.
                notifyUploadFailed(listener);
            } finally {
                // Each resource is closed in its own guard, so one failing close does not skip the
                // rest.
                if (chainInputStream != null) {
                    try {
                        chainInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                IOUtils.closeQuietly(reader);
                if (connection != null) {
                    connection.disconnect();
                }
            }

        } else {
            // A missing file is reported to the listener and logged, not thrown.
            if (listener != null) {
                listener.onFinish(FileUploadListener.CODE_FAILED, new ImageUploadRes(), null);
            }
            NovaCodeLog.logError(getClass(), "Venus upload failure. Image file is not exist.");
        }
    }

    /**
     * Blocks until its upload finishes. Its listener files successes into mPathMap and turns each
     * failure into a statistics event.
     */
    private void uploadImageSync(final String srcImagePath, int type, final String token) {
        uploadImageSync(srcImagePath, type, token, new FileUploadListener() {
            @Override
            public void onProgress(long total, double per) {
            }

            @Override
            public void onFinish(int code, ImageUploadRes response, Map<String, List<String>> headers) {
                // Success needs HTTP 200 and a non-empty image URL, because the other overload
                // reports 200 even when the JSON said it failed.
                if (code == 200 && response != null && response.data != null && !TextUtils.isEmpty(response.data.url)) {
                    if (mPathMap.containsKey(srcImagePath)) {
                        // If "a.jpg" is already stored and the map holds 3 entries, the result
                        // goes under "a.jpg3".
                        mPathMap.put(srcImagePath + mPathMap.size(), response);
                    } else {
                        mPathMap.put(srcImagePath, response);
                    }
                } else {
                    // Builds an error text from the status and path for the statistics event.
                    String error = "code = " + code + "path=" + srcImagePath;
                    setStatics(error);
                }
            }
        });
    }

    /**
     * Replaces the collections rather than emptying them, so a map already handed to
     * onUpLoaderFinish keeps its entries.
     */
    public void clearData() {
        // 清除数据
        mImagePathsList = new ArrayList<String>();
        mPathMap = new HashMap<>();
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public void setIsCancel(boolean isCancel) {
        // Setting true stops uploadImages after its current file. If set while nothing runs, it
        // stays true, and the next uploadImages stops after its first file.
        mIsCancel = isCancel;
    }


    /**
     * @param srcImagePath 图片路径，可带 dplocalresource:// 前缀
     * @param type 图片类型（TYPE_NORMAL 或 TYPE_SECRET）
     * @param listener 上传回调
     */
    public void uploadImageSync(final String srcImagePath, int type, final String token, final FileUploadListener listener) {
        String compressedImagePath;
        if (srcImagePath.contains("dplocalresource://")) {
            String localpaths[] = srcImagePath.split("dplocalresource://");
            if (localpaths.length > 1) {
                compressedImagePath = localpaths[1];
                Log.e("ceshi", compressedImagePath);
            } else {
                compressedImagePath = srcImagePath;
            }
        } else {
            compressedImagePath = srcImagePath;
        }
        File file = new File(compressedImagePath);
        // Runs on the caller's thread and blocks on the network, so on Android it must run off the
        // main thread.
        uploadImageSync(file, token, type, listener);
    }

    /**
     * 在后台线程中依次上传图片
     *
     * @param listener
     */
    public void uploadImages(ArrayList<String> imagePathsList, final UploadImageListener listener, final String token, final int type) {
        // Keeps the caller's list, not a copy, and gives this batch a new result map.
        mImagePathsList = imagePathsList;
        mPathMap=new HashMap<String, ImageUploadRes>();
        new Thread() {
            @Override
            public void run() {
                // Uploads in list order, waiting for each file to finish before starting the next.
                for (int i = 0; i < mImagePathsList.size(); i++) {
                    Log.e("ceshi", "正在上传" + i);
                    String localImagePath = mImagePathsList.get(i);
                    FileUploader.this.uploadImageSync(localImagePath, type, token);

                    // Checked only after an upload completes, so the current file still finishes
                    // and is not counted in progress.
                    if (mIsCancel) {
                        //按了取消,停止上传
                        break;
                    }
                    if (listener != null) {
                        // Reports files done out of the total: after the third of five paths, this
                        // calls onProgress(5, 3).
                        listener.onProgress(mImagePathsList.size(), i + 1);
                    }
                }
                // A cancelled run resets the flag and sends no finish callback.
                if (mIsCancel) {
                    //按了取消,则不回调上传完成,释放cancel状态
                    mIsCancel = false;
                } else {
                    if (listener != null) {
                        // With 5 paths and 4 successes, the listener gets (5, 4, map), always on
                        // the worker thread.
                        listener.onUpLoaderFinish(mImagePathsList.size(), mPathMap.size(), mPathMap);
                    }
                }
            }

            ;
        }.start();
    }


    /**
     * Batch callbacks from uploadImages, called on its background thread.
     */
    public interface UploadImageListener {

        /**
         * Counts files, not bytes: total paths, and how many have been attempted so far.
         */
        void onProgress(int total, int uploaded);

        /**
         * Gets the path count, the number of successes and the map of results keyed by path.
         */
        void onUpLoaderFinish(int count, int successCount, HashMap<String, ImageUploadRes> imagePathsList);
    }

}
