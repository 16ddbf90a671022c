/*
 * Reads and writes whole text files by path, with one shared FileEditor per path holding a cached
 * string and a removal flag. Reads return the cache or the removal result at once; otherwise they
 * load the file through AtomicFile under the read lock of CIPConstant.LOCK. Writes first record
 * the new content in the cache, then persist it under the write lock. A write is dropped if a
 * newer write replaced the cache in the meantime. Null content means delete the file.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

class JsonStorage {
    private static final String TAG = "JsonStorage";
    /**
     * Keyed by the raw path string, so two spellings of one file get separate editors; the shown
     * code only adds entries.
     */
    private static final HashMap<String, FileEditor> editors = new HashMap<>();

    public static String read(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        FileEditor editor = getEditor(context, path);
        return editor.readContent();
    }

    public static boolean write(Context context, String path, String content) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        FileEditor editor = getEditor(context, path);
        return editor.writeContent(content);
    }

    /**
     * Synchronized so that concurrent first calls for one path create a single editor.
     */
    private synchronized static FileEditor getEditor(Context context, String path) {
        if (!editors.containsKey(path)) {
            FileEditor editor = new FileEditor(context, path);
            editors.put(path, editor);
        }
        return editors.get(path);
    }

    private static class FileEditor {
        private final Context context;
        private final String path;
        /**
         * A null cache means either nothing is cached or the file is being or has been deleted;
         * removed tells these apart.
         */
        private volatile String cachedContent;
        private volatile boolean removed;

        private FileEditor(Context context, String path) {
            // Prefers the application context, falling back to the given context if that is null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.path = path;
        }

        private String readContent() {
            if (context == null || TextUtils.isEmpty(path)) {
                return null;
            }
            synchronized (this) {
                // A removed path answers null without touching disk; a cached string is returned
                // without reading the file.
                if (removed || cachedContent != null) {
                    return cachedContent;
                }
            }
            // The lock is taken before the try, so every exit, including the early return for a
            // missing file, releases it in the finally.
            CIPConstant.LOCK.readLock().lock();
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            String content = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                AtomicFile atomicFile = new AtomicFile(file);
                fileInputStream = atomicFile.openRead();
                inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                StringBuilder builder = new StringBuilder();
                char[] temp = new char[16 * 1024];
                int numRead;
                while ((numRead = inputStreamReader.read(temp)) != -1) {
                    builder.append(temp, 0, numRead);
                }
                content = builder.toString();
            } catch (IOException e) {
                content = null;
            } finally {
                CIPConstant.LOCK.readLock().unlock();
                closeQuietly(inputStreamReader);
                closeQuietly(fileInputStream);
            }
            // The loaded text is not stored in cachedContent, so each uncached read goes back to
            // the file.
            return content;
        }

        public static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }

        private boolean writeContent(String content) {
            return writeContent(content, false);
        }

        /**
         * The first phase decides whether anything changed. Null content while not yet removed
         * marks the path removed. Content whose reference differs from the cache clears removed.
         * The cache then takes the content. The comparison is by reference, so an equal but
         * distinct string still counts as a change.
         */
        private boolean writeContent(String content, boolean hasHappened) {
            if (context == null || TextUtils.isEmpty(path)) {
                return false;
            }
            synchronized (this) {
                if (!hasHappened) {
                    if (content == null && !removed) {
                        removed = true;
                        hasHappened = true;
                    } else if (cachedContent != content) {
                        removed = false;
                        hasHappened = true;
                    }
                    cachedContent = content;
                }
            }
            // No change (the same reference, or null when already removed) leaves nothing to
            // persist and counts as success.
            if (!hasHappened) {
                return true;
            }
            CIPConstant.LOCK.writeLock().lock();
            // 缓存内容已被更新的写入替换时，放弃本次写入
            synchronized (this) {
                // Example: thread A writes "x" and thread B writes "y" before A gets the write
                // lock. A then sees "y" in the cache and returns true without writing, and B
                // persists "y". A pending delete instead clears removed and goes on.
                if (cachedContent == null && content == null && removed) {
                    removed = false;
                } else if (cachedContent != content) {
                    CIPConstant.LOCK.writeLock().unlock();
                    return true;
                }
                // Clearing the cache here means reads after a write go back to the file.
                cachedContent = null;
            }
            FileOutputStream fileOutputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            AtomicFile atomicFile = null;
            try {
                File file = new File(path);
                boolean fileExists = file.exists();
                if (!fileExists) {
                    // Deleting a file that does not exist counts as success.
                    if (content == null) {
                        return true;
                    }
                    // Missing parent directories are created. If that or file creation fails,
                    // fileExists stays false and the method returns false.
                    if ((file.getParentFile().exists() || file.getParentFile().mkdirs()) && file.createNewFile()) {
                        fileExists = true;
                    }
                }
                if (fileExists) {
                    atomicFile = new AtomicFile(file);
                    if (content == null) {
                        atomicFile.delete();
                        return true;
                    }
                    fileOutputStream = atomicFile.startWrite();
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    outputStreamWriter.write(content);
                    outputStreamWriter.flush();
                    atomicFile.finishWrite(fileOutputStream);
                    return true;
                }
            } catch (IOException e) {
                if (atomicFile != null) {
                    // failWrite is only called once the AtomicFile exists, and receives the stream
                    // even if it is still null; the method then returns false.
                    atomicFile.failWrite(fileOutputStream);
                }
            } finally {
                // The lock is released before the streams are closed; on the normal path the
                // stream has already been passed to finishWrite.
                CIPConstant.LOCK.writeLock().unlock();
                closeQuietly(outputStreamWriter);
                closeQuietly(fileOutputStream);
            }
            return false;
        }
    }
}
