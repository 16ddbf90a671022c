package com.meituan.android.yoda.bean;

/**
 * Where and how a face page uploads its frames: the storage's form URL, the key prefix and the
 * form's signed fields.
 */
public class S3Parameter {
    public String url;
    public String dir;
    public String accessid;
    public String policy;
    public String signature;
}
