/*
 * Uploads the log files kept by LocalLogRepo and deletes each one once it has been sent
 * successfully. uploadAllFiles and uploadLargeFiles both run doUploadFileBySize and differ only in
 * the byte limit that decides whether the newest file, the one still being written to, is held
 * back. Each file is decoded, wrapped in two JSON layers and gzipped, then sent through the
 * requester or an HTTPS POST. The ALogStrategy is asked about the data allowance on mobile data
 * without Wi-Fi and is told about each sent file. The batch runs under LocalLogRepo.lock, so
 * writes wait until it finishes.
 */
package com.meituan.mars.android.libmain.log;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.log.model.LogServerUploadBodyModel;
import com.meituan.mars.android.libmain.log.model.LogUploadContentModel;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.utils.IOUtils;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteLogRepo {
    private static final String LOG_TAG = "Alog remote ";
    private static final String ERROR_URL_HTTPS = "https://apimobile.example/locate/v2/sdk/error";
    private static final String ERROR_URL_HTTP = "http://api.mobile.example/locate/v2/sdk/error";

    private Context context;
    private ALogStrategy strategy;
    private NetworkRequester requester;

    /**
     * requester may be null, in which case sendBytes posts to the server itself.
     */
    public RemoteLogRepo(Context context, NetworkRequester requester, ALogStrategy strategy) {
        this.context = context;
        this.requester = requester;
        this.strategy = strategy;
    }

    /**
     * Returns the largest numeric file name as a string, or null when no name parses or the
     * largest is 0; files with other names are ignored here.
     */
    private static String findLatestFileName(File[] files) {
        long latestTime = 0;
        for (File file : files) {
            try {
                long fileTimeMills = Long.parseLong(file.getName());
                latestTime = fileTimeMills > latestTime ? fileTimeMills : latestTime;
            } catch (NumberFormatException ignored) {
            }
        }
        if (latestTime == 0) {
            return null;
        } else {
            return String.valueOf(latestTime);
        }
    }


    /**
     * Returns every file except the newest when that one is no larger than byteLimit, and null
     * when the folder is missing, empty or has no numeric names. Example: with byteLimit 524288 a
     * 307200-byte newest file stays and a 600000-byte one is included. Non-numeric names are
     * included.
     */
    private ArrayList<File> listUploadableFiles(File logDir, long byteLimit) {
        if (logDir == null) {
            return null;
        }
        ArrayList<File> uploadFiles = new ArrayList<>();
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        String latestFileName = findLatestFileName(files);
        if (latestFileName == null) {
            return null;
        }
        for (File file : files) {
            if (latestFileName.equals(file.getName()) && file.length() <= byteLimit) {
                continue;
            } else {
                uploadFiles.add(file);
            }
        }
        return uploadFiles;
    }

    private void doUploadFileBySize(Context context, long byteLimit) {
        LogUtils.d("Alog remote doUploadFileBySize:" + byteLimit);
        File logDir = LocalLogRepo.getLogDir(context);
        if (logDir == null || !logDir.exists() || !logDir.isDirectory()) {
            return;
        }
        // Holding the write lock keeps LocalLogRepo from appending to a file between the time it
        // is read and the time it is deleted.
        synchronized (LocalLogRepo.lock) {
            try {
                ArrayList<File> toUploadFiles = listUploadableFiles(logDir, byteLimit);
                if (toUploadFiles == null) return;

                // The network type is checked once and applies to every file in the batch.
                boolean isMobilNoWifi = LocationUtils.isMobileDataConnAndNoWifi(context);
                for (File f : toUploadFiles) {
                    uploadFile(f, isMobilNoWifi);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
        strategy.onReportBatchSucceeded();
    }

    /**
     * True only for a JSON object whose success field is true; text that does not parse, or a
     * missing field, gives false.
     */
    private static boolean isUploadSuccess(String response) {
        boolean success = false;
        try {
            JSONObject HttpResponse = new JSONObject(response);
            success = HttpResponse.optBoolean("success", false);
        } catch (JSONException e) {
        }
        return success;
    }

    /**
     * A requester replaces the built-in POST when one is given. With a requester, returning
     * normally means success; the built-in POST also needs the response's success flag.
     * Any Throwable counts as failure.
     */
    private boolean sendBytes(final byte[] bytes) {
        try {
            if (requester != null) {
                requester.sendAlogRecord(bytes);
            } else {
                return isUploadSuccess(postToServer(bytes));
            }
            return true;
        } catch (Throwable e) {
            LogUtils.d("Alog remote network report failed" + e.getMessage());
        }
        return false;
    }

    /**
     * Decodes the stored bytes to text and wraps it in LogUploadContentModel JSON with device
     * fields. That JSON string becomes the message of LogServerUploadBodyModel, and the result is
     * gzipped; any empty or null stage returns null.
     */
    private byte[] buildUploadBody(byte[] dataBytes) {
        String rawContent = new String(FileUtils.decode(dataBytes));
        if (TextUtils.isEmpty(rawContent)) {
            return null;
        }
        String jsonContent, jsonBody;
        jsonContent = new LogUploadContentModel(rawContent).toJsonString();
        if (TextUtils.isEmpty(jsonContent)) {
            return null;
        }
        jsonBody = new LogServerUploadBodyModel(jsonContent).toJsonString();
        if (TextUtils.isEmpty(jsonBody)) {
            return null;
        }
        byte[] bytes = FileUtils.gzipCompress(jsonBody);
        if (bytes == null) {
            return null;
        }
        // The first length is of the inner JSON, the second of the compressed outer body that is
        // sent.
        LogUtils.d("Alog remote upload body raw byte length:" + jsonContent.getBytes().length);
        LogUtils.d("Alog remote upload body byte length:" + bytes.length);
        return bytes;
    }

    private static String postToServer(byte[] bytes) throws IOException {
        // Posts to the HTTPS endpoint, with the connection wrapped by HttpURLWrapper before any
        // settings are applied.
        URL url = new URL(ERROR_URL_HTTPS);
        HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // The body is already compressed in buildUploadBody; this header marks it as such.
        // Connecting and reading each time out after 5000 ms.
        connection.setRequestProperty("gzipped", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.connect();
        // The body is written after connect, then getInputStream waits for the reply, which is
        // returned as text for isUploadSuccess.
        IOUtils.copyStream(new ByteArrayInputStream(bytes), connection.getOutputStream());
        return IOUtils.readToString(connection.getInputStream());
    }


    /**
     * 上传全部日志文件
     */
    public void uploadAllFiles() {
        // A limit of 0 sends the newest file too, unless it is empty.
        doUploadFileBySize(context, 0);
    }

    /**
     * Returns false without sending when the file is missing, or when the strategy reports the
     * data allowance used up on mobile data without Wi-Fi. It also returns false when sending
     * fails; in each case the file is left for a later batch.
     */
    public boolean uploadFile(File file, boolean isGprsSinglefile) {
        LogUtils.d("Alog remote processSingleFile. ismobile:" + isGprsSinglefile);
        long uploadByteSize = 0;
        if (file == null || !file.exists()) {
            return false;
        }
        if (isGprsSinglefile) {
            if (!strategy.isDataVolumeWithinLimit()) {
                return false;
            }
        }
        try {
            byte[] fileBytes = FileUtils.readBytes(file);
            byte[] bytes = buildUploadBody(fileBytes);
            boolean isSuccess = sendBytes(bytes);
            if (!isSuccess) {
                LogUtils.d("Alog remote upload failed.response failed");
                return false;
            }
            LogUtils.d("Alog remote upload" + file.getName() + "ok");
            // Deleted only after a successful send; the compressed size is then what is reported
            // to the strategy, along with the mobile flag.
            file.delete();
            LogUtils.d("Alog remote upload ok,del local file");
            uploadByteSize = bytes.length;
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        strategy.onReportOneFileSuccess(uploadByteSize, isGprsSinglefile);
        return true;
    }

    /**
     * 最新文件未超过单文件大小上限时不上传它
     */
    public void uploadLargeFiles() {
        // Example: older files are always sent, but the newest is sent only once it is larger than
        // 524288 bytes.
        doUploadFileBySize(context, LocalLogRepo.MAX_LOG_FILE_SIZE);
    }


}
