/*
 * Loads each image URL synchronously on the calling thread, through one OkHttp client whose disk
 * cache lives in the given folder.
 */
package com.squareup.picasso;

import android.net.Uri;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches network images with OkHttp, keeping the HTTP cache in the given folder.
 */
public class OkHttpDownloader implements Downloader {

    /**
     * 50 MiB, that is 52,428,800 bytes.
     */
    private static final long MAX_CACHE_SIZE = 50L * 1024 * 1024;
    private final OkHttpClient client = new OkHttpClient();

    public OkHttpDownloader(File cacheDir) {
        client.setCache(new Cache(cacheDir, MAX_CACHE_SIZE));
    }

    @Override
    public InputStream load(Uri uri) throws IOException {
        Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing, so the failed call's stream is not left open; a
            // 404 throws "HTTP 404 for" followed by the URI.
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + uri);
        }
        // On success the caller must close the returned stream.
        return response.body().byteStream();
    }
}
