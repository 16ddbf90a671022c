/*
 * Static helpers for a video picker. One formats a millisecond duration as mm:ss or hh:mm:ss, and
 * another loads a MediaStore mini thumbnail by video id. saveVideoThumbnail and buildVideoPath
 * both take the source path's base name and place it in getVideoDir(context, key). Each first
 * deletes any file already at that path. The former then writes a JPEG cover, and the latter only
 * returns the path for a later writer.
 */
package com.sankuai.meituan.videopick.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPickUtils {

    /**
     * 格式化总时长
     */
    public static String formatDuration(long total) {
        // 毫秒转小时
        long hour = total / (3600 * 1000);
        // Example: 3725000 ms gives hour 1 with 125000 left, minute 2 with 5000 left and second 5,
        // so the result is "01:02:05". 65000 ms gives "01:05".
        total -= hour * (3600 * 1000);
        // 毫秒转分钟
        long minute = total / (60 * 1000);
        total -= minute * (60 * 1000);
        // 毫秒转秒
        long second = total / 1000;

        // 拼接时间
        String hourStr = (hour < 10 ? "0" : "") + hour;
        String minuteStr = (minute < 10 ? "0" : "") + minute;
        String secondStr = (second < 10 ? "0" : "") + second;

        String result = "";
        // Hours are shown only for at least one full hour. Milliseconds below a second are
        // dropped, so 1999 ms gives "00:01".
        if (hour > 0) {
            // 时长是否超过一小时
            result = hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            // 时长是否超过一分钟
            result = minuteStr + ":" + secondStr;
        }

        return result;
    }

    /**
     * 获取视频封面
     */
    public static Bitmap getVideoThumbnail(Context context, long videoId) {
        if (context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 means the stored mini thumbnail is decoded without downscaling.
        options.inSampleSize = 1;
        if (contentResolver != null) {
            // bitmap stays null when there is no resolver.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
        }

        return bitmap;
    }

    /**
     * 保存视频封面
     */
    public static String saveVideoThumbnail(Context context, String videoPath, String key) {
        // Returns "" when no frame can be read or the JPEG cannot be written. Otherwise the path
        // is returned.
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return "";
        }

        String videoDir = getVideoDir(context, key);
        // 封面缓存文件
        String name = getFileNameWithoutExtension(videoPath) + ".jpg";
        File file = new File(videoDir, name);
        if (file.exists()) {
            file.delete();
        }

        // 缓存封面
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the 0-100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // A partly written file is removed, so no truncated cover is left at that path.
            file.delete();
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * 创建视频文件缓存路径
     */
    public static String buildVideoPath(Context context, String videoPath, String key) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }

        String videoDir = getVideoDir(context, key);
        // 视频缓存文件
        String name = getFileNameWithoutExtension(videoPath) + ".mp4";
        File file = new File(videoDir, name);
        if (file.exists()) {
            // Deleting here frees the name so the later writer starts from an empty path. Nothing
            // is created.
            file.delete();
        }

        return file.getAbsolutePath();
    }

    /**
     * 获取视频缓存地址
     */
    public static String getVideoDir(Context context, String key) {
        String videoDir = "";
        if (context != null && isExternalStorageMounted()) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                // key is appended directly, so it needs its own leading separator. For example,
                // key "/video" gives "<externalFilesDir>/video".
                String dirPath = externalFilesDir.getAbsolutePath() + key;
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    // mkdir creates only the last level, and the path is returned whether or not
                    // creation succeeded.
                    dirFile.mkdir();
                }
                videoDir = dirFile.getAbsolutePath();
            }
        }
        return videoDir;
    }

    /**
     * 检查sd是否可用
     */
    public static boolean isExternalStorageMounted() {
        // Any exception while reading the storage state counts as not mounted.
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 获取文件名
     */
    public static String getFileNameWithoutExtension(String file) {
        String fileName = "";
        if (TextUtils.isEmpty(file)) {
            return fileName;
        }

        if (file.contains("/") && file.contains(".")) {
            int start = file.lastIndexOf("/");
            int end = file.lastIndexOf(".");
            // Example: "/a/b/movie.v2.mp4" gives start 4, end 13 and name "movie.v2". "/a.b/movie"
            // has end 2 before start 4 and gives "".
            if (start != -1 && end > start) {
                fileName = file.substring(start + 1, end);
            }
        }

        return fileName;
    }
}
