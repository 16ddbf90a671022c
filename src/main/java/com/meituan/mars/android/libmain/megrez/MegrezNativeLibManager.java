package com.meituan.mars.android.libmain.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the megrez native library: a downloaded zip waits as "pending" until the next start
 * unpacks its .so into the library folder, from where it is loaded.
 */
public class MegrezNativeLibManager {
    private static final String TAG = "MegrezNativeLibManager ";
    private static final String LIB_NAME = "libmegrez.so";
    private static final String PENDING_ZIP = "megrez_pending.zip";
    private static final String SO_VERSION_KEY = "megrez_so_app_version";

    private static File libDir(Context context) {
        return new File(context.getFilesDir(), "megrez");
    }

    /**
     * A new zip replaces any pending one; it takes effect on the next replaceSoFile.
     */
    public static synchronized void onNewZipDownloaded(Context context, File zip) {
        File dir = libDir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File pending = new File(dir, PENDING_ZIP);
        if (pending.exists() && !pending.delete()) {
            LogUtils.d(TAG + "old pending zip not deleted");
        }
        if (!zip.renameTo(pending)) {
            LogUtils.d(TAG + "zip not moved to pending");
        }
    }

    /**
     * An app update may ship another library, so the unpacked one is dropped when the app version
     * changed since it was unpacked.
     */
    public static synchronized void deleteOldSoFileIfNeeded(Context context) {
        SharedPreferences sp = ConfigCenter.getPreferences(context);
        String appVersion = appVersion(context);
        if (!appVersion.equals(sp.getString(SO_VERSION_KEY, appVersion))) {
            File so = new File(libDir(context), LIB_NAME);
            if (so.exists() && !so.delete()) {
                LogUtils.d(TAG + "old so not deleted");
            }
        }
        sp.edit().putString(SO_VERSION_KEY, appVersion).apply();
    }

    /**
     * Unpacks the pending zip's library, if there is one, over the current library.
     */
    public static synchronized void replaceSoFile(Context context) {
        File pending = new File(libDir(context), PENDING_ZIP);
        if (!pending.exists()) {
            return;
        }
        File so = new File(libDir(context), LIB_NAME);
        try (ZipFile zip = new ZipFile(pending)) {
            ZipEntry entry = zip.getEntry(LIB_NAME);
            if (entry != null) {
                File tmp = new File(libDir(context), LIB_NAME + ".tmp");
                try (InputStream in = zip.getInputStream(entry); FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!tmp.renameTo(so)) {
                    LogUtils.d(TAG + "so not replaced");
                }
            }
        } catch (IOException e) {
            LogUtils.log(MegrezNativeLibManager.class, e);
        }
        if (!pending.delete()) {
            LogUtils.d(TAG + "pending zip not deleted");
        }
    }

    /**
     * True once the library is loaded; false when there is none or it does not load.
     */
    public static synchronized boolean loadNativeLibrary(Context context) {
        File so = new File(libDir(context), LIB_NAME);
        if (!so.exists()) {
            return false;
        }
        try {
            System.load(so.getAbsolutePath());
            return true;
        } catch (Throwable t) {
            LogUtils.log(MegrezNativeLibManager.class, t);
            return false;
        }
    }

    private static String appVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Throwable t) {
            return "";
        }
    }
}
