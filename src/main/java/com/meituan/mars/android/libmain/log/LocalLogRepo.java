/*
 * Stores log text on disk as encrypted entries appended to files in a per-process folder, each
 * file named by the millisecond time it was created. write finds the current file through
 * getLatestFile and starts a new one when needNewFile says so. After starting one, it trims the
 * folder to MAX_LOG_FILES. A preferences counter tracks entries in the current file, and
 * lastWrittenFile caches the file last appended to so most writes skip listing the folder. Every
 * write holds the static lock, which RemoteLogRepo also takes while it reads and deletes these
 * files.
 */
package com.meituan.mars.android.libmain.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.File;
import java.io.IOException;

class LocalLogRepo {
    public static final String logDirName = "locate_Alog_dir";
    public static final long MAX_LOG_FILE_SIZE = 512 * 1024;//desc:每个日志文件最大大小
    public static final int MAX_LOG_FILES = 30; // desc：日志最大文件数量
    /**
     * Counts writes rather than bytes; since the counter starts at 1 and needNewFile checks for
     * 1000, a file takes 999 entries before a new one is started.
     */
    public static final int MAX_ITEM_COUNT = 1000;//多少条后切文件
    private static final String TAG = "Alog Local";
    /**
     * Cache of the file last appended to, kept across calls; it is only used while the file still
     * exists, so a file deleted by an upload sends getLatestFile back to scanning the folder.
     */
    private static volatile File lastWrittenFile = null;

    /**
     * Shared with RemoteLogRepo, which holds it while listing, reading and deleting files, so no
     * file is appended to in the middle of an upload.
     */
    static Object lock = new Object(); // 避免读写文件冲突

    /**
     * Entry count for the current file, kept in the preferences returned by ConfigCenter so it
     * persists between runs; 1 is both the default and the reset value.
     */
    private static class FileItemCounter {
        public static final String ITEM_COUNT_KEY = "alog_item_count";

        public static void increment(Context context) {
            SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);
            int count = sharedPreferences.getInt(ITEM_COUNT_KEY, 1);
            count = count + 1;
            sharedPreferences.edit().putInt(ITEM_COUNT_KEY, count).apply();
        }

        public static int getCount(Context context) {
            SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);
            return sharedPreferences.getInt(ITEM_COUNT_KEY, 1);
        }

        private static void reset(Context context) {
            SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);
            sharedPreferences.edit().putInt(ITEM_COUNT_KEY, 1).apply();
        }
    }


    /**
     * One folder under the app's files directory per process name, so each process writes and
     * trims its own set of files.
     */
    static File getLogDir(Context context) { //根据进程名区分日志文件夹
        return new File(context.getFilesDir(), logDirName + "/ " + ProcessInfoProvider.getInstance(context).getProcessName() + "/");
    }

    @SuppressLint("PrimitiveParseDetector")
    private static File getLatestFile(File logDir) {
        long latestTime = 0;
        File latestFile = null;
        // The cached file is used while it still exists; otherwise the folder is scanned and the
        // file whose name is the largest number wins, e.g. names 1700 and 1800 give 1800.
        if (lastWrittenFile == null || !lastWrittenFile.exists()) {
            File[] files = logDir.listFiles();
            if (files == null || files.length == 0) {
                return null;
            }
            for (File file : files) {
                try {
                    if (Long.valueOf(file.getName()) > latestTime) {
                        latestTime = Long.valueOf(file.getName());
                        latestFile = file;
                    }
                } catch (NumberFormatException e) {
                    LogUtils.log(e);
                    deleteInvalidFiles(new File[]{file});
                }
            }
        } else {
            latestFile = lastWrittenFile;
        }
        return latestFile;
    }

    static void write(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("content is empty!,not write");
            return;
        }
        synchronized (LocalLogRepo.lock) {
            File logDir = getLogDir(context);
            if (!logDir.exists() || !logDir.isDirectory()) {
                logDir.mkdirs();
            }
            // mkdirs can fail, so existence is checked again before any file is touched.
            if (!logDir.exists()) {
                return; //获取不到日志文件夹，没必要继续写了
            }
            File latestFile = getLatestFile(logDir);
            // On a new file the counter is reset first, and the file is named by the current time
            // so it sorts last for getLatestFile and trimLogFiles.
            if (needNewFile(context, latestFile)) {
                FileItemCounter.reset(context);
                latestFile = new File(logDir, System.currentTimeMillis() + "");
                try {
                    latestFile.createNewFile();
                    // Trimming runs only when a file has just been created, so the count includes
                    // it; being the newest, it is never among the files removed.
                    trimLogFiles(context);
                    LogUtils.d("create new file:" + latestFile.getName() + " ok");
                } catch (IOException e) {
                    LogUtils.d("create new file:" + latestFile.getName() + " failed." + "so write in failed");
                    return;
                }
            }
            // Each entry is encrypted on its own before appending; if encryption gives null,
            // nothing is written and neither the counter nor the cache changes.
            byte[] contentByte = FileUtils.encryptString(content);
            if (contentByte != null) {
                FileUtils.appendBytes(latestFile, contentByte);
                LogUtils.d("write result to" + latestFile.getName() + "OK,size:" + content.length());
                FileItemCounter.increment(context); //record one more log item detail is writen
                lastWrittenFile = latestFile;
            }
        }
    }

    private static void reportDeletedFile(final String fileName) {
        // The deletion is recorded as a new Alog entry, handed to LocateMainThread rather than
        // written from inside trimLogFiles.
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String msg = "deleted file because too much:";
                Alog.write("Alog", msg + fileName);
            }
        });
    }

    private static void deleteInvalidFiles(final File[] files) {
        // Deletes only files whose names fail to parse as a long; null or missing entries are
        // skipped and other errors are only logged.
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            try {
                Long.valueOf(file.getName());
            } catch (NumberFormatException e) {
                file.delete();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    private static boolean needNewFile(Context context, File latestFile) {
        if (context == null || latestFile == null) {
            return true;
        }
        // A new file is needed when there is none, when the entry count has reached
        // MAX_ITEM_COUNT, or when the file vanished or grew past 524288 bytes; a file of exactly
        // 524288 bytes still takes one more append.
        if( FileItemCounter.getCount(context) >= MAX_ITEM_COUNT  ){
            return true;
        }
        return !latestFile.exists() || (latestFile.exists() && latestFile.length() > MAX_LOG_FILE_SIZE);
    }

    @SuppressLint("PrimitiveParseDetector")
    private static File[] getOldestFiles(File[] files, int limit) {
        // Partial selection sort: pass i swaps the smallest remaining timestamp into slot i, so
        // after limit passes the first limit slots hold the oldest files. It reorders the caller's
        // array and throws NumberFormatException on any non-numeric name it compares.
        for (int i = 0; i < limit; i++) {
            for (int j = i + 1; j < files.length; j++) {
                if (Long.valueOf(files[j].getName()) < Long.valueOf(files[i].getName())) {
                    File tmp;
                    tmp = files[j];
                    files[j] = files[i];
                    files[i] = tmp;
                }
            }
        }
        File[] result = new File[limit];
        for (int i = 0; i < limit; i++) {
            result[i] = files[i];
        }
        return result;
    }

    /**
     * desc:管理Alog日志文件个数。
     *
     * @param context
     */



    private static void trimLogFiles(Context context) {
        File logDir = getLogDir(context);
        if (!logDir.exists()) {
            return;
        }
        File[] files = logDir.listFiles();
        if (files == null || files.length <= MAX_LOG_FILES) {
            return;
        }
        // Example: 33 files gives deleteNum 3, so the three files with the smallest names are
        // removed.
        int deleteNum = files.length - MAX_LOG_FILES;
        File[] deleteFiles = null;
        try {
            deleteFiles = getOldestFiles(files, deleteNum);
        } catch (NumberFormatException e) {
            deleteInvalidFiles(files);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        if (deleteFiles != null && deleteFiles.length != 0) {
            for (File file : deleteFiles) {
                LogUtils.d("delete" + file.getName() + "because local file too much");
                file.delete();
                reportDeletedFile(file.getName());
            }
        }

    }
}
