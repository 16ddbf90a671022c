/*
 * Keeps a dfp string in the preferences file named mtguard, encrypted with MTGuard AES and saved
 * as Base64, along with its expiry time and two other long values. saveDfp writes the ciphertext
 * and then the expiry; getDfp reverses the encoding. isOutDate combines the two, so a missing,
 * expired or undecryptable entry counts as out of date. A single shared instance is built lazily
 * from the first context passed in.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;

import java.nio.charset.Charset;

public class EncStore extends BaseFileStore {

    private String LOCAL_DFP = "localDfp";
    private String LOCAL_DFP_TIME = "localDfpTime";
    private String LOCAL_DFP_BATTERY = "lastB";

    private static volatile EncStore instance;

    private EncStore (Context context) {
        super(context, "mtguard");
    }

    /**
     * Double-checked locking on the volatile field, under the BaseFileStore class lock. Only the
     * first caller's context is used; later context arguments are ignored.
     */
    public static EncStore getInstance(Context context) {
        if (null == instance) {
            synchronized (BaseFileStore.class) {
                if (null == instance) {
                    instance = new EncStore(context);
                }
            }
        }
        return instance;
    }

    public synchronized String getDfp() {
        String dfp = null;

        if (mContext != null) {
            String encString = readString(LOCAL_DFP);

            if (encString != null) {
                // If decryption yields null or zero bytes, this returns null, the same result as
                // when nothing was stored.
                byte[] key = MTGuard.decryptAES(Base64.decode(encString, Base64.DEFAULT),"aesKey".getBytes(),"AES");
                if (key == null || key.length == 0) {
                    return null;
                }
                dfp = new String(key, Charset.forName("UTF-8"));
            }
        }

        return dfp;
    }

    public long getExpireTime() {
        long retTime = -1;

        if (mContext != null) {
            long time = readLong(LOCAL_DFP_TIME);
            if (time != -1) {
                retTime = time;
            }
        }

        return retTime;
    }

    public long getFirstLaunchTime() {
        long time = readLong("flt");
        return time;
    }

    public long getLastBattery() {
        return readLong(LOCAL_DFP_BATTERY);
    }

    public boolean isOutDate() {
        long expireTime = getExpireTime();
        // Example: with nothing saved, getExpireTime gives -1, so this returns true without
        // decrypting anything. An expiry still in the future also returns true when getDfp returns
        // null.
        return expireTime <= 0 || expireTime <= System.currentTimeMillis() || getDfp() == null;
    }

    public synchronized boolean saveDfp(String dfp, long expireTime) {
        if (mContext != null) {
            // A null or empty dfp, or a non-positive expiry, makes this return false and leaves
            // any earlier entry in place.
            if (dfp != null && !dfp.isEmpty() && expireTime > 0) {
                byte[] key = MTGuard.encryptAES(dfp.getBytes(),"aesKey".getBytes(),"AES");
                if (key == null || key.length == 0) {
                    return false;
                }
                String encString = Base64.encodeToString(key, Base64.DEFAULT);

                writeString(LOCAL_DFP, encString);
                writeLong(LOCAL_DFP_TIME, expireTime);

                return true;
            }
        }
        return false;
    }

    public void setFirstLaunchTime(long time) {
        // Non-positive values are skipped, so the -1 that readLong returns keeps meaning that no
        // value was set.
        if (time > 0) {
            writeLong("flt", time);
        }
    }

    public void setLastBattery(long battery) {
        if (battery > 0) {
            writeLong(LOCAL_DFP_BATTERY, battery);
        }
    }
}
