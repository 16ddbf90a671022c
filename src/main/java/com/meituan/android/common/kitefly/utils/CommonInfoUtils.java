/*
 * Creates a marker file under the app cache directory, named from the value read by
 * RobustApkHashUtils.readRobustApkHash and the device UUID joined by ':'. init returns true only
 * on the call that creates the marker for a new pair. Before creating it, init deletes every other
 * entry in that directory, so normally only the current pair's marker remains.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;

import java.io.File;

public class CommonInfoUtils {
    private static final String PARENT_DIR = "/kitefly_info";

    /**
     * 初始化 1.获取 Robust APK hash 2.获取uuid 3.使用 ':' 连接两者命名标记文件，文件不存在时清空目录并创建
     */
    public static boolean init(final Context context) {
        boolean result = false;
        try {
            final String signStr = RobustApkHashUtils.readRobustApkHash(context);
            final String uuid = GetUUID.getInstance().getUUID(context);
            // If either value is empty, nothing on disk is touched and init returns false.
            if (!TextUtils.isEmpty(signStr) && !TextUtils.isEmpty(uuid)) {
                final String fileName = signStr + ":" + uuid;
                final File file = new File(context.getCacheDir() + PARENT_DIR, fileName);
                if (!file.exists()) {
                    final File parent = file.getParentFile();
                    parent.mkdirs();
                    // listFiles returns null if the directory could not be created or read, which
                    // skips the wipe. The new marker is created afterwards, so it is never deleted
                    // here.
                    final File[] files = parent.listFiles();
                    if (files != null && files.length > 0) {
                        for (File delete : files) {
                            delete.delete();
                        }
                    }
                    file.createNewFile();
                    result = true;
                }
            }
        } catch (final Throwable ignore) {
        }
        // The result is false when the marker already existed, when an input was empty, or when
        // any throwable occurred, even after the old files were deleted.
        return result;
    }
}
