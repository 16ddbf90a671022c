/*
 * Sends a face page's capture to a storage URL as one multipart form post, on the calling thread.
 * Each public post turns its input into a request body, a JPEG from a bitmap or an MP4 file, and
 * passes it to the private post. That post builds the form and the headers and reports whether the
 * storage answered with success. A network failure reaches the caller as IOException.
 */
package com.meituan.android.yoda.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a face page's frame or video to the storage as a form post: the signed fields, then
 * the file. True when the storage accepts it.
 */
public class FaceDetUtils {
    /**
     * One client serves every upload, so all uploads share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static boolean post(String url, Map<String, String> headers, Map<String, String> params,
                               String filename, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed in memory at JPEG quality 90, so the whole image is held as a byte array
        // before sending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return post(url, headers, params, filename, RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
    }

    public static boolean post(String url, Map<String, String> headers, Map<String, String> params,
                               String filename, File file) throws IOException {
        // The file is read only when the request is written, so it must still exist at that point.
        return post(url, headers, params, filename, RequestBody.create(MediaType.parse("video/mp4"), file));
    }

    private static boolean post(String url, Map<String, String> headers, Map<String, String> params,
                                String filename, RequestBody file) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        // The file part always comes after all the params, under the form name "file".
        body.addFormDataPart("file", filename, file);
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header() replaces any earlier value of the same name.
                request.header(e.getKey(), e.getValue());
            }
        }
        // execute() blocks until the answer arrives. try-with-resources closes the response, and
        // isSuccessful is true only for codes 200 to 299.
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return response.isSuccessful();
        }
    }
}
