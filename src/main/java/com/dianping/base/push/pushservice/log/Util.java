/*
 * Helpers for the log package: reading the app's version code and gzipping one file into another.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

class Util {

    /**
     * 0 when the package can't be read.
     */
    static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gzips the source file into the target; false (and no target left behind) on failure.
     */
    static boolean compressFile(String sourcePath, String targetPath) {
        // Both streams close when the block ends, and closing writes the gzip trailer. A failure
        // at that point, or during the copy, lands in the catch, which deletes the partial target
        // and returns false.
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(targetPath))) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            new java.io.File(targetPath).delete();
            return false;
        }
    }
}
