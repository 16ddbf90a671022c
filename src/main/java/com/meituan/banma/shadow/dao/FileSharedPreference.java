/*
 * Stores each named string value in its own file inside a private app directory. Reads and writes
 * are guarded twice: by the class monitor and by a file lock on a sibling name.lock file. get and
 * put take the lock, go through getFile (which creates the file on first use), read or write the
 * whole file, then release the lock. exist goes through get, while delete skips locking. A missing
 * or unreadable value comes back as null or "" rather than as an exception.
 */
package com.meituan.banma.shadow.dao;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.banma.shadow.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileSharedPreference {

    private static final String TAG = "FileSharedPreference";
    private static String FILE_DIR = "shadow_file_sp";

    /**
     * A missing file and an empty one both count as absent, because isEmpty covers both null and
     * "". Since get creates the files, checking a name leaves an empty value file and a lock file
     * behind.
     */
    public static boolean exist(Context context, String name) {
        return !TextUtils.isEmpty(get(context, name));
    }

    /**
     * Removes only the value file, not its .lock companion, and ignores whether the delete worked.
     */
    public static void delete(Context context, String name) {
        File file = new File(context.getDir(FILE_DIR, Context.MODE_PRIVATE), name);
        file.delete();
    }

    /**
     * The synchronized modifier serialises callers within this process, and the file lock covers
     * other processes. If lock returns null, the read still goes ahead.
     */
    public synchronized static String get(Context context, String name) {
        FSPLock lock = lock(context, name);
        String value = read(getFile(context, name));
        releaseLock(lock);
        return value;
    }

    public synchronized static void put(Context context, String name, String value) {
        if (context == null) return;
        // null is stored as "" through a reentrant recursive call, so a later get returns "" and
        // exist reports false.
        if (value == null) {
            put(context, name, "");
            return;
        }
        FSPLock lock = lock(context, name);
        write(getFile(context, name), value);
        releaseLock(lock);
    }

    /**
     * Opening a FileOutputStream truncates the file, so the new value fully replaces the old one.
     * The bytes use the platform default charset, which read decodes with as well.
     */
    private static void write(File file, String value) {
        byte[] bytes = value.getBytes();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
        } catch (IOException e) {
            ShadowLog.w(TAG, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ShadowLog.w(TAG, e);
                }
            }
        }


    }

    private static File getFile(Context context, String name) {
        File file = new File(context.getDir(FILE_DIR, Context.MODE_PRIVATE), name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ShadowLog.w(TAG, "getFile:" + e.toString());
            }
        }
        return file;
    }

    private static String read(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from file.length() and filled by one read call; an empty file
            // gives "".
            byte[] block = new byte[(int) file.length()];
            fis.read(block);
            result = new String(block);

        } catch (IOException e) {
            ShadowLog.w(TAG, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ShadowLog.w(TAG, e);
                }
            }
        }
        return result;
    }

    /**
     * The stream is kept open alongside its lock because closing the channel's stream would
     * release the lock early.
     */
    private static class FSPLock {
        FileLock fileLock;
        FileOutputStream fileOutputStream;

        public FSPLock(FileLock fileLock, FileOutputStream fileOutputStream) {
            this.fileLock = fileLock;
            this.fileOutputStream = fileOutputStream;
        }
    }

    /**
     * Locks a separate name.lock file, so write can reopen and truncate the value file while the
     * lock is held. lock() blocks until no other process holds the lock. Any failure returns null.
     */
    public static FSPLock lock(Context context, String name) {
        FSPLock fspLock = null;
        try {
            String lockFileName = name + ".lock";
            File lockFile = getFile(context, lockFileName);
            FileOutputStream lockOutputStream = new FileOutputStream(lockFile);
            FileChannel lockChannel = lockOutputStream.getChannel();
            FileLock fileLock = lockChannel.lock();
            fspLock = new FSPLock(fileLock, lockOutputStream);
        } catch (Exception ignored) {
            // without a lock the caller proceeds unlocked
        }

        return fspLock;
    }

    /**
     * Releases the lock before closing its stream, and accepts null so callers need no check after
     * a failed lock.
     */
    private static void releaseLock(FSPLock lock) {
        if (lock != null) {
            if (lock.fileLock != null) {
                try {
                    lock.fileLock.release();
                } catch (Exception ex) {
                    ShadowLog.w(TAG, ex);
                }
            }
            if (lock.fileOutputStream != null) {
                try {
                    lock.fileOutputStream.close();
                } catch (Exception ex) {
                    ShadowLog.w(TAG, ex);
                }
            }
        }
    }
}
