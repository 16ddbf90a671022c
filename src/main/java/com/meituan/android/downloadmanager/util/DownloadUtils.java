/*
 * Works out where downloaded files live, and reads or rewrites small text files next to them. A
 * download's file is named by the lowercase hex MD5 of its URL plus the URL's extension, and its
 * state file uses the same hash with ".state", so both paths for one URL match. The path helpers
 * return an empty string (null for buildFilePath) when no directory is usable, and callers must
 * check for that.
 */
package com.meituan.android.downloadmanager.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;

public class DownloadUtils {

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isSetEmpty(Set<T> set) {
        return set == null || set.isEmpty();
    }

    public static boolean isExternalStorageMounted() {
        // Any exception from the storage query counts as not mounted.
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDownloadDir(Context context) {
        // The empty string, not null, is the "no directory" signal that getDownloadFilePath and
        // getDownloadStatePath pass straight back.
        if (context == null || !isExternalStorageMounted()) {
            return "";
        }

        // getExternalFilesDir can return null, and then the empty string is returned as well.
        File externalDownloadDir = context.getExternalFilesDir(null);
        if (externalDownloadDir != null) {
            File file = new File(externalDownloadDir, "download");
            file.mkdirs();
            return file.getAbsolutePath();
        }

        return "";
    }

    public static String getDownloadFilePath(Context context, String url) {
        String dir = getDownloadDir(context);
        if (TextUtils.isEmpty(dir)) {
            return dir;
        }
        return dir + File.separator + md5(url) + getFileExtension(url);
    }

    public static String getDownloadStatePath(Context context, String url) {
        String dir = getDownloadDir(context);
        if (TextUtils.isEmpty(dir)) {
            return dir;
        }
        return dir + File.separator + md5(url) + ".state";
    }

    /**
     * 根据下载地址、下载文件目录，创建下载文件的绝对路径
     *
     * @param filePath 下载文件目录
     * @param url      下载地址
     * @return 下载文件的绝对路径
     */
    public static String buildFilePath(String filePath, String url) {
        if (!TextUtils.isEmpty(filePath)) {
            File rootFile = new File(filePath);
            // An existing path must be a directory; a missing one is created, and if that fails
            // the method returns null.
            boolean success = rootFile.exists() ? rootFile.isDirectory() : rootFile.mkdirs();
            if (!success) {
                filePath = null;
            }
            if (!TextUtils.isEmpty(filePath)) {
                StringBuilder targetPath = new StringBuilder();
                targetPath.append(new File(filePath))
                        .append(File.separator)
                        .append(md5(url))
                        .append(getFileExtension(url));
                return targetPath.toString();
            }
        }

        return null;
    }

    public static String readFirstLine(File file) {
        // Returns null for a null or missing file, for any read error, and for an empty file,
        // since readLine yields null at end of stream.
        if (file == null || !file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        String firstLineContent = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            firstLineContent = reader.readLine();
        } catch (Exception e) {

        } finally {
            if (reader != null) {
                closeQuietly(reader);
            }
        }
        return firstLineContent;
    }

    /**
     * Writes "<path>.temp" first and checks its size, then deletes the original and renames the
     * temp file over it; a size mismatch throws IOException before the original is touched.
     */
    public static void replaceFileContent(File file, String newContent) throws IOException {
        if (file != null) {
            File tempFile = new File(file.getAbsolutePath() + ".temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            writeStringToFile(tempFile, newContent);
            // Compares against bytes in the platform default charset, e.g. "ok" must give a 2-byte
            // file. Empty or null newContent skips both the write and this check, so the target
            // ends up as an empty file.
            if (!TextUtils.isEmpty(newContent) && tempFile.length() != newContent.getBytes().length) {
                tempFile.delete();
                throw new IOException("write temp file failed: " + tempFile.getAbsolutePath());
            }
            file.delete();
            tempFile.renameTo(file);
        }
    }

    private static void writeStringToFile(File file, String content) {
        // Does nothing unless the file already exists, which is why replaceFileContent creates the
        // temp file first; write errors are swallowed and only show up through the size check.
        if (file != null && file.exists() && !TextUtils.isEmpty(content)) {
            FileWriter fileWriter = null;
            BufferedWriter writer = null;
            try {
                fileWriter = new FileWriter(file);
                writer = new BufferedWriter(fileWriter);
                writer.write(content);
                writer.flush();
                fileWriter.flush();
            } catch (Exception e) {

            } finally {
                closeQuietly(writer);
                closeQuietly(fileWriter);
            }
        }
    }

    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int indexPreSlash = url.lastIndexOf('/');     //就文件路径来说，跟文件分割符方向相反，只找最后一个即可
        int indexDot = url.lastIndexOf('.');            //可能文件名中有多个“.”，只要最后一个即可
        int indexQuestion = url.lastIndexOf('?');     //最后一个问号


        if (indexQuestion != -1 && indexDot > indexQuestion) {
            indexDot = url.lastIndexOf('.', indexQuestion);
        }
        if (indexPreSlash == -1 || indexDot == -1 || indexDot <= indexPreSlash) {
            return "";
        }

        if (indexQuestion == -1) {
            return url.substring(indexDot, url.length());
        }

        return url.substring(indexDot, indexQuestion);
    }

    public static String md5(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null url throws inside the try and surfaces as a RuntimeException.
            byte[] result = digest.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();

            for (byte b : result) {
                // A negative byte is sign-extended, e.g. -1 gives "ffffffff", so only the last two
                // characters are kept; 0x05 gives "5" and is padded to "05", keeping the result at
                // 32 characters.
                String hexString = Integer.toHexString(b);
                if (hexString.length() == 1) {
                    sb.append('0');
                    sb.append(hexString.charAt(hexString.length() - 1));
                } else {
                    sb.append(hexString.substring(hexString.length() - 2));
                }
            }

            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void closeQuietly(Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
