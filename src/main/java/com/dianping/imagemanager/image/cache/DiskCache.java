package com.dianping.imagemanager.image.cache;

import java.io.File;

/**
 * A disk cache of files by key.
 */
public interface DiskCache {

    /** Writes the value of a key into the file given; true when it did. */
    interface Writer {
        boolean write(File file);
    }

    File get(String key);

    void put(String key, Writer writer);

    void delete(String key);

    void clear();

    long size();
}
