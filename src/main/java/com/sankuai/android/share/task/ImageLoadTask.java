/*
 * Downloads a picture in an AsyncTask. doInBackground opens an HTTP connection to the URL, decodes
 * the body into a Bitmap and records any failure in a field. onPostExecute then runs on the main
 * thread, reads that field, and calls either the error method or the loaded method of the
 * listener.
 */
package com.sankuai.android.share.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sankuai.android.share.base.ShareImageListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the picture at an address off the main thread and hands it to the listener on it.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final ShareImageListener listener;
    /**
     * Set in doInBackground when loading fails; onPostExecute checks it first, so a non-null error
     * wins over any returned bitmap.
     */
    private Exception error;

    public ImageLoadTask(String url, ShareImageListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for bytes that are not a picture; without this error the
                // listener would get a null bitmap reported as a success.
                if (bitmap == null) {
                    error = new IOException("no picture at " + url);
                }
                return bitmap;
            }
        } catch (Exception e) {
            error = e;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (error != null) {
            listener.onImageError(error);
        } else {
            listener.onImageLoaded(bitmap);
        }
    }
}
