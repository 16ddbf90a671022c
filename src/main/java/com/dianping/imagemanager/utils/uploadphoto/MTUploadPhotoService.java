/*
 * Uploads a local photo over the MT channel as one multipart/form-data POST and turns the JSON
 * reply into a photo key that is passed to the listener. Each public uploadPhoto builds a task and
 * calls upload(). V1 tasks authenticate with an UploadToken taken from the caller, from a static
 * per-bizKey cache, or from a parser that fetches one; V2 tasks send a client id and token
 * instead. Both extend MTUploadTask, whose doUpload sends the prepared headers through postFile,
 * checks the status code and parses the body, then reports the outcome to the listener and to
 * MonitorUtils.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

class MTUploadPhotoService extends UploadPhotoService {

    static final String TAG = "MTUploadPhotoService";
    static String BASE_URL = "https://images.example/extrastorage/";
    static String NEW_BASE_URL = "https://images.example/extrastorage/new/";
    static final String DEFAULT_BIZ_KEY = "shaitu";
    /**
     * 600 * 1000 ms is ten minutes: the lifetime given to tokens fetched by defaultTokenParser.
     */
    static final long TOKEN_LIFETIME_MS = 600 * 1000l;
    /**
     * Code passed to onUploadFailed and the monitor when the reply body is not the expected JSON.
     */
    static final int ERROR_JSON_CODE = -6001;
    /**
     * Size of the copy buffer in postFile and also the minimum byte step between progress
     * callbacks.
     */
    static final int BUFFER_SIZE = 0x10000;
    /**
     * Newest valid token seen for each bizKey, shared by all V1 tasks so later uploads can reuse
     * it without fetching again.
     */
    static HashMap<String, UploadToken> tokenCache = new HashMap<String, UploadToken>();


    /**
     * The holder class is initialized only when getInstance() first reads INSTANCE, so JVM class
     * initialization yields one lazily created service.
     */
    private static class MTUploadPhotoServiceInner {
        public static MTUploadPhotoService INSTANCE = new MTUploadPhotoService();
    }

    private MTUploadPhotoService() {
    }

    public static MTUploadPhotoService getInstance() {
        return MTUploadPhotoServiceInner.INSTANCE;
    }

    /**
     * Upload flow common to both auth styles; subclasses fill headers and choose the endpoint
     * through isTokenUpload.
     */
    private abstract static class MTUploadTask extends UploadTask {

        protected String bizKey;
        /**
         * Set in doUpload and set again in postFile just before the body is written, so the
         * reported durations start from the body write.
         */
        private long startTime;
        private String fileName;

        /**
         * Headers sent by postFile; V1 fills them in ensureSignature and V2 fills them in its
         * constructor.
         */
        protected ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();

        public MTUploadTask(String photoPath, String photoName, UploadPhotoListener listener) {
            this(photoPath, photoName, listener, DEFAULT_BIZ_KEY, null);
        }

        public MTUploadTask(String photoPath, String photoName, UploadPhotoListener listener, String bizKey, String fileName) {
            super(photoPath, photoName, listener);
            this.bizKey = bizKey;
            this.fileName = fileName;
        }

        protected abstract boolean isTokenUpload();

        /**
         * Reads the whole reply into a string and expects a JSON object with either data or error.
         * On data, originalLink becomes both photoKey and fileId. On error, its code and message
         * go to the listener and the monitor. A reply that parses but has neither key, such as {},
         * leaves photoInfo untouched and reports nothing here.
         */
        private void parseResponse(InputStream inputStream, UploadPhotoInfo photoInfo) throws IOException {
            String msg;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();

            msg = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();

            try {
                // A reply that is not a JSON object fails the cast, and a data object without
                // originalLink throws; both land in the catch and are reported with
                // ERROR_JSON_CODE and the raw body.
                JSONObject jsonResponse = (JSONObject) new JSONTokener(msg).nextValue();
                if (jsonResponse.has("data")) {
                    // 上传成功
                    JSONObject dataJson = jsonResponse.getJSONObject("data");
                    photoInfo.photoKey = dataJson.getString("originalLink");
                    photoInfo.fileId = dataJson.getString("originalLink");
                } else if (jsonResponse.has("error")) {
                    // 上传失败
                    JSONObject errorJson = jsonResponse.getJSONObject("error");
                    String errorMsg = errorJson.getString("message");
                    int errorCode = errorJson.getInt("code");
                    Log.e(TAG, "Upload error. message:" + errorMsg);

                    if (listener != null)
                        listener.onUploadFailed(errorCode, errorMsg);

                    MonitorUtils.report("uploadphotobymt",
                            errorCode, 0, 0, (int) (System.currentTimeMillis() - startTime), channelName);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error occurs in JSON-resolving.");

                if (listener != null)
                    listener.onUploadFailed(ERROR_JSON_CODE, msg);

                MonitorUtils.report("uploadphotobymt",
                        ERROR_JSON_CODE, 0, 0, (int) (System.currentTimeMillis() - startTime), channelName);
            }
        }

        /**
         * Sends the body as a chain of three streams: the opening part header, the file bytes, and
         * the closing text. Progress is reported to the listener while copying. IOExceptions are
         * logged but not rethrown, so the caller receives the connection as far as it was set up,
         * or null if opening it failed; the caller reads the response.
         */
        protected HttpURLConnection postFile(File file, List<BasicNameValuePair> otherHeaders,
                                             UploadPhotoListener listener) {
            FileInputStream mFileInputStream = null;
            HttpURLConnection connection = null;
            ChainInputStream inputStream = null;
            try {
                mFileInputStream = new FileInputStream(file);
                // V1 posts to BASE_URL + bizKey and V2 posts to NEW_BASE_URL + bizKey.
                String url = isTokenUpload() ? BASE_URL + bizKey : NEW_BASE_URL + bizKey;
                connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url)
                        .openConnection());
                connection.setRequestMethod("POST");
                // Auth headers go on first; a header named Content-Type here would be replaced by
                // the setRequestProperty call that follows.
                for (BasicNameValuePair nameValuePair : otherHeaders) {
                    connection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
                // The boundary is seeded from the clock and random, so it is unlikely to appear
                // inside the image bytes.
                String BOUNDARY = "----------ANDRIOD_"
                        + Long.toString(new Random(System.currentTimeMillis()).nextLong());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // 创建multipart/form-data的数据

                StringBuilder beginContent = new StringBuilder();
                beginContent.append("--").append(BOUNDARY).append("\r\n");
                // The file part always uses the field name file, the filename default.jpg and the
                // type image/jpeg, whatever the actual file is.
                beginContent.append("Content-Disposition: form-data; name=\"file\"; filename=\"default.jpg\"").append("\r\n");
                beginContent.append("Content-Type: image/jpeg\r\n").append("\r\n");
                StringInputStream inputStream1 = new StringInputStream(beginContent.toString());

                StringBuilder endContent = new StringBuilder();
                endContent.append("\r\n");

                // Only V2 tasks can reach here with a fileName, because every V1 constructor
                // passes null; it adds a separate filename form field after the file part.
                if (!TextUtils.isEmpty(fileName)) {
                    endContent.append("--").append(BOUNDARY).append("\r\n");
                    endContent.append("Content-Disposition: form-data; name=\"filename\"").append("\r\n").append("\r\n");
                    endContent.append(fileName).append("\r\n");
                }

                endContent.append("--").append(BOUNDARY).append("--").append("\r\n");
                StringInputStream inputStream3 = new StringInputStream(endContent.toString());
                inputStream = new ChainInputStream(inputStream1, mFileInputStream, inputStream3);

                OutputStream outputStream = connection.getOutputStream();

                int bufferSize = BUFFER_SIZE;
                byte[] buffer = new byte[bufferSize];
                int len;

                // Progress is measured against whatever available() reports for the chained
                // stream.
                int totalSize = inputStream.available();
                int uploadedSize = 0;
                int lastProgressUpdated = 0;
                startTime = System.currentTimeMillis();
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, len);
                    uploadedSize += len;
                    // A callback fires once at least BUFFER_SIZE new bytes have gone out, or when
                    // uploadedSize equals totalSize. For example, a 150000-byte body read in full
                    // 65536-byte chunks reports at 65536, at 131072, and at 150000 if totalSize
                    // matches.
                    if (listener != null && (uploadedSize - lastProgressUpdated >= BUFFER_SIZE || uploadedSize == totalSize)) {
                        listener.onUploadProgress(totalSize, uploadedSize);
                        lastProgressUpdated = uploadedSize;
                    }
                }
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
            } finally {
                // The file stream is closed on its own because the chain may never have been
                // built.
                try {
                    if (mFileInputStream != null) {
                        mFileInputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return connection;
        }


        /**
         * A 200 status hands the body to parseResponse, and success is reported only if a photoKey
         * came back. Any other status goes to the listener as the error code with a null message.
         * Any connection that was opened is disconnected in finally.
         */
        @Override
        protected void doUpload(String photoPath, UploadPhotoInfo photoInfo) {
            HttpURLConnection connection = null;
            try {
                startTime = System.currentTimeMillis();
                final File file = new File(photoPath);
                connection = postFile(file, headers, listener);

                // Because postFile does not rethrow, a failed post surfaces here: either the
                // connection is null or reading the status throws, and both cases go to the catch
                // below.
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    //upload success
                    InputStream inputStream = connection.getInputStream();
                    parseResponse(inputStream, photoInfo);
                    if (!TextUtils.isEmpty(photoInfo.photoKey)) {
                        Log.d(TAG, "Upload photo by MT channel successfully. photoKey:" + photoInfo.photoKey + " photoUrl:" + photoInfo.fileId);
                        if (listener != null)
                            listener.onUploadSucceed(photoInfo.photoKey);
                        // The monitor gets the file size only if the path still names a regular
                        // file; otherwise it gets 0.
                        MonitorUtils.report("uploadphotobymt",
                                responseCode, (int) (file.exists() && file.isFile() ? file.length() : 0), 0, (int) (System.currentTimeMillis() - startTime), channelName);
                    }
                } else {
                    Log.e(TAG, "upload error, error code:" + responseCode);
                    if (listener != null)
                        listener.onUploadFailed(responseCode, null);
                    MonitorUtils.report("uploadphotobymt",
                            responseCode, 0, 0, (int) (System.currentTimeMillis() - startTime), channelName);
                }
            } catch (Exception e) {
                Log.e(TAG, "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
                // A failed connection or read is reported too, with -1, HttpURLConnection's "no code".
                if (listener != null)
                    listener.onUploadFailed(-1, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * Token-authenticated task: it uses the given token, otherwise the cached token for bizKey,
     * otherwise a new token from tokenParser.
     */
    private static class MTUploadTaskV1Impl extends MTUploadTask {
        private UploadToken token;
        private UploadTokenParser tokenParser;

        /**
         * With no token or parser given, tokens come from defaultTokenParser under
         * DEFAULT_BIZ_KEY.
         */
        public MTUploadTaskV1Impl(String photoPath, String photoName, UploadPhotoListener listener) {
            super(photoPath, photoName, listener);
            this.tokenParser = defaultTokenParser;
        }

        public MTUploadTaskV1Impl(String photoPath, String photoName, UploadPhotoListener listener, String bizKey, UploadToken token) {
            super(photoPath, photoName, listener, bizKey, null);
            this.token = token;
        }

        public MTUploadTaskV1Impl(String photoPath, String photoName, UploadPhotoListener listener, String bizKey, UploadTokenParser tokenParser) {
            super(photoPath, photoName, listener, bizKey, null);
            this.tokenParser = tokenParser;
        }

        @Override
        protected boolean isTokenUpload() {
            return true;
        }

        /**
         * The order of checks matters. A valid caller token is used first and replaces the cached
         * one if it is newer. Next comes a valid cached token. Only after that is the parser
         * asked, and a valid result is cached. Returns false, with headers untouched, when none of
         * these yields a valid token.
         */
        @Override
        protected boolean ensureSignature() {
            UploadToken cacheToken = tokenCache.get(bizKey);

            if (token != null && token.isValid()) {
                if (token.isNewerThan(cacheToken)) {
                    // currentTokenIsNewer
                    tokenCache.put(bizKey, token);
                }
                // Clearing first keeps exactly one Authorization and one time header if this runs
                // more than once.
                headers.clear();
                headers.add(new BasicNameValuePair("Authorization", token.url));
                headers.add(new BasicNameValuePair("time", "" + token.version));
                return true;
            } else if (cacheToken != null && cacheToken.isValid()) {
                // We try to use the cache token
                token = cacheToken;
                headers.clear();
                headers.add(new BasicNameValuePair("Authorization", token.url));
                headers.add(new BasicNameValuePair("time", "" + token.version));
                return true;
            }

            if (tokenParser != null) {
                token = tokenParser.parse();
                if (token != null) {
                    if (token.isValid()) {
                        tokenCache.put(bizKey, token);
                        headers.clear();
                        headers.add(new BasicNameValuePair("Authorization", token.url));
                        headers.add(new BasicNameValuePair("time", "" + token.version));
                        return true;
                    }
                    // Reached when the parser returns a token that is not valid; ensureSignature
                    // then returns false.
                    String msg = "UploadToken invalid, token acquiredTime:" + token.createdTime
                            + " lifeTime:" + token.lifetimeMillis
                            + " currentTime:" + System.currentTimeMillis()
                            + " expiredTime:" + token.version;
                    CodeLogUtils.logErrorMessage(MTUploadPhotoService.class, msg);
                } else {
                    String msg = "UploadToken invalid, uploadToken == null";
                    CodeLogUtils.logErrorMessage(MTUploadPhotoService.class, msg);
                }
            }
            return false;
        }
    }


    /**
     * Client-credential task: its headers are fixed in the constructor and never change.
     */
    private static class MTUploadTaskV2Impl extends MTUploadTask {

        private String clientId;
        private String token;

        public MTUploadTaskV2Impl(String photoPath, String photoName, UploadPhotoListener listener,
                                String bizKey, String clientId, String token, String fileName) {
            super(photoPath, photoName, listener, bizKey, fileName);
            this.clientId = clientId;
            this.token = token;

            // The headers are added even when the values are null or empty; ensureSignature is
            // what rejects those cases.
            headers.add(new BasicNameValuePair("token", token));
            headers.add(new BasicNameValuePair("client-id", clientId));
        }

        @Override
        protected boolean isTokenUpload() {
            return false;
        }

        @Override
        protected boolean ensureSignature() {
            // True only when both values are non-empty, so an empty clientId gives false.
            return (clientId != null && clientId.length() > 0 && token != null && token.length() > 0);
        }
    }

    /**
     * Chooses the task from the config. Token auth with a token set uses that token; token auth
     * without one uses tokenParser, which may be null. Otherwise the task uses the client
     * credentials and fileName. This is the only overload that calls setMaxSize, with the
     * configured width and height.
     */
    public UploadPhotoInfo uploadPhoto(String photoPath, MTUploadPhotoConfig builder) {
        MTUploadTask task;
        if (builder.useTokenAuth) {
            if (builder.token == null) {
                task = new MTUploadTaskV1Impl(photoPath, builder.photoName, builder.listener, builder.bizKey, builder.tokenParser);
            } else {
                task = new MTUploadTaskV1Impl(photoPath, builder.photoName, builder.listener, builder.bizKey, builder.token);
            }
        } else {
            task = new MTUploadTaskV2Impl(photoPath, builder.photoName, builder.listener, builder.bizKey, builder.clientId, builder.clientToken, builder.fileName);
        }
        task.setMaxSize(builder.width, builder.height);
        return task.upload();
    }

    @Override
    public UploadPhotoInfo uploadPhoto(String photoPath, String photoName, UploadPhotoListener listener) {
        return new MTUploadTaskV1Impl(photoPath, photoName, listener).upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String photoName,
                                       UploadPhotoListener listener, String bizKey, UploadToken uploadToken) {
        return new MTUploadTaskV1Impl(photoPath, photoName, listener, bizKey, uploadToken).upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String photoName,
                                       UploadPhotoListener listener, String bizKey, UploadTokenParser
                                               uploadTokenParser) {
        return new MTUploadTaskV1Impl(photoPath, photoName, listener, bizKey, uploadTokenParser).upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String photoName,
                                       UploadPhotoListener listener, String bizKey, String uploadToken, long acquiredTime, long lifeTimeMillis) {
        // Wraps the raw token with its acquired time and lifetime so ensureSignature can check
        // whether it is valid.
        return new MTUploadTaskV1Impl(photoPath, photoName, listener, bizKey, new UploadToken(uploadToken, acquiredTime, lifeTimeMillis)).upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String photoName,
                                       UploadPhotoListener listener, String bizKey, String clientId, String clientToken, String fileName) {
        return new MTUploadTaskV2Impl(photoPath, photoName, listener, bizKey, clientId, clientToken, fileName).upload();
    }

    @Deprecated
    @Override
    public UploadPhotoInfo uploadPhotoWithKey(String filePath, String channelKey, String photoName, UploadPhotoListener listener) {
        return uploadPhoto(filePath, photoName, listener);
    }

    /**
     * Fetches a signature synchronously through the environment's API service with caching
     * disabled, so the calling thread blocks. It returns null when the response is not treated as
     * a success.
     */
    static UploadTokenParser defaultTokenParser = new UploadTokenParser() {
        @Override
        public UploadToken parse() {
            UploadToken photoPlatformSign = null;

            if (IMUploadEnvironment.getInstance().getApiService() == null) {
                CodeLogUtils.logError(
                        MTUploadPhotoService.class,
                        "uploadPhotoError",
                        "IMUploadEnvironment.getInstance().mapiService is null, "
                                + "call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload."
                );
            }

            String mUrl = "https://api.example/photo/getphotosignature.bin";
            MApiRequest request = BaseMApiRequest.get(mUrl, CacheType.DISABLED);
            MApiResponse response = IMUploadEnvironment.getInstance().getApiService().execSync(request);
            // A response counts as a success unless both getExtra() and getMsg() are non-null; its
            // data is then read as a DPObject with Time and Signature fields.
            if (response.getExtra() == null || response.getMsg() == null) {
                long expiredTime = ((DPObject) response.getData()).getLong("Time");
                String sign = ((DPObject) response.getData()).getString("Signature");
                Log.d(TAG, "get a sign and expiredTime:" + expiredTime);
                // A fetched token always gets the fixed TOKEN_LIFETIME_MS lifetime.
                photoPlatformSign = new UploadToken(sign, expiredTime, TOKEN_LIFETIME_MS);
            } else {
                Log.e(TAG, " can't get sign " + response.getMsg());
            }
            return photoPlatformSign;
        }
    };
}
