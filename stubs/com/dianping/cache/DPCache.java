// Stand-in for the DPCache storage SDK (com.dianping.cache): keeps each bucket as a folder of
// files under the application's cache folder, one file a key, that expire expireMillis after they
// were written.
package com.dianping.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each key becomes the hex MD5 of its UTF-8 bytes, stored as a file under the cache folder's
 * dpcache/bucket; BigInteger drops leading zeros, so a file name can be shorter than 32
 * characters. init must run before getInstance, which returns null until then. Freshness is
 * checked only on reads, against the file's modification time, so put and remove take expireMillis
 * without using it. getAsync reads on one background thread and calls the listener on that thread,
 * and the Parcelable forms store and restore values through Parcel marshalling.
 */
public class DPCache {

    public interface OnGetListener<T> {
        void onGet(String key, T value);
    }

    private static DPCache instance;
    private final File root;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DPCache(Context context) {
        root = new File(context.getCacheDir(), "dpcache");
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DPCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static DPCache getInstance() {
        return instance;
    }

    /** A Parcelable stored under key while it is fresh, else null. */
    public <T extends Parcelable> T a(String key, String bucket, long expireMillis, Parcelable.Creator<T> creator) {
        byte[] data = getBytes(key, bucket, expireMillis);
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** Stores a Parcelable under key. */
    public boolean a(String key, String bucket, Parcelable value, long expireMillis) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, bucket, parcel.marshall(), expireMillis, false);
        } finally {
            parcel.recycle();
        }
    }

    public void addBucket(String bucket) {
        new File(root, bucket).mkdirs();
    }

    private File file(String key, String bucket) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(new File(root, bucket), new BigInteger(1, md5).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean put(String key, String bucket, byte[] data, long expireMillis, boolean append) {
        File f = file(key, bucket);
        f.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(f, append)) {
            os.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized byte[] getBytes(String key, String bucket, long expireMillis) {
        File f = file(key, bucket);
        if (!f.isFile() || System.currentTimeMillis() - f.lastModified() > expireMillis) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        try (InputStream is = new FileInputStream(f)) {
            int off = 0;
            int n;
            while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public String getString(String key, String bucket, long expireMillis) {
        byte[] data = getBytes(key, bucket, expireMillis);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** The path of a key's file while it is fresh, else null. */
    public synchronized String getFilePath(String key, String bucket, long expireMillis) {
        File f = file(key, bucket);
        return f.isFile() && System.currentTimeMillis() - f.lastModified() <= expireMillis ? f.getPath() : null;
    }

    public void getAsync(final String key, final String bucket, final long expireMillis, final OnGetListener<byte[]> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onGet(key, getBytes(key, bucket, expireMillis));
            }
        });
    }

    public synchronized boolean contains(String key, String bucket) {
        return file(key, bucket).isFile();
    }

    public synchronized boolean remove(String key, String bucket, long expireMillis) {
        return file(key, bucket).delete();
    }
}
