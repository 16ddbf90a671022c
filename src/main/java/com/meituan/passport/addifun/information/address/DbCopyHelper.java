package com.meituan.passport.addifun.information.address;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * 数据库拷贝辅助类
 */
public class DbCopyHelper {
    /**
     * Copies the asset named file into the app's databases directory (the one the open helper
     * reads, which is not /data/data/PACKAGE for another user or on a host). It copies only when the
     * target is missing, unless forced is true.
     */
    public static void copyDatabase(Context context, String file, boolean forced) throws Exception {
        String databasePath = context.getDatabasePath(file).getParent() + "/";
        File target = new File(databasePath);
        if(!target.exists()) {
            target.mkdirs();
        }

        // Copies in 1024-byte chunks. Any I/O failure propagates to the caller.
        if(!new File((new StringBuilder()).append(databasePath).append(file).toString()).exists() || forced) {
            InputStream is = context.getAssets().open(file);
            try {
                OutputStream os = new FileOutputStream((new StringBuilder()).append(databasePath).append(file).toString());
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
    }
}
