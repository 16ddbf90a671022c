/*
 * Returns the MD5 of a string as lowercase hex. It reuses up to five MessageDigest objects from a
 * pool guarded by the class lock. If MD5 is unavailable, it falls back to the decimal
 * String.hashCode of the key.
 */
package com.dianping.starman.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class MD5Tool {

    private static final int MAX_POOL_SIZE = 5;
    private static final LinkedList<MessageDigest> digestPool =
            new LinkedList<MessageDigest>();

    public static String md5(String key) {
        MessageDigest digest = obtainDigest();
        String cacheKey;
        if (digest != null) {
            // getBytes() uses the platform default charset, so the same key must be encoded the
            // same way to hash the same.
            digest.update(key.getBytes());
            // Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
            // whose first byte is 0x0f yields 31 hex digits, not 32.
            BigInteger bigIntgVal = new BigInteger(1, digest.digest());
            cacheKey = bigIntgVal.toString(16);
            digest.reset();
        } else {
            cacheKey = String.valueOf(key.hashCode());
        }
        if (digest != null) {
            recycleDigest(digest);
        }

        return cacheKey;
    }

    private static MessageDigest obtainDigest() {
        MessageDigest digest = null;
        // The lock covers only pool access, so threads hash in parallel on separate digests.
        synchronized (MD5Tool.class) {
            if (!digestPool.isEmpty()) {
                digest = digestPool.poll();
            }
        }
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }

    private static void recycleDigest(MessageDigest digest) {
        synchronized (MD5Tool.class) {
            // Digests beyond MAX_POOL_SIZE are dropped. push and poll both use the head, so the
            // most recently returned digest is reused first.
            if (digestPool.size() < MAX_POOL_SIZE) {
                digestPool.push(digest);
            }
        }
    }
}
