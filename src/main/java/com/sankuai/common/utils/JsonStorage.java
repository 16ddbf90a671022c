/*
 * Keeps named strings in files under the app's files directory in a JsonStorage folder, with a
 * null string meaning the file should be deleted. Each public call checks for a usable context and
 * name, then hands the work to one FileEditor per name, kept in a static map for the life of the
 * process. Each editor tracks queued content in pendingContent and a queued delete in pending, so
 * reads answer from that queue before touching disk and redundant writes are skipped. Disk access
 * is guarded by the editor's read-write lock, and AtomicFile keeps an interrupted write from
 * leaving a half-written file. Async work runs on AsyncTask's thread pool, and callbacks run on
 * that pool thread unless answered at once from the queue.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据缓存类,注意使用策略
 * 这个类提供了磁盘存取的线程安全性保障
 * 建议不要频繁写，尽量降低写操作频率
 */
public class JsonStorage {
    private static final String TAG = "JsonStorage";
    /**
     * Keyed by file name only, so the context given on the first call for a name is the one its
     * editor keeps; access goes through the synchronized getEditor.
     */
    private static final HashMap<String, FileEditor> editors = new HashMap<String, FileEditor>();

    /**
     * onLoaded receives read results, which are null for a missing file or a pending delete.
     * onDone reports writes and deletes, and also the failed argument check of loadJsonAsync.
     */
    public static interface Callback {
        void onLoaded(String json);
        void onDone(boolean isSucceed);
    }

    /**
     * 预载入一段Json，把它缓存到内存里。
     * @param context
     * @param fileName
     */
    public static void preloadJson(Context context, String fileName) {
        // With a null callback the background read's result is handed to no one; this class keeps
        // no read content in memory.
        JsonStorage.loadJsonAsync(context, fileName, null);
    }

    /**
     * 异步载入一段Json字符串
     * @param context
     * @param fileName
     * @param callback
     */
    public static void loadJsonAsync(Context context, String fileName, Callback callback) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            // Invalid arguments are reported through onDone(false), not through onLoaded.
            if (callback != null) {
                callback.onDone(false);
            }
            return;
        }

        FileEditor editor = getEditor(context, fileName);
        editor.readAsync(callback);
    }

    /**
     * 异步保存一段Json字符串，不回调
     * @param context
     * @param fileName
     * @param content
     */
    public static void saveJson(Context context, String fileName, String content) {
        JsonStorage.saveJsonAsync(context, fileName, content, null);
    }

    /**
     * 异步保存一段Json字符串
     * @param context
     * @param fileName
     * @param content
     * @param callback
     */
    public static void saveJsonAsync(Context context, String fileName, String content, Callback callback) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            if (callback != null) {
                callback.onDone(false);
            }
            return;
        }

        FileEditor editor = getEditor(context, fileName);
        editor.writeAsync(content, callback);
    }

    /**
     * 同步载入json
     * @param context
     * @param fileName
     */
    public static String loadJson(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileEditor editor = getEditor(context, fileName);
        // Runs on the calling thread and may block on disk I/O and on the editor's lock while a
        // write is in progress.
        return editor.readContent();
    }

    /**
     * 异步删除json
     * @param context
     * @param fileName
     */
    public static void removeJsonAsync(Context context, String fileName, Callback callback) {
        // A delete is a save of null content; writeContent removes the file in that case.
        JsonStorage.saveJsonAsync(context, fileName, null, callback);
    }

    /**
     * 同步保存一段Json字符串
     * @param context
     * @param fileName
     * @param content - String
     * @return false if failed
     */
    public static boolean saveJsonSync(Context context, String fileName, String content) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return false;
        }

        FileEditor editor = getEditor(context, fileName);
        return editor.writeSync(content);
    }

    /**
     * 异步删除json，不回调
     * @param context
     * @param fileName
     */
    public static void removeJson(Context context, String fileName) {
        JsonStorage.saveJson(context, fileName, null);
    }

    /**
     * 同步删除json
     * @param context
     * @param fileName
     * @return false if failed
     */
    public static boolean removeJsonSync(Context context, String fileName) {
        return JsonStorage.saveJsonSync(context, fileName, null);
    }

    /**
     * 获取Json文件对象
     * @param context
     * @param fileName
     * @return
     */
    private static File getJsonFile(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "JsonStorage");
        return new File(dir, fileName);
    }

    /**
     * 获取文件编辑器
     * @param context
     * @param fileName
     * @return
     */
    private synchronized static FileEditor getEditor(Context context, String fileName) {
        // Creates the editor the first time a name is seen; being synchronized keeps two threads
        // from creating different editors for one name.
        if (!editors.containsKey(fileName)) {
            FileEditor editor = new FileEditor(context, fileName);
            editors.put(fileName, editor);
        }

        return editors.get(fileName);
    }

    /**
     * Json文件编辑器
     */
    private static class FileEditor {
        private final Context context;
        private final String fileName;
        /**
         * pending is true while a delete has been queued but not yet applied to disk.
         * pendingContent holds the most recently queued content, which is null for a delete. Both
         * are read and updated together under synchronized(this).
         */
        private volatile boolean pending;
        private volatile String pendingContent;
        /**
         * Readers share the read lock while writeContent takes the write lock, so a read never
         * overlaps a file replacement by the same editor.
         */
        private ReadWriteLock lock;

        /**
         * 文件编辑器
         * @param context
         * @param fileName
         */
        private FileEditor(Context context, String fileName) {
            // Keeps the application context when one is available, so a cached editor does not
            // hold on to the caller's context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.fileName = fileName;
            lock = new ReentrantReadWriteLock();
        }

        /**
         * 读取一段Json字符串，使用AtomicFile避免读到writeContent()写入被打断的文件
         * @return
         */
        private String readContent() {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return null;
            }

            synchronized (this) {
                // A queued write or delete that has not reached disk takes priority: its content,
                // or null for a delete, is returned without reading the file.
                if (pending || pendingContent != null) {
                    return pendingContent;
                }
            }

            String content = null;
            File file;
            InputStreamReader reader = null;
            FileInputStream stream = null;
            lock.readLock().lock();

            try {
                file = JsonStorage.getJsonFile(context, fileName);
                if (file.exists()) {
                    // openRead lets AtomicFile fall back to its backup copy when an earlier write
                    // was interrupted.
                    stream = new AtomicFile(file).openRead();
                    reader = new InputStreamReader(stream, "UTF-8");
                    StringBuilder builder = new StringBuilder();
                    char[] buffer = new char[16 * 1024];

                    int read;
                    while ((read = reader.read(buffer)) != -1) {
                        builder.append(buffer, 0, read);
                    }

                    content = builder.toString();
                }
            } catch (IOException e) {
                // 读取失败时返回null
            }finally {
                // Unlocked in finally so an IOException cannot leave the read lock held.
                lock.readLock().unlock();
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(stream);
            }
            return content;
        }

        /**
         * 异步读取一段Json字符串
         * @param callback
         */
        private void readAsync(final Callback callback) {
            // Returns without invoking the callback at all.
            if (this.context == null || TextUtils.isEmpty(fileName)) {
                return;
            }

            boolean queued;
            String queuedContent;
            synchronized (this) {
                // The flag and the content are read in one synchronized block so they form a
                // consistent snapshot.
                queued = pending || pendingContent != null;
                queuedContent = pendingContent;
            }
            if (queued) {
                // Queued content is delivered synchronously on the caller's thread; otherwise the
                // callback runs later on a pool thread.
                if (callback != null) {
                    callback.onLoaded(queuedContent);
                }
                return;
            }

            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Goes back through loadJson, which finds this same editor and repeats the
                    // queue check before reading the file.
                    String content = JsonStorage.loadJson(context, fileName);
                    if (callback != null) {
                        callback.onLoaded(content);
                    }
                }
            });
        }

        /**
         * 异步写入一段Json字符串
         * @param content
         * @param callback
         */
        private void writeAsync(final String content, final Callback callback) {
            if (this.context == null || TextUtils.isEmpty(this.fileName)) {
                if (callback != null) {
                    callback.onDone(false);
                }
                return;
            }

            boolean needWriteContent = false;
            synchronized (this) {
                // Uses != on references, so only the very same String object counts as already
                // queued. A first delete marks pending and writes, and a second delete finds
                // pendingContent already null and is skipped. New content replaces the queue and
                // clears pending. Resubmitting the queued object queues no task, and its callback
                // is never called.
                if (content == null && !pending) {
                    //首次删除某个持久化数据,我们先标示删除挂起
                    needWriteContent = true;
                    pending = true;
                } else if (pendingContent != content) {
                    //如果不是首次删除，如果其它线程已经先删除，那么这个删除就可以不执行了
                    //同时如果刷的还是之前的内容，那么我们也可以不刷了！
                    needWriteContent = true;
                    pending = false;
                }
                pendingContent = content;
            }

            if (needWriteContent) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // If a later call replaced pendingContent before this task ran, that
                        // call's own task writes the newer value, so this one reports success
                        // without writing.
                        if (pendingContent == content) {
                            boolean ret = writeContent(pendingContent, true);
                            if (callback != null) {
                                callback.onDone(ret);
                            }
                        } else {
                            if (callback != null) {
                                callback.onDone(true);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 同步写入一段Json字符串
         * @param content
         * @return successed
         */
        private boolean writeSync(String content) {
            // Passing false makes writeContent do the queue bookkeeping itself, by the same rules
            // as writeAsync.
            return writeContent(content, false);
        }

        /**
         * 写入一段Json字符串，使用AtomicFile避免写入被打断时损坏文件
         * @param content - 为null时删除文件
         * @param needWriteToFile - 是否已确定需要写入文件
         * @return successed
         */
        private boolean writeContent(String content, boolean needWriteToFile) {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return false;
            }

            synchronized (this) {
                if (!needWriteToFile) {
                    if (content == null && !pending) {
                        //首次删除某个持久化数据,我们先标示删除挂起
                        needWriteToFile = true;
                        pending = true;
                    } else if (pendingContent != content) {
                        //如果不是首次删除，如果其它线程已经先删除，那么这个删除就可以不执行了
                        //同时如果刷的还是之前的内容，那么我们也可以不刷了！
                        needWriteToFile = true;
                        pending = false;
                    }
                    pendingContent = content;
                }
            }

            // Having nothing new to write, as with a repeated delete, counts as success.
            if (!needWriteToFile) {
                return true;
            }

            boolean hasException = false;
            AtomicFile file = null;
            FileOutputStream stream = null;
            OutputStreamWriter writer = null;
            File dir;
            boolean isValidFile = false;
            lock.writeLock().lock();

            try {
                synchronized (this) {
                    // Rechecked under the write lock. A delete goes ahead and clears pending, and
                    // content that is still the latest clears pendingContent so later reads go to
                    // disk. Anything else means a newer value has been queued, so this write is
                    // dropped; returning here still runs the finally block, which releases the
                    // lock.
                    if (pendingContent == null && content == null && pending) {
                        //如果等待刷盘的内容和正在持久化的内容都是删除，或在等待持久化期间，
                        //已经持久化了一次删除(pendingContent为null)
                        pending = false;
                    } else if (content != null && pendingContent == content) {
                        //清除待持久化的内容
                        pendingContent = null;
                    } else {
                        //另一个线程已经准备新内容
                        //不再自我阻塞，直接return
                        return true;
                    }
                }
                File jsonFile = JsonStorage.getJsonFile(context, fileName);
                isValidFile = jsonFile.exists();

                if (!isValidFile && content != null) {
                    dir = jsonFile.getParentFile();
                    // && binds tighter than ||, so this fails when the directory is missing and
                    // cannot be made, or when the file cannot be created.
                    if (!dir.exists() && !dir.mkdirs() || (!jsonFile.createNewFile())) {
                        //创建目录,或文件失败
                        return false;
                    } else {
                        isValidFile = true;
                    }
                }

                // A delete of a file that does not exist arrives here with isValidFile false and
                // reports success.
                if (isValidFile) {
                    file = new AtomicFile(jsonFile);
                    if (content != null) {
                        // startWrite and finishWrite keep a backup of the old file until the new
                        // content is complete, so an interruption leaves the previous version
                        // readable.
                        stream = file.startWrite();
                        writer = new OutputStreamWriter(stream, "UTF-8");
                        writer.write(content);
                        writer.flush();
                        file.finishWrite(stream);
                    } else {
                        // content为null表示删除文件
                        file.delete();
                    }
                }
            } catch (IOException e) {
                hasException = true;
            } finally {
                if (hasException && file != null) {
                    // failWrite discards the partial write and restores the backup.
                    file.failWrite(stream);
                }

                lock.writeLock().unlock();
                IOUtils.closeQuietly(writer);
                IOUtils.closeQuietly(stream);
            }

            // Only an IOException makes the result false; the early returns above report their own
            // result.
            return !hasException;
        }
    }
}
