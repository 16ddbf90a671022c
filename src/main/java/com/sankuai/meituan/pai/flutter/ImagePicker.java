package com.sankuai.meituan.pai.flutter;

import com.meituan.poi.camera.anticheat.AntiCheatBin;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.StorageUtil;

import java.io.File;

/**
 * The camera shots a page takes: a copy of each is kept in the app's gallery folder, and the
 * phone's gallery is told of it, as the app's cameras keep theirs.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    /** False when the shot can't be copied. */
    public static boolean saveImage(String path, AntiCheatBin bin) {
        File copy = new File(StorageUtil.getPublicDir(), new File(path).getName());
        if (!FileUtils.copyFile(path, copy.getPath())) {
            return false;
        }
        ImageUtils.scanPhotos(PaiApplication.getInstance(), copy.getPath());
        return true;
    }
}
