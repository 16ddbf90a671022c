/*
 * Static helpers: find the current process's name from its /proc cmdline, check for and read plain
 * files, test whether the caller is on the main looper's thread, and test whether a package is
 * present. myProcessName passes its pid to getProcessName, which checks the path with isFileExist
 * and then reads it with readFile. Any exception while reading is logged and becomes an empty
 * string.
 */
package com.meituan.banma.shadow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShadowUtils {
    /**
     * Log tag for this package; ShadowXService and ShadowXTask import it statically.
     */
    public static final String TAG = "shadow";


    public static String myProcessName() {
        int pid = android.os.Process.myPid();
        return getProcessName(pid);
    }

    public static String getProcessName(int pid) {
        // Read the application name of a pid from the undocumented /proc/ directory
        String pidPath = "/proc/" + pid + "/cmdline";
        if (isFileExist(pidPath)) {
            try {
                StringBuilder cmdline = readFile(pidPath,"UTF-8");
                if (cmdline != null) {
                    // cmdline separates arguments with NUL characters, so the first element is the
                    // process name; for "a\0b" this returns "a". An empty builder splits to a
                    // single "" element, so the result is "".
                    String[] strings = cmdline.toString().split("\0");
                    return strings[0];
                }
            } catch (Exception e) {
                // Also catches the RuntimeException that readFile throws on I/O errors.
                ShadowLog.w(TAG,e);
            }
        }
        // Reached when the cmdline file is missing, unreadable or readFile returned null.
        return "";
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Returns null unless the path is a regular file, and joins lines with "\r\n". An IOException
     * is rethrown unchecked, and the reader is closed in every case.
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        if (file == null || !file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file),charsetName);
            reader = new BufferedReader(is);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // A separator is added only once some content exists, so leading empty lines
                // vanish: lines "", "a", "b" give "a\r\nb".
                if (!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
            return fileContent;

        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    public static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        // True only when the calling thread is the one that runs the main Looper.
        return Thread.currentThread() == mainThread;
    }


    /**
     * Null or empty target gives false. Otherwise true if /data/data/<target> exists, or else if
     * the package manager knows the package. Its not-found exception lands in the catch and gives
     * false.
     */
    public static boolean checkApkExist(Context context, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        try {
            String path = "/data/data/" + target;
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(target, 0);
            if (appInfo == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
