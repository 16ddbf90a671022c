/*
 * Downloads the URL over HttpURLConnection on a new thread for each call and decodes the stream as
 * a Bitmap. It then posts exactly one callback through a handler on the main looper:
 * onImageDownloaded with the bitmap, or onImageFailed when connecting, reading or decoding
 * produced nothing.
 */
package com.meituan.passport.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture (an avatar) for the passport screens; the callbacks hear of it on the main
 * thread.
 */
public class ImageDownloadHook {

    public interface DownloadCallbacks {
        void onImageDownloaded(Bitmap bm);

        void onImageFailed();
    }

    public void download(String url, DownloadCallbacks callbacks) {
        // The handler is created on the calling thread but bound to the main looper, so download
        // can be called from any thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
                // told below as a failure
            }
            // A final copy for the posted lambda; null stands for any failure, including a stream
            // that BitmapFactory could not decode.
            Bitmap result = bitmap;
            main.post(() -> {
                if (result != null) {
                    callbacks.onImageDownloaded(result);
                } else {
                    callbacks.onImageFailed();
                }
            });
        }, "passport-image").start();
    }
}
