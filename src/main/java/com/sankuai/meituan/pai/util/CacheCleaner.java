package com.sankuai.meituan.pai.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external), as a sign-out leaves the device.
 */
public class CacheCleaner {

    private CacheCleaner() {
    }

    public static void clear(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
