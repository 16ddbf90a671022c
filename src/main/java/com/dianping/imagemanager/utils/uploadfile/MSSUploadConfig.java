package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

/**
 * Where and with which signed policy a file goes to the object store: the host (empty for the
 * default one), the bucket, the access key, the policy and its signature; and who is told how the
 * upload goes.
 */
public class MSSUploadConfig {
    public String host;
    public String bucket;
    public String accessKey;
    public String policy;
    public String signature;
    public MSSUploadListener listener;

    /** A bucket, an access key, a policy and a signature are all needed. */
    public boolean isValid() {
        return !TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(accessKey)
                && !TextUtils.isEmpty(policy) && !TextUtils.isEmpty(signature);
    }

    @Override
    public String toString() {
        return "MSSUploadConfig{host=" + host + ", bucket=" + bucket + ", accessKey=" + accessKey + "}";
    }
}
