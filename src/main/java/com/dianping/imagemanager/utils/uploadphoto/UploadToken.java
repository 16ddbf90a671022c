/*
 * Holds an upload URL with a version and a lifetime counted from construction; isValid and
 * isNewerThan let callers decide whether to keep or replace a token.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

/**
 * 上传token
 */

public class UploadToken {
    public String url;
    public long createdTime;
    public long lifetimeMillis;
    public long version;
    private static final long refreshMarginMillis = 30 * 1000;

    
    public UploadToken(String url, long version, long lifetimeMillis) {
        this.url = url;
        this.version = version;
        this.lifetimeMillis = lifetimeMillis;
        this.createdTime = System.currentTimeMillis();
    }
    
    /**
     * Validity ends 30 seconds before expiry. With lifetimeMillis 60000 a token is valid for its
     * first 30 seconds, and a lifetime of 30000 or less is never valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && version > 0 && lifetimeMillis > 0
                && System.currentTimeMillis() + refreshMarginMillis < createdTime + lifetimeMillis;
    }

    /**
     * 是否比此token更新
     */
    public boolean isNewerThan(UploadToken other) {
        return other == null || this.version > other.version;
    }
}
