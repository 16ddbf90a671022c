package com.sankuai.common.net.impl;

import android.content.Context;

import com.sankuai.common.net.Cache;
import com.sankuai.common.util.IoUtils;
import com.sankuai.common.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps each entry in a file of the app's cache folder, named by the MD5 of its key; the file's
 * modification time is the entry's age.
 */
public class FileCache implements Cache {

    private final File mDir;
    private String mKey;
    private long mValidity;

    public FileCache(Context context) {
        mDir = new File(context.getCacheDir(), "net");
    }

    @Override
    public Cache setKey(String key) {
        mKey = key;
        return this;
    }

    @Override
    public Cache setValidity(long validity) {
        mValidity = validity;
        return this;
    }

    private File file() {
        return new File(mDir, MD5.toHexMd5(String.valueOf(mKey).getBytes()));
    }

    @Override
    public long getLastModified() {
        return file().lastModified();
    }

    @Override
    public boolean hasCache() {
        return file().isFile();
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() - getLastModified() > mValidity;
    }

    @Override
    public void save(InputStream is) throws IOException {
        mDir.mkdirs();
        File tmp = new File(mDir, file().getName() + ".tmp");
        OutputStream os = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            IoUtils.close(os);
        }
        if (!tmp.renameTo(file())) {
            tmp.delete();
            throw new IOException("cannot store cache entry " + mKey);
        }
    }

    /**
     * Null when there is no entry: the cached tasks' converters then fail and the task's own
     * error stands.
     */
    @Override
    public InputStream get() throws IOException {
        File file = file();
        return file.isFile() ? new FileInputStream(file) : null;
    }

    @Override
    public void removeCache() {
        file().delete();
    }
}
