package com.meituan.android.common.dfingerprint.network;

/** The content types of the fingerprint upload's body. */
public enum ContentType {
    application_json("application/json; charset=utf-8");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
