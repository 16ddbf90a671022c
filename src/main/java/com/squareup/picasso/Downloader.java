package com.squareup.picasso;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the bytes of a network image.
 */
public interface Downloader {
    InputStream load(Uri uri) throws IOException;
}
