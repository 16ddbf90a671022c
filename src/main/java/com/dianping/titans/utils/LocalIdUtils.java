package com.dianping.titans.utils;

import android.net.Uri;

import java.io.File;

/**
 * The local id that a page is handed for a file on the device: the file's uri.
 */
public final class LocalIdUtils {
    private LocalIdUtils() {
    }

    public static class Builder {
        private final String path;

        public Builder(String path) {
            this.path = path;
        }

        public String build() {
            return Uri.fromFile(new File(path)).toString();
        }
    }
}
