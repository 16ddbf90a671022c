package com.sankuai.meituan.pai.dao;

import android.text.TextUtils;

import java.io.File;

/**
 * The photo files a street task keeps on the device, by their path (the shot and its thumbnail).
 */
public class PhotoPathDao {

    private PhotoPathDao() {
    }

    /** Removes the file at the path; no path, or no file there, leaves everything as it is. */
    public static void deleteByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
