/*
 * Singleton store, built on BaseFileStore, for a device identifier ("dfp_id") and its expiry time,
 * plus a first-launch time and a last-battery value. The identifier is written as Base64 of
 * "md5@value", encrypted first when the manager supplies a cipher, and every read reverses that
 * and verifies the hash. A failed check wipes both the identifier and its expiry, which makes
 * isOutDate true. saveDfp writes the expiry only after the identifier has been written.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.util.Base64;

import com.meituan.android.common.dfingerprint.DFPManager;

import java.nio.charset.Charset;

public class EncStore extends BaseFileStore {

    private DFPManager manager = null;

    private static volatile EncStore instance = null;

    private EncStore(DFPManager manager) {
        super(manager.getContext(), "mtdfp");
        this.manager = manager;
    }

    private void clearDfp() {
        clear("dfp_id");
        clear("dfp_exp_time");
    }

    /**
     * The manager is used only by the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static EncStore getInstance(DFPManager manager) {
        if (instance == null) {
            synchronized (BaseFileStore.class) {
                if (instance == null) {
                    instance = new EncStore(manager);
                }
            }
        }
        return instance;
    }

    public String getDfp() {
        String result = null;
        if (mContext != null) {
            result = readString("dfp_id");
            if (result != null)
                result = readEncrypt(result);
        }
        return result;
    }

    public long getExpireTime() {
        long result = -1;
        if (mContext != null) {
            result = readLong("dfp_exp_time");
        }
        return result;
    }

    public long getFirstLaunchTime() {
        return readLong("dfp_flt");
    }

    public long getLastBattery() {
        return readLong("dfp_lastB");
    }

    public boolean isOutDate() {
        long expTime = getExpireTime();
        // The value counts as stale when no expiry is stored (-1), the expiry is not in the
        // future, or the stored identifier is missing or fails verification. That last check can
        // itself clear the store.
        return expTime <= 0 || expTime <= System.currentTimeMillis() || getDfp() == null;
    }

    public boolean saveDfp(String dfp, long expTime) {
        boolean success = false;
        if (mContext != null) {
            // Empty identifiers and non-positive expiry times are rejected without touching
            // storage.
            if (dfp != null && !dfp.isEmpty() && expTime > 0) {
                success = writeEncrypt(dfp);
                if (success) {
                    writeLong("dfp_exp_time", expTime);
                }
            }
        }
        return success;
    }

    public void setFirstLaunchTime(long time) {
        if (time > 0) {
            writeLong("dfp_flt", time);
        }
    }

    public void setLastBattery(long time) {
        if (time > 0) {
            writeLong("dfp_lastB", time);
        }
    }

    // Decodes and verifies a stored "md5@dfp" value; clears the stored dfp if the check fails.
    private String readEncrypt(String encValue) {

        String result = null;
        String decValue;
        byte[] data = Base64.decode(encValue, Base64.DEFAULT);
        if (data != null) {
            // The cipher is looked up again at read time, so decryption runs only if getCyhper()
            // is non-null at that moment.
            if (manager.getCyhper() != null)
                data = manager.getCyhper().decrypt(data);

            // A null or empty decryption result returns null without clearing anything, unlike the
            // verification failures below.
            if (data != null && data.length != 0) {
                decValue = new String(data, Charset.forName("UTF-8"));
                String srcDfp;
                if (decValue.contains("@")) {
                    String mdthash = decValue.split("@")[0];
                    srcDfp = decValue.split("@")[1];
                    // The prefix must be 32 hex characters equal to StringUtils.md5 of the
                    // remainder. For example, stored "H@abc" yields "abc" only when H equals
                    // md5("abc").
                    if (StringUtils.isMatch(mdthash, "[0-9a-fA-F]{32}")) {
                        String realmdt = StringUtils.md5(srcDfp);
                        if (!realmdt.isEmpty()) {
                            if (realmdt.equals(mdthash)) {
                                result = srcDfp;
                            } else {
                                //signature error
                                clearDfp();
                            }
                        } else {
                            //signature error
                            clearDfp();
                        }
                    } else {
                        //signature error.
                        clearDfp();
                    }
                } else {
                    //no signature error.
                    clearDfp();
                }
            }
        }
        return result;
    }

    /**
     * With a cipher, stores Base64 of encrypt(md5 + "@" + dfp). Without one, stores plain Base64
     * of md5 + "@" + dfp.
     */
    private boolean writeEncrypt(String dfpvalue) {
        byte[] data;
        boolean result = true;
        String mdthash = StringUtils.md5(dfpvalue);
        // An empty hash aborts before anything is written, leaving any previous dfp_id in place.
        if (mdthash.isEmpty()) {
            return false;
        }
        dfpvalue = mdthash + "@" + dfpvalue;
        data = dfpvalue.getBytes();
        if (null != manager.getCyhper()) {
            data = manager.getCyhper().encrypt(data);
        }
        if (data.length != 0) {
            String encValue;
            encValue = Base64.encodeToString(data, Base64.DEFAULT);
            writeString("dfp_id", encValue);
        } else {
            result = false;
        }
        return result;
    }
}
