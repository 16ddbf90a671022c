/*
 * Static helpers that read text from raw resources, assets and files, write plain or gzip text,
 * copy, rename and delete files and directories, and report storage sizes. Most methods catch
 * their own exceptions, print the stack trace and signal failure through the return value (null,
 * false or -1) instead of throwing; the storage-size getters other than the external mount check
 * do not catch anything. The raw-resource and asset readers share readStreamToString, which
 * decodes the bytes as UTF-8. There is no shared state, and each call opens and closes its own
 * streams.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

    /**
     * 格式化显示文件或数据大小
     * @param size
     *          文件大小
     * @return
     *          格式化后的显示字符串
     */
    public static String formatFileSize(long size) {
        // Units step down by integer division, so fractions are dropped. For example, 1536 becomes
        // 1 and prints as "1KB", 5,000,000 becomes 4882 KB and then "4MB", and 512 stays
        // "512Byte".
        String unit = "Byte";
        if (size >= 1024) {
            unit = "KB";
            size /= 1024;
            if (size >= 1024) {
                unit = "MB";
                size /= 1024;
            }
        }

        // Uses the default locale pattern. Grouping only shows for MB counts of 1024 or more,
        // where 2048 prints with the locale's grouping separator between the 2 and the 048.
        DecimalFormat formator = new DecimalFormat();
        formator.setGroupingSize(3);

        return formator.format(size) + unit;
    }

    /**
     * 读取资源文件中的内容
     * @param context
     * @param resId
     *          资源文件的资源Id
     * @return
     *          资源文件中的字符串内容，读取失败，返回null
     */
    public static String readRawResource(Context context, int resId) {
        InputStream is = null;
        String json = null;

        // Any failure, including a missing resource id, is swallowed, and null is returned. The
        // stream is closed in finally whether or not reading succeeded.
        try {
            is = context.getResources().openRawResource(resId);
            json = readStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * 读取Assets中的文件内容
     * @param context
     * @param fileName
     * @return
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream is = null;
        String json = null;

        // Same contract as readRawResource, but it opens the named file under assets. A missing
        // file gives null.
        try {
            is = context.getAssets().open(fileName);
            json = readStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * 将文件的内容读成一个字符串返回
     * @param file
     *          全路径文件名, 文件内容交换支持UTF-8编码类型
     * @return
     *          返回文件内容，文件读取错误返回null
     */
    public static String readFileAsString(File file) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String string = null;

        // readLine strips line terminators and nothing is put back, so the lines are joined with
        // no separators. For example, "a\nb" is returned as "ab". Use readFileWithLineBreaks to
        // keep line breaks. FileReader decodes with the platform default charset.
        try {
            StringBuilder builder = new StringBuilder();
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                builder.append(str);
            }

            string = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return string;
    }

    /**
     * 从输入流中快速读取字节流，并转成字符串
     * @param is
     * @return
     */
    private static String readStreamToString(InputStream is) throws IOException {
        String json;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is at least 1024 bytes, or larger when available() reports more. The loop
        // still reads until end of stream, because available() is only an estimate.
        byte[] buffer = new byte[Math.max(is.available(), 1024)];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding happens once on the whole byte array, so a multi-byte UTF-8 character split
        // across two reads is not broken.
        json = new String(out.toByteArray(), "UTF-8");
        return json;
    }

    /**
     * 检测外部存储卡是否存在
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 写内容到Gzip文件
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public static boolean writeGzipFile(Context context, String filename, String content) {
        File file = new File(filename);
        GZIPOutputStream os = null;
        boolean result = false;

        try {
            // The false flag truncates any existing file instead of appending. The content bytes
            // come from getBytes() with the platform default charset.
            FileOutputStream fos = new FileOutputStream(file, false);
            os = new GZIPOutputStream(new BufferedOutputStream(fos));
            os.write(content.getBytes());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    // finish() writes the gzip trailer before close. An IOException here sets the
                    // result back to false, so true means the write, finish and close all
                    // succeeded.
                    os.finish();
                    os.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将字符串写入到文本文件中
     * @param file
     *          要写入的文件
     * @param content
     *          要写的字符内容
     * @param append
     *          是否为追加模式
     */
    public static boolean writeFile(File file, String content, boolean append) {
        FileWriter fileWriter = null;
        boolean result = false;

        try {
            fileWriter = new FileWriter(file, append);
            fileWriter.write(content);
            result = true;
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        } finally {
            // Flush and close run even after a failed write. An IOException in either one turns a
            // successful write into a false result.
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 判断文件是否存在
     * @param filename
     * @return
     */
    public static boolean fileExists(String filename) {
        // Returns false both when the file is absent and when a SecurityException blocks the
        // check.
        try {
            File file = new File(filename);
            return file.exists();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 拷贝文件(调用NIO)
     * @param srcFileName
     * @param destFileName
     * @return
     */
    public static boolean copyFile(String srcFileName, String destFileName) {
        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel iChannel = null;
        FileChannel oChannel = null;
        boolean result = false;

        try {
            is = new FileInputStream(srcFileName);
            os = new FileOutputStream(destFileName);
            iChannel = is.getChannel();
            oChannel = os.getChannel();
            // transferTo may move fewer bytes than requested, so the loop keeps going from the new
            // position. For example, a 10 MB source copied in chunks of 4 MB, 4 MB and 2 MB
            // reaches pos == size after three passes.
            long size = iChannel.size();
            long pos = 0;
            while (pos < size) {
                long n = iChannel.transferTo(pos, size - pos, oChannel);
                // A zero or negative transfer stops the loop, so it cannot spin forever. The
                // result then stays false because pos is still short of size.
                if (n <= 0) {
                    break;
                }
                pos += n;
            }
            // An empty source has size 0, so the loop is skipped and the copy counts as
            // successful. The destination is created or truncated to empty.
            result = (pos == size);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (iChannel != null) {
                    iChannel.close();
                }

                if (oChannel != null) {
                    oChannel.close();
                }

                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 写文件，支持追加模式
     * @param filePath
     *          文件路径
     * @param content
     *          写的内容
     * @param append
     *          是否追加模式
     * @return
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        FileWriter fileWriter = null;
        boolean result = false;

        // Same as the File overload, except that a write failure is not printed, only reported as
        // false.
        try {
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取手机内部存储空间大小
     * @return
     *          返回手机内部存储空间大小，单位:字节
     */
    public static long getInternalTotalSize() {
        File file = Environment.getDataDirectory();
        StatFs fileStatus = new StatFs(file.getPath());
        // Both values are held as long before multiplying, so large volumes do not overflow int.
        // For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which is above
        // the int maximum.
        long blockSize = fileStatus.getBlockSize();
        long totalBlocks = fileStatus.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 创建目录
     * @param dir
     * @return
     */
    public static boolean makeDirectory(String dir) {
        boolean result = false;

        try {
            File dirFile = new File(dir);
            // An existing directory counts as success. If a plain file already occupies the path,
            // mkdirs returns false.
            if (dirFile.exists() && dirFile.isDirectory()) {
                result = true;
            } else {
                result = dirFile.mkdirs();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 重命名文件
     * @param oldName
     * @param newName
     * @return
     */
    public static boolean renameFile(String oldName, String newName) {
        boolean result = false;

        try {
            File file = new File(oldName);
            File newFile = new File(newName);
            // A missing source file gives false without attempting the rename.
            if (file.exists()) {
                result = file.renameTo(newFile);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取手机可用内部存储空间大小
     * @return
     *          返回手机可用内部存储空间大小，单位:字节
     */
    public static long getInternalAvailableSize() {
        File file = Environment.getDataDirectory();
        StatFs fileStatus = new StatFs(file.getPath());
        long blockSize = fileStatus.getBlockSize();
        long availableBlocks = fileStatus.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 创建文件的父目录
     * @param filePath
     */
    public static void makeParentDirectory(String filePath) {
        try {
            File file = new File(filePath);
            // Creates every missing ancestor directory. Whether creation succeeded is not reported
            // to the caller.
            file.getParentFile().mkdirs();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取外部存储可用空间
     * @return
     *          外部存储可用空间
     */
    public static long getExternalAvailableSize() {
        // Returns -1 when external storage is not mounted, so callers must tell -1 apart from a
        // real size of 0.
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fileStatus = new StatFs(file.getPath());
            long blockSize = fileStatus.getBlockSize();
            long availableBlocks = fileStatus.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 删除文件
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        try {
            File file = new File(filePath);
            // File.delete removes only files and empty directories, and it returns false when the
            // path does not exist.
            result = file.delete();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取外部存储卡大小
     * @return
     *          返回外部存储卡大小，单位:字节; 没有插入外部存储卡，返回-1;
     */
    public static long getExternalTotalSize() {
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fileStatus = new StatFs(file.getPath());
            long blockSize = fileStatus.getBlockSize();
            long totalBlocks = fileStatus.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 删除目录
     * @param dirPath
     * @return
     */
    public static boolean deleteDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        boolean result = false;

        try {
            File dir = new File(dirPath);
            // Deletes only the contents of dirPath, never dirPath itself. Subdirectories are
            // emptied recursively before their own delete call, because File.delete cannot remove
            // a non-empty directory.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                }
                file.delete();
            }
            // True means the loop finished without a SecurityException. The results of the
            // individual deletes are not checked.
            result = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取文件的内容，每行以'\n'结尾
     * @param filePath 文件路径
     * @return 返回带有换行符的文件内容；对于无法读取的文件，返回NULL
     */
    public static String readFileWithLineBreaks(String filePath) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String string = null;

        try {
            StringBuilder builder = new StringBuilder();
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            String str;
            // Each line gets a '\n' appended, including the last one, and CR-LF endings are
            // normalized. For example, "a\r\nb" becomes "a\nb\n".
            while ((str = bufferedReader.readLine()) != null) {
                builder.append(str);
                builder.append('\n');
            }
            string = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return string;
    }
}
