/*
 * Stand-in for the MSI container's file helpers (FileUtil), a host that is not in the program: a file's
 * extension (with its dot) and content digest (MD5, hex), and copies, handed on to the build's own helpers
 * where it holds them.
 */
package com.meituan.msi.util.file;

import com.meituan.android.downloadmanager.util.DownloadUtils;
import com.meituan.mars.android.libmain.utils.VerifyUtils;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtil {

    private FileUtil() {
    }

    public static String getExtension(String path) {
        return DownloadUtils.getFileExtension(path);
    }

    public static String getFileDigest(File file) {
        return VerifyUtils.calculateMd5(file);
    }

    /** Reads the stream to its end; null when it can't be read. */
    public static String getStreamDigest(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Copies the stream into the file and closes it; false when that fails. */
    public static boolean copyToFile(InputStream in, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /** The privacy token is the container's; the copy itself needs none. */
    public static boolean copyFile(String src, String dst, String token) {
        return FileUtils.copyFile(src, dst);
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
