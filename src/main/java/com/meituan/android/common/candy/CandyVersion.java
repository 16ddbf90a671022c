package com.meituan.android.common.candy;

/**
 * The versions of the request signature. Ver1_0 signs the scheme, host and port with the path and
 * adds no version parameter; a later version signs the path alone and names itself in "__skvs".
 */
public enum CandyVersion {
    Ver1_0,
    Ver1_1
}
