/*
 * Uploads one local file to a storage bucket as a multipart HTTPS POST, and can run on any thread
 * as a Runnable. doUpload checks the environment, config and paths, then streams a form with
 * credential fields, the destination key and the file bytes. Start, progress and success or
 * failure go out through MSSUploadNotifyCenter. Cancellation is cooperative: cancel() sets a
 * volatile flag that doUpload polls at several points, and it also treats thread interruption as a
 * cancel. A result carries either a negative local error code or the HTTP response code.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

import com.dianping.dataservice.StringInputStream;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Description: 统一存储用于上传的任务, 实现Runnable接口
 */
public class MSSUploadTask implements Runnable {

    /**
     * Negative codes keep local failures apart from HTTP status codes, which share the same result
     * field.
     */
    static final int errNoMApiService = -10000; //在初始化的时候需要调用IMUploadEnvironment.getInstance().setMApiService
    static final int errConfigNull = -10001;
    static final int errConfigInvalid = -10002;
    static final int errDstPathEmpty = -10003;
    static final int errException = -10004;
    static final int errSrcPathEmpty = -10005;
    static final int errSrcNotFile = -10006; // 源文件不存在，或者不是文件
    static final int errCanceled = -11000; //Task被取消
    /**
     * Only MonitorUtils receives this code when an exception escapes the upload; the returned
     * result uses errException instead.
     */
    static final int errIoException = -6001;//上传异常时上报的监控码

    private static final String logTag = "MSSUploadTask";

    /**
     * cancel() and isRunning() may be called from threads other than the one running doUpload, and
     * volatile makes each flag write visible across them.
     */
    private volatile boolean canceled = false;
    private volatile boolean running = false;

    private String srcPath;
    private String dstPath;
    private MSSUploadConfig config;

    /**
     * Serves both as the copy buffer size and as the minimum byte step between progress
     * notifications.
     */
    static final int bufferSize = 65536;//64K
    /**
     * Used whenever config.host is empty.
     */
    static final String defaultHost = "s3plus.storage.example";

    public MSSUploadTask(String srcPath, String dstPath, MSSUploadConfig config) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.config = config;
    }

    /**
     * 检查上传的文件和参数是否符合上传要求
     * 当不符合要求时, 创建结果, 失败原因
     * 当符合要求时, 返回null
     */
    private static MSSUploadResult validateParams(String srcPath, String dstPath, MSSUploadConfig config) {
        // Checks run in the order service, config null, source path, source file, destination
        // path, config validity, so only the first failing check's code is returned; each failure
        // also logs through CodeLogUtils.
        ImageManagerUtils.ensureInitialized();
        MSSUploadResult invalidResult = null;

        if (IMUploadEnvironment.getInstance().getApiService() == null) {
            invalidResult = new MSSUploadResult(errNoMApiService,
                    "IMUploadEnvironment.getInstance().mapiService is null, call " +
                            "IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
            CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
        } else if (config == null) {
            invalidResult = new MSSUploadResult(errConfigNull, "config == null");
            CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "config == null");
        } else {
            CodeLogUtils.debug(MSSUploadTask.class, "mssUploadDebug", "dstPath=" + dstPath + " config =" + config.toString());
            if (TextUtils.isEmpty(srcPath)) {
                invalidResult = new MSSUploadResult(errSrcPathEmpty, "srcPath is empty");
                CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "srcPath is empty");
            } else {
                File srcFile = new File(srcPath);
                if (srcFile == null || !srcFile.exists() || !srcFile.isFile()) {
                    invalidResult = new MSSUploadResult(errSrcNotFile, "src file not exists or is not a file");
                    CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "src file not exists or is not a file");
                } else {
                    if (TextUtils.isEmpty(dstPath)) {
                        invalidResult = new MSSUploadResult(errDstPathEmpty, "dstPath is empty");
                        CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "dstPath is empty");
                    } else if (config == null || !config.isValid()) {
                        invalidResult = new MSSUploadResult(errConfigInvalid, "config == null || config is invalid");
                        CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "config == null || config is invalid");
                    }
                }
            }
        }

        return invalidResult;
    }

    /**
     * 执行上传, 并返回结果
     */
    MSSUploadResult doUpload() {
        MSSUploadResult uploadResult = null;
        // This check runs before running is set and before notifyStart, so a task canceled before
        // it begins returns errCanceled with no listener callbacks.
        if (isCanceled()) {
            CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload task is canceled.");
            uploadResult = new MSSUploadResult(errCanceled, "upload task is canceled.");
            return uploadResult;
        }
        running = true;
        // Start is announced before validation, so an invalid task still gets start followed by
        // failure.
        MSSUploadNotifyCenter.getInstance().notifyStart(this, config);

        //验证参数, 是否符合上传要求
        uploadResult = validateParams(srcPath, dstPath, config);

        //验证参数通过, 开始上传
        if (uploadResult == null) {

            //http连接
            HttpURLConnection conn = null;
            FileInputStream fileStream = null;
            ChainInputStream inputStream = null;

            // st times the whole network attempt for the MonitorUtils report, on the exception
            // path as well.
            long st = System.currentTimeMillis();
            try {

                //创建文件对象
                final File srcFile = new File(srcPath);

                // Each cancel check inside the try returns directly: finally still closes the
                // streams and disconnects, but the end notification below is skipped, so running
                // has to be cleared here.
                if (isCanceled()) {
                    running = false;
                    CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload task is canceled.");
                    uploadResult = new MSSUploadResult(errCanceled, "upload task is canceled.");
                    return uploadResult;
                }

                //创建文件输入流
                fileStream = new FileInputStream(srcFile);

                //创建连接
                String url = String.format("https://%s/%s", TextUtils.isEmpty(config.host) ? defaultHost : config.host, config.bucket);
                conn = (HttpURLConnection) HttpURLWrapper.a(new URL(url).openConnection());

                conn.setRequestMethod("POST");
                // The boundary is a random long seeded with the current time, behind a fixed
                // prefix.
                String BOUNDARY = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + BOUNDARY);

                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                //构造multipart请求体
                StringBuilder msgBuilder = new StringBuilder();
                // Form fields come in the order AWSAccessKeyId, policy, signature, key; key
                // carries dstPath as the object name. The file part header must come last, because
                // the file bytes follow it directly in the chained stream.
                msgBuilder.append("--").append(BOUNDARY).append("\r\n");
                msgBuilder.append("Content-Disposition: form-data; name=\"AWSAccessKeyId\"").append("\r\n").append("\r\n");
                msgBuilder.append(config.accessKey).append("\r\n");

                msgBuilder.append("--").append(BOUNDARY).append("\r\n");
                msgBuilder.append("Content-Disposition: form-data; name=\"policy\"").append("\r\n").append("\r\n");
                msgBuilder.append(config.policy).append("\r\n");

                msgBuilder.append("--").append(BOUNDARY).append("\r\n");
                msgBuilder.append("Content-Disposition: form-data; name=\"signature\"").append("\r\n").append("\r\n");
                msgBuilder.append(config.signature).append("\r\n");

                msgBuilder.append("--").append(BOUNDARY).append("\r\n");
                msgBuilder.append("Content-Disposition: form-data; name=\"key\"").append("\r\n").append("\r\n");
                msgBuilder.append(dstPath).append("\r\n");

                msgBuilder.append("--").append(BOUNDARY).append("\r\n");

                msgBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=" + "\"" + srcFile.getName() + "\"").append("\r\n");
                msgBuilder.append("\r\n");

                StringInputStream strStream1 = new StringInputStream(msgBuilder.toString());

                // The trailer is the CRLF that ends the file part, then the closing delimiter "--"
                // + BOUNDARY + "--".
                msgBuilder = new StringBuilder();
                msgBuilder.append("\r\n");
                msgBuilder.append("--").append(BOUNDARY).append("--").append("\r\n");
                StringInputStream strStream2 = new StringInputStream(msgBuilder.toString());

                // Header, file and trailer are passed in that order, so the body is sent as one
                // sequence.
                inputStream = new ChainInputStream(strStream1, fileStream, strStream2);

                // totalLen is the size that progress is measured against and the value that
                // triggers the final progress call.
                int totalLen = inputStream.available();
                OutputStream outputStream = conn.getOutputStream();

                if (isCanceled()) {
                    running = false;
                    CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload task is canceled.");
                    uploadResult = new MSSUploadResult(errCanceled, "upload task is canceled.");
                    return uploadResult;
                }

                byte[] buffer = new byte[bufferSize];
                int len = 0;
                int count = 0;
                int prevSize = 0;
                // With full 64K reads of a 150000-byte body, count becomes 65536, 131072 and
                // 150000, and each value triggers a progress notification.
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, len);
                    count += len;

                    //判断是否已经取消了
                    if (isCanceled()) {
                        running = false;
                        CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload task is canceled.");
                        uploadResult = new MSSUploadResult(errCanceled, "upload task is canceled.");
                        return uploadResult;
                    }

                    //如果当前增加已经达到64K或已全部写完, 报告进度
                    if (count - prevSize >= bufferSize || count == totalLen) {
                        MSSUploadNotifyCenter.getInstance().notifyProgress(this, totalLen, count, config);
                        prevSize = count;
                    }
                }
                // The body is complete once the output is closed, and the cancel check after it is
                // the last one before waiting on the server.
                outputStream.flush();
                outputStream.close();

                if (isCanceled()) {
                    running = false;
                    CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload task is canceled.");
                    uploadResult = new MSSUploadResult(errCanceled, "upload task is canceled.");
                    return uploadResult;
                }

                // Any HTTP status becomes the result code, so callers get positive statuses and
                // negative local codes in one field.
                int responseCode = conn.getResponseCode();
                String responseMessage = conn.getResponseMessage();
                uploadResult = new MSSUploadResult(responseCode, responseMessage);

                // Integer division groups statuses by class: 201 / 100 == 2 counts as success, and
                // 403 / 100 == 4 as failure.
                if (responseCode / 100 != 2) { // 非2xx代表请求出错
                    CodeLogUtils.error(MSSUploadTask.class, "mssUploadError", "upload failed, error code:" + responseCode + " responseMessage=" + responseMessage);
                    MonitorUtils.report("uploadfilebymss", responseCode, 0, 0, (int) (System.currentTimeMillis() - st));
                } else {
                    //上传成功
                    CodeLogUtils.debug(MSSUploadTask.class, "mssUploadDebug", "upload succeed, dstPath=" + dstPath);
                    MonitorUtils.report("uploadfilebymss", 200, 0, 0, (int) (System.currentTimeMillis() - st));
                }

            } catch (Exception e) {
                Log.e(logTag, "upload error, IOException occurs:" + e.toString());
                MonitorUtils.report("uploadfilebymss", errIoException, 0, 0, (int) (System.currentTimeMillis() - st));
                uploadResult = new MSSUploadResult(errException, "excetion occurs during uploading");
                e.printStackTrace();
            } finally {
                // This also runs after the early cancel returns, so the streams and connection are
                // released on every path once the try is entered.
                try {
                    //关闭输入输出流
                    if (fileStream != null) fileStream.close();
                    if (inputStream != null) inputStream.close();
                    //关闭连接
                    if (conn != null) conn.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // A canceled task sends neither success nor failure; cancel() itself sends notifyCancel if
        // the task was running at that moment.
        if (!isCanceled()) {
            //报告结束
            if (uploadResult != null && uploadResult.isSuccess())
                MSSUploadNotifyCenter.getInstance().notifySuccess(this, uploadResult, config);
            else
                MSSUploadNotifyCenter.getInstance().notifyFailure(this, uploadResult, config);

        }

        running = false;

        return uploadResult;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public MSSUploadConfig getConfig() {
        return config;
    }

    public boolean isRunning() {
        return running;
    }

    boolean isCanceled() {
        // Interruption of the calling thread also counts, so interrupting the thread that runs
        // doUpload stops it at the next check even though the flag stays false.
        return this.canceled ? true : Thread.currentThread().isInterrupted();
    }

    /**
     * Only the first call has an effect, and notifyCancel fires only if running is true then, so
     * canceling a task that has not started or has finished sends no callback.
     */
    public void cancel() {
        if (!canceled) {
            canceled = true;
            if (running)
                MSSUploadNotifyCenter.getInstance().notifyCancel(this, config);
        }
    }

    @Override
    public void run() {
        doUpload();
    }
}
