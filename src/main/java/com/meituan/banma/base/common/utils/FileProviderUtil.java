/*
 * Turns a File into a URI that can be shared with other apps: a file URI before Android 7.0, and a
 * FileProvider content URI from 7.0 on.
 */
package com.meituan.banma.base.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0之后为保护用户数据文件路径的隐私,在传递file协议uri时不能再使用file://路径,需要使用content://路径
 */
public class FileProviderUtil {

    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    public static Uri getFileUri(@NonNull Context context, @NonNull File file) {
        // The authority is the package name plus ".fileprovider" and must match the FileProvider
        // the app registers.
        String authority = context.getApplicationContext().getPackageName() + AUTHORITY_SUFFIX;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, authority, file);
        }
    }

}
