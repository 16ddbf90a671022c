package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;

/**
 * Every file lives under the DIR_NAME tag. The storage variant and config constant are chosen per
 * method and passed through unchanged. The storage center keeps one kind of storage (the app's
 * files), so the external and shared files lie there too.
 */
public class BaseFile {
    private final static String DIR_NAME = "map_android_sdk_file";

    public static File getFile(Context context, String fileName) {
        return cipFile(context, DIR_NAME, fileName, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public static File getExternalFile(Context context, String fileName) {
        return cipFile(context, DIR_NAME, fileName, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public static File getSharedFile(Context context, String fileName) {
        return cipFile(context, DIR_NAME, fileName, CIPStorageConfig.DEFAULT_CONFIG);
    }

    /**
     * Like getExternalFile, through the config-taking call.
     */
    public static File getExternalDirFile(Context context, String fileName) {
        return getExternalCipFileWithConfig(context, DIR_NAME, fileName, CIPStorageConfig.DEFAULT_CONFIG);
    }

    //=======通过CIP获取文件============

    public static File getDocumentsDir(Context context) {
        // The argument order is reversed here: "Documents", or dir below, is the tag, and DIR_NAME
        // is the name.
        return getSharedCipFile(context, "Documents", DIR_NAME);
    }

    public static File getFileInDir(Context context, String dir) {
        return getSharedCipFile(context, dir, DIR_NAME);
    }

    public static File getCipStorageFile(Context context, String tag, String name) {
        return cipFile(context, tag, name, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public static File getCipStorageFileWithConfig(Context context, String tag, String name, CIPStorageConfig config) {
        return cipFile(context, tag, name, config);
    }

    public static File getExternalCipFile(Context context, String tag, String name) {
        return cipFile(context, tag, name, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public static File getExternalCipFileWithConfig(Context context, String tag, String name, CIPStorageConfig config) {
        return cipFile(context, tag, name, config);
    }

    public static File getSharedCipFile(Context context, String tag, String name) {
        return cipFile(context, tag, name, CIPStorageConfig.DEFAULT_CONFIG);
    }

    /**
     * The file of that name in the storage directory of the tag; null when the directory can't be
     * made.
     */
    private static File cipFile(Context context, String tag, String name, CIPStorageConfig config) {
        File dir = CIPStorageCenter.getStorageDirectory(context, tag, "", config);
        return dir == null ? null : new File(dir, name);
    }
}
