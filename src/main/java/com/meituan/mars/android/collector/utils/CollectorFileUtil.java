/*
 * Appends gzip-compressed payloads to one of a set of cache files that still has room, with the
 * actual write done on a background pool. saveGzipData is the entry point: it runs
 * LocationCollector.init periodically, then recordToFiles hands a listener to a
 * CollectorFileManager. The listener keeps the best candidate file passed to onFile and, in
 * onFinish, queues an append through recordToFile. Both candidate selection and the final write go
 * through ableToSave, which caps each file at 30720 bytes and needs free space on /data. Queued
 * writes serialize on the shared lock object, while the public synchronized static methods
 * serialize on the class monitor.
 */
package com.meituan.mars.android.collector.utils;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CollectorFileUtil {
    /**
     * Monitor held by background write tasks around each append. The task reads this field when it
     * runs, not when it is queued, so a later setLock call also affects tasks still waiting; a
     * null lock makes those tasks skip the write.
     */
    private static Object lock = new Object();

    public static Object getLock() {
        return lock;
    }

    public static void setLock(Object lock) {
        CollectorFileUtil.lock = lock;
    }

    private final static String TAG = "CollectorFileUtil ";
    /**
     * Call counter cycling through 0..29 and used only by saveGzipData to space out
     * LocationCollector.init calls.
     */
    private static int i = 0;

    /**
     * Synchronized on the class so the counter update and file selection of concurrent callers do
     * not interleave. Any failure from recording is logged and swallowed, so callers never see an
     * exception.
     */
    public synchronized static void saveGzipData(byte[] gzipData) {
        if (i == 0) {
            LocationCollector.init();
        }
        // Init runs on the 1st call and then on every 30th after it: calls 1, 31, 61 see i == 0.
        i = (i + 1) % 30;
        try {
            recordToFiles(gzipData);
        } catch (Throwable e) {
            LogUtils.log(com.meituan.mars.android.collector.utils.CollectorFileUtil.class, e);
        }
    }

    /**
     * Returns true only for an existing file that leaves room below the 30720-byte cap while /data
     * still has more than 3072 bytes free; a null or missing file gives false.
     */
    public static boolean ableToSave(File file) {
        boolean from = false;
        long systemAvailableSize = MemorySpaceCheck.getDataAvailableSize();
        if (file != null && file.exists()) {
            long len = file.length();
            long minSystemMemory = 3 * 1024L;
            long minSelfFileLen = 3 * 1024L;
            from = true;
            // Free space of 3072 bytes or less on /data rejects every file, whatever its length.
            if (minSystemMemory >= systemAvailableSize) {
                from = false;
            }
            // With a 30720-byte cap and a 3072-byte margin, a 40000-byte file fails the first
            // test, and a 28000-byte file fails the second because 30720 - 28000 = 2720 < 3072. A
            // 20000-byte file passes.
            if ((7680 * 4) < len) {
                from = false;
            } else if (len < (7680 * 4)
                    && (7680 * 4) - len < minSelfFileLen)
                from = false;
            LogUtils.d(TAG + " ableToSave file name " + file.getAbsolutePath()
                    + " fileLen " + len + " systemAvailableSize " + systemAvailableSize);
        }
        return from;
    }

    /**
     * Writes the whole buffer, appending when append is true and otherwise truncating first.
     * Returns true on success; any failure is logged and gives false. The streams are closed in
     * finally on both paths.
     */
    public synchronized static boolean writeFile(File file, byte[] buffer, boolean append) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(file, append);
            dos = new DataOutputStream(fos);
            dos.write(buffer);
            dos.close();

            return true;
        } catch (Throwable e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                }
            }
        }
        return false;
    }

    /**
     * A new manager and listener are built per call, so the chosen file is never carried over
     * between payloads. The payload is captured by the listener and later by the queued task.
     */
    private static void recordToFiles(final byte[] gzipData) {
        CollectorFileManager collectorFileManager = new CollectorFileManager();
        CollectorFileManager.RecordFileListener listener = new CollectorFileManager.RecordFileListener() {
            private File saveFile = null;

            @Override
            public void onFile(File file) {
                if (file != null) {
                    // A missing file is created and taken at once only while nothing has been
                    // chosen yet. A later longer file that passes ableToSave can still replace it,
                    // because the length comparison below runs for later candidates.
                    if (file.exists() == false && this.saveFile == null) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            LogUtils.log(getClass(), e);
                        }
                        if (file.exists()) {
                            this.saveFile = file;
                            return;
                        }
                    }

                    // Among files with room, the longest one wins, so partly filled files are
                    // topped up before emptier ones. For example, with candidates of 5000 and
                    // 12000 bytes, the 12000-byte file is kept.
                    if (ableToSave(file)) {
                        if (this.saveFile == null) {
                            this.saveFile = file;
                        } else {
                            if (file.length() > this.saveFile.length()) {
                                this.saveFile = file;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    if (saveFile == null) {
                        LogUtils.d(TAG + "onFinish saveFile null");
                        return;
                    }
                    if (gzipData == null) {
                        LogUtils.d(TAG + "onFinish currentGzipData null");
                        return;
                    }

                    LogUtils.d(TAG + "onFinish saveFile " + saveFile.getAbsolutePath());
                    // The write is moved off the caller's thread. If no pool instance is
                    // available, the payload is dropped after logging.
                    CollectorThreadPool collectorThreadPool = CollectorThreadPool.getInstance();
                    if (collectorThreadPool == null) {
                        LogUtils.d(TAG + "collectorThreadPool null");
                        return;
                    }
                    collectorThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reading the field into a local keeps the null check and the
                            // synchronized block on the same object, even if setLock runs in
                            // between.
                            Object currentLock = lock;
                            if (currentLock == null) {
                                LogUtils.d(TAG + "lock null");
                                return;
                            }
                            synchronized (currentLock) {
                                recordToFile(gzipData, saveFile);
                            }
                        }
                    });
                } catch (Throwable e) {
                    LogUtils.log(this.getClass(), e);
                }
            }
        };
        collectorFileManager.setListener(listener);
        collectorFileManager.start();
    }

    /**
     * Recreates the chosen file if it disappeared after selection, then checks the room again
     * before appending, because the file may have grown since it was picked. Returns false when
     * the file is null, can't be created, or is rejected by the checks.
     */
    private static boolean recordToFile(byte[] currentGzipData, File currentFile) {
        boolean flag = false;
        if (currentFile != null) {
            if (currentFile.exists() == false) {
                LogUtils.d(TAG + "recordOneFile " + currentFile.getAbsolutePath() + "is not exists");
                try {
                    currentFile.createNewFile();
                } catch (IOException e) {
                    LogUtils.log(com.meituan.mars.android.collector.utils.CollectorFileUtil.class, e);
                }
            }
            if (currentFile.exists()) {
                try {
                    LogUtils.d(TAG + "recordOneFile currentFile " + currentFile.getAbsolutePath()
                            + " currentGzipData length " + currentGzipData.length);
                    if (ableToSave(currentFile) == false) {
                        LogUtils.d(TAG + "recordToFile infoFile.length() " + currentFile.length());
                        return flag;
                    }
                    // A single payload larger than the 30720-byte file cap is refused outright,
                    // even if the file is empty.
                    if (currentGzipData.length > (7680 * 4)) {
                        LogUtils.d(TAG + "recordToFile r.length() " + currentGzipData.length);

                        return flag;
                    }
                    LogUtils.d(TAG + "before writeFile " + currentFile.getAbsolutePath()
                            + " length " + currentFile.length());
                    // Appends rather than overwrites, so each file accumulates successive payloads
                    // until ableToSave starts rejecting it.
                    writeFile(currentFile, currentGzipData, true);
                    LogUtils.d(TAG + "after writeFile " + currentFile.getAbsolutePath()
                            + " length " + currentFile.length());
                } catch (Exception e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                    // On a failure during the checks or the write, the file is deleted, so a
                    // possibly half-written file is not kept.
                    if (currentFile != null && currentFile.exists()) {
                        LogUtils.d(TAG + "Exception recordToFile delete");
                        currentFile.delete();
                    }
                } catch (OutOfMemoryError e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                    System.gc();
                    if (currentFile != null && currentFile.exists()) {
                        LogUtils.d(TAG + "Error recordToFile delete");
                        currentFile.delete();
                    }
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Reads the whole file into a byte array sized from its current length. Returns null if the
     * stream cannot be opened, and failures are logged rather than thrown.
     */
    public synchronized static byte[] readFile(File f) {
        byte[] result = null;
        FileInputStream fis = null;
        BufferedInputStream bufInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            fis = new FileInputStream(f);
            bufInputStream = new BufferedInputStream(fis);
            dataInputStream = new DataInputStream(bufInputStream);
            // The length is cast to int, which sizes the array for files up to the int range; the
            // 30720-byte cap keeps files written here far below that.
            result = new byte[(int) f.length()];
            dataInputStream.read(result);
            dataInputStream.close();
        } catch (Throwable e) {
            LogUtils.log(CollectorFileUtil.class, e);
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                }
            }
            if (bufInputStream != null) {
                try {
                    bufInputStream.close();
                } catch (IOException e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.log(CollectorFileUtil.class, e);
                }
            }
        }
        return result;
    }
}
