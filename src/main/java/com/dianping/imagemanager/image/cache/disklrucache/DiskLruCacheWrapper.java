/*
 * Adapts a one-file-per-entry DiskLruCache to the DiskCache interface, backed by up to two
 * directories named diskCacheName: one under the app's internal cache dir and one under its
 * external cache dir. The external one is used only while external storage is mounted and debug is
 * enabled. Both caches open lazily on first use, and clear() drops them so they reopen later.
 * Reads search the external cache before the internal one, writes go only to the one active cache
 * under a per-key lock, and deletes reach every cache in use.
 */
package com.dianping.imagemanager.image.cache.disklrucache;

import android.content.Context;
import android.util.Log;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCache;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiskLruCacheWrapper implements DiskCache {
  private static final String TAG = "DiskLruCacheWrapper";
  private static final int APP_VERSION = 1;
  /**
   * Each entry holds exactly one file, which is why reads and writes always use index 0.
   */
  private static final int VALUE_COUNT = 1;

  private final String diskCacheName;
  private final int maxSize;

  /**
   * Null until first opened and again after resetCaches().
   */
  private DiskLruCache externalCache;
  private DiskLruCache internalCache;
  private File externalCacheDir;
  private File internalCacheDir;

  private Context context;
  private final DiskCacheWriteLocker writeLocker = new DiskCacheWriteLocker();

  public DiskLruCacheWrapper(Context context, String diskCacheName, int maxSize) {
    this.context = context;
    this.diskCacheName = diskCacheName;
    this.maxSize = maxSize;
  }

  /**
   * Picks the single target for put(); with external enabled, new entries never reach the internal
   * cache.
   */
  private synchronized DiskLruCache getDiskCache() throws IOException {
    if (isExternalCacheEnabled()) {
      return getExternalCache();
    } else {
      return getInternalCache();
    }
  }

  /**
   * The order matters: external comes first, so get() returns the external copy when both caches
   * hold the key.
   */
  private synchronized List<DiskLruCache> getDiskCaches() throws IOException {
    List<DiskLruCache> caches = new ArrayList<DiskLruCache>();
    if (isExternalCacheEnabled()) {
      caches.add(getExternalCache());
    }
    caches.add(getInternalCache());

    return caches;
  }

  /**
   * Not synchronized itself; it relies on its synchronized callers to avoid opening the directory
   * twice.
   */
  private DiskLruCache getInternalCache() throws IOException {
    if (internalCache == null) {
      internalCacheDir = new File(context.getCacheDir(), diskCacheName);
      internalCache = DiskLruCache.open(internalCacheDir, APP_VERSION, VALUE_COUNT, maxSize);
    }

    return internalCache;
  }

  private DiskLruCache getExternalCache() throws IOException {
    if (externalCache == null) {
      externalCacheDir = new File(context.getExternalCacheDir(), diskCacheName);
      externalCache = DiskLruCache.open(externalCacheDir, APP_VERSION, VALUE_COUNT, maxSize);
    }

    return externalCache;
  }

  /**
   * Both flags are read on every call, so the chosen cache can change between calls.
   */
  private boolean isExternalCacheEnabled() {
    return DPImageEnvironment.getInstance().externalStorageMounted && DPImageEnvironment.getInstance().debugEnabled;
  }

  /**
   * Only drops the references; the next getter call reopens the directory with the constructor's
   * maxSize.
   */
  private synchronized void resetCaches() {
    internalCache = null;
    externalCache = null;
  }

  @Override
  public File get(String key) {
    File result = null;
    try {
      List<DiskLruCache> caches = getDiskCaches();
      for (DiskLruCache cache:caches) {
        DiskLruCache.Value value = cache.get(key);
        if (value != null) {
          result = value.getFile(0);
          break;
        }
      }

      // A hit refreshes the file's modification time.
      if(result != null){
        // timestamp truncated to whole seconds
        long now = (System.currentTimeMillis() / 1000) * 1000;
        result.setLastModified(now);
      }
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Unable to get from disk cache", e);
      }
    }

    return result;
  }

  @Override
  public synchronized void clear() {
    try {
      List<DiskLruCache> caches = getDiskCaches();
      for (DiskLruCache cache:caches){
        // DiskLruCache.delete() closes the cache and removes every file in its directory.
        cache.delete();
      }
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Unable to clear disk cache", e);
      }
    } finally {
      // Dropping the references makes the next access reopen the directories, even if delete()
      // throws.
      resetCaches();
    }
  }

  /**
   * The new limit is not stored in the field, so caches reopened after clear() go back to the
   * constructor value.
   */
  public void setMaxSize(int maxSize) {
    try {
      List<DiskLruCache> caches = getDiskCaches();
      for (DiskLruCache cache:caches){
        cache.setMaxSize(maxSize);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void put(String key, Writer writer) {
    // Serializes writers of the same key; the finally block releases the lock even when opening
    // the cache throws.
    writeLocker.acquire(key);
    try {
      DiskLruCache diskCache = getDiskCache();
      // Returns null when another edit of this key is still open, so the write is skipped and
      // logged.
      DiskLruCache.Editor editor = diskCache.edit(key);
      if (editor != null) {
        try {
          File file = editor.getFile(0);
          if (writer.write(file)) {
            editor.commit();
          } else {
            CodeLogUtils.error(DiskLruCacheWrapper.class, "writer.write failed!");
          }
        } finally {
          // Does nothing after a successful commit; otherwise it discards the partly written file.
          editor.abortUnlessCommitted();
        }
      } else {
        CodeLogUtils.error(DiskLruCacheWrapper.class, "editor == null!");
      }
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Unable to put to disk cache", e);
      }
      CodeLogUtils.error(DiskLruCacheWrapper.class, "Unable to put to disk cache!");
    } finally {
      writeLocker.release(key);
    }
  }

  @Override
  public long size() {
    // Counts only caches already opened, so it is 0 before any other access or right after
    // clear().
    long size = 0;
    if (internalCache != null) {
      size += internalCache.size();
    }

    if (externalCache != null) {
      size += externalCache.size();
    }

    return size;
  }

  @Override
  public void delete(String key) {
    try {
      List<DiskLruCache> caches = getDiskCaches();
      for (DiskLruCache cache:caches){
        // Removing from both caches stops a stale copy in the other directory from being found by
        // get().
        cache.remove(key);
      }
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Unable to delete from disk cache", e);
      }
    }
  }
}
