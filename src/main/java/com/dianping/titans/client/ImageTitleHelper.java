/*
 * Shows an image from a URL in the title and reports one numeric code per call to the listener.
 * setTitle checks the URL, hands loading to the runtime's executeAsync, and posts the apply step
 * to the main looper. An empty URL gives code 1 at once on the caller's thread; any other call
 * gives 0 or 2 later on the main thread. load prefers the title content's interceptor over a plain
 * HttpURLConnection fetch.
 */
package com.dianping.titans.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.ui.ITitleContentV2;
import com.sankuai.meituan.android.knb.KNBRuntime;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a remote image as the page title: the image is fetched off the main thread (through the
 * title content's interceptor when it has one) and applied on the main thread.
 */
public final class ImageTitleHelper {

    public interface ISetTitleListener {
        void onSetTitleResult(ITitleContentV2 titleContent, String url, int errorCode);
    }

    private ImageTitleHelper() {
    }

    /**
     * 0 success, 1 bad call, 2 image not loaded, 3 no title that can show an image.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "success";
            case 1:
                return "invalid call";
            case 2:
                return "image load failed";
            case 3:
                return "title bar not supported";
            default:
                return "unknown error";
        }
    }

    public static void setTitle(Context context, final ITitleContentV2 titleContent, final String url,
            final ISetTitleListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onSetTitleResult(titleContent, url, 1);
            return;
        }
        // Bound to the main looper rather than the calling thread, so setTitle may be called from
        // any thread and applyBitmap still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        KNBRuntime.getRuntime().executeAsync(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(titleContent, url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap skips applyBitmap; both that and a false applyBitmap give
                        // code 2.
                        boolean applied = bitmap != null && titleContent.applyBitmap(bitmap);
                        listener.onSetTitleResult(titleContent, url, applied ? 0 : 2);
                    }
                });
            }
        });
    }

    private static Bitmap load(ITitleContentV2 titleContent, String url) {
        ITitleContentV2.IImageTitleInterceptor interceptor = titleContent.getImageTitleInterceptor();
        // The interceptor's bitmap is returned as is, with no network fallback when it gives null.
        if (interceptor != null) {
            return interceptor.loadImage(url);
        }
        HttpURLConnection connection = null;
        try {
            // A scheme whose connection is no HttpURLConnection fails this cast; that, an I/O
            // error or a decode exception lands in the catch and gives null, i.e. code 2.
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
