package com.meituan.shadowsong.mss;

import android.content.Context;

import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Uploads the performance files (heap dumps, native memory results) to the object store's
 * simple-perf folder: one PUT a file, under its name, with its type and MD5. The folder's address
 * is the system property mss.upload.url, else the store's. Not signed: SignatureGenerator needs
 * the store's HttpUtils, which the code does not hold.
 */
public class UploadManager {
    private static final String DEFAULT_URL = "https://objects.example/v1/mss_BUCKET_PLACEHOLDER/simple-perf/";
    private static volatile UploadManager instance;

    private final ExecutorService executor = Jarvis.newExecutor("mss-upload");

    public static void init(Context context) {
        getInstance();
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /** Uploads in the background, then tells the callback. */
    public void upload(final File file, final MssCompletedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (uploadSync(file)) {
                    callback.onCompleted();
                } else {
                    callback.onError();
                }
            }
        });
    }

    /** Uploads on the caller's thread: true on a 2xx answer. */
    public boolean uploadSync(File file) {
        String base = System.getProperty("mss.upload.url", DEFAULT_URL);
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(file)) {
            conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + file.getName()).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            String type = FileUtils.getMimeType(file.getName());
            conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            String md5 = FileUtils.encodeBase64(FileUtils.computeMd5(file));
            if (md5 != null) {
                conn.setRequestProperty("Content-MD5", md5);
            }
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
