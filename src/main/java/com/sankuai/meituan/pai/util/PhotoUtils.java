package com.sankuai.meituan.pai.util;

import java.io.File;
import java.io.IOException;

/**
 * The photo files that the mini program's pages hand back by their path.
 */
public class PhotoUtils {

    private PhotoUtils() {
    }

    /** Removes the photo file; throws when there is none at the path or it can't be removed. */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.delete()) {
            throw new IOException("can't delete " + path);
        }
    }
}
