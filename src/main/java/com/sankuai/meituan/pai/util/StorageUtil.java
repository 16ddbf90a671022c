package com.sankuai.meituan.pai.util;

import android.os.Environment;

import com.sankuai.meituan.pai.base.PaiApplication;

import java.io.File;

/**
 * Where shots are saved, each path ending with a separator: the public folder is the gallery's
 * (PhotoUtil's), the private one the app's own pictures folder.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static String getPublicDir() {
        return PhotoUtil.getPhotoDirPath();
    }

    public static String getPrivateDir() {
        File dir = PaiApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(PaiApplication.getInstance().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
