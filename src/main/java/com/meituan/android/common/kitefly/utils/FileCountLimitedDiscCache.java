/*
 * Bounds how many files a cache directory holds by tracking each file's last-use time in a
 * synchronized map and a running count. The constructor scans the directory to seed both. put
 * evicts the entries with the oldest timestamps until the new file fits the limit, then records
 * the file. get looks files up by name and refreshes their timestamp. The count and the map are
 * updated as separate steps, so they are not changed atomically together.
 */
package com.meituan.android.common.kitefly.utils;

import com.meituan.android.common.kitefly.KiteFly;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Limited cache. Files are deleted if the number of cached files exceeds the specified limit. On cache size excess the file with the oldest
 * <b>modified date</b> is deleted.
 */
public class FileCountLimitedDiscCache {

    /**
     * File keys compare by path. Values start as the disk lastModified time from the scan, and get
     * and put later replace them with the current time.
     */
    private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());

    private int sizeLimit;
    /**
     * Holds a count of tracked entries, not bytes, because getSize returns 1 for every file.
     */
    private final AtomicInteger cacheSize;
    private final File cacheDir;


    /**
     * @param cacheDir   Directory for file caching; at most 7 files are kept.
     */
    public FileCountLimitedDiscCache(File cacheDir) {
        this(cacheDir, 7);
    }

    private FileCountLimitedDiscCache(File cacheDir, int sizeLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        cacheSize = new AtomicInteger();
        calculateCacheSizeAndFillUsageMap();
    }


    private void calculateCacheSizeAndFillUsageMap() {

        try {
            // lastUsageDates is always initialized, so in practice only a null cacheDir stops the
            // scan, leaving the count at 0.
            if (cacheDir == null || lastUsageDates == null) {
                return;
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File[] files = cacheDir.listFiles();
            if (files != null) {
                int totalSize = 0;
                // Every entry listFiles returns is counted as 1, including subdirectories. The map
                // lock is held for the whole fill.
                synchronized (lastUsageDates) {
                    for (File cachedFile : files) {
                        totalSize += getSize(cachedFile);
                        lastUsageDates.put(cachedFile, cachedFile.lastModified());
                    }
                }
                cacheSize.set(totalSize);
            }
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    private void debug() {
    }


    /**
     * The argument is ignored, which makes sizeLimit a file count; the public constructor sets it
     * to 7.
     */
    private int getSize(File file) {
        return 1;
    }

    /**
     * Returns 0 only when nothing is tracked or an exception occurs, which ends the eviction loop
     * in put. A failed delete still drops the entry and returns 1.
     */
    private int removeNext() {
        int removeSize = 0;
        try {
            if (lastUsageDates.isEmpty()) {
                return removeSize;
            }
            Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
            File leastRecentlyUsedFile = null;
            Long minDataMills = null;
            // Iterating a synchronizedMap view requires holding the map's lock. Because the
            // comparison is a strict <, the first entry found with the smallest time wins ties.
            synchronized (lastUsageDates) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (leastRecentlyUsedFile == null) {
                        leastRecentlyUsedFile = entry.getKey();
                        minDataMills = entry.getValue();
                    } else {
                        Long currentDataMills = entry.getValue();
                        if (currentDataMills < minDataMills) {
                            minDataMills = currentDataMills;
                            leastRecentlyUsedFile = entry.getKey();
                        }
                    }
                }
            }

            removeSize = getSize(leastRecentlyUsedFile);
            if (leastRecentlyUsedFile != null) {
                leastRecentlyUsedFile.delete();
                lastUsageDates.remove(leastRecentlyUsedFile);
            }
            return removeSize;
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }

    }


    /**
     * Cleans cache dir (only files from cache dir!)
     */
    public void clear() {
        try {
            if (lastUsageDates == null) {
                return;
            }
            // The map and the count are reset before any file is deleted, and failed deletes are
            // ignored.
            lastUsageDates.clear();
            cacheSize.set(0);
            if (cacheDir != null) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    public File get(String url) {

        Set<Map.Entry<File, Long>> entries;
        entries = lastUsageDates.entrySet();
        synchronized (lastUsageDates) {
            // Only the file name is compared, and the first match found is returned.
            for (Map.Entry<File, Long> entry : entries) {
                Object entryObj = entry.getKey();
                if (entryObj instanceof File) {
                    File tempFile = (File) entryObj;
                    if (tempFile.getName().equals(url)) {
                        File file = tempFile;
                        Long currentTimeMillis = System.currentTimeMillis();
                        // Updating both the file's mtime on disk and the map keeps the eviction
                        // order the same after a restart rescans the directory.
                        file.setLastModified(currentTimeMillis);
                        lastUsageDates.put(file, currentTimeMillis);
                        debug();
                        return file;
                    }
                }
            }
        }
        // A name that is not tracked yields a File under cacheDir that stays outside the count
        // until it is passed to put.
        File returnFile = new File(cacheDir, url);
        debug();
        return returnFile;
    }

    public void put(String url, File tempFile) {
        try {

            int currentSize = cacheSize.get();
            // A file that is already tracked adds 0, so putting it again refreshes its time
            // without raising the count.
            int fileSize = lastUsageDates.containsKey(tempFile) ? 0 : getSize(tempFile);
            int removedSize = 0;
            // With a limit of 7 and a count of 7, a new file gives 7+1>7, so the oldest entry is
            // removed and the count drops to 6. Then 6+1 is not greater than 7, so the loop stops
            // and the count ends at 7. A return of 0 ends the loop even if the count is still over
            // the limit.
            while (currentSize + fileSize > sizeLimit) {
                removedSize = removeNext();
                if (removedSize == 0) {
                    break;
                }
                currentSize = cacheSize.addAndGet(-removedSize);
            }
            cacheSize.addAndGet(fileSize);

            Long currentTime = System.currentTimeMillis();
            // The mtime on disk matches the map value, so a later constructor scan rebuilds the
            // same ordering.
            tempFile.setLastModified(currentTime);
            synchronized (lastUsageDates) {
                lastUsageDates.put(tempFile, currentTime);
            }
            debug();
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

}
