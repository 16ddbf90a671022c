package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;

/**
 * Every file lives under the DIR_NAME tag. The storage variant and config constant are chosen per
 * method and passed through unchanged.
 */
public class BaseFile {
    private final static String DIR_NAME = "map_android_sdk_file";

    public static File getFile(Context context, String fileName) {
        return CIPStorageCenter.a(context, DIR_NAME, fileName, CIPStorageConfig.d);
    }

    public static File getExternalFile(Context context, String fileName) {
        return CIPStorageCenter.a(context, DIR_NAME, fileName, CIPStorageConfig.a);
    }

    public static File getSharedFile(Context context, String fileName) {
        return CIPStorageCenter.b(context, DIR_NAME, fileName, CIPStorageConfig.d);
    }

    /**
     * Unlike getExternalFile, this goes through the b variant, still with config a.
     */
    public static File getExternalDirFile(Context context, String fileName) {
        return getExternalCipFileWithConfig(context, DIR_NAME, fileName, CIPStorageConfig.a);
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
        return CIPStorageCenter.a(context, tag, name);
    }

    public static File getCipStorageFileWithConfig(Context context, String tag, String name, CIPStorageConfig config) {
        return CIPStorageCenter.a(context, tag, name, config);
    }

    public static File getExternalCipFile(Context context, String tag, String name) {
        return CIPStorageCenter.b(context, tag, name);
    }

    public static File getExternalCipFileWithConfig(Context context, String tag, String name, CIPStorageConfig config) {
        return CIPStorageCenter.b(context, tag, name, config);
    }

    public static File getSharedCipFile(Context context, String tag, String name) {
        return CIPStorageCenter.c(context, tag, name);
    }
}
