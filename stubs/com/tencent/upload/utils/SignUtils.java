// Stand-in for Tencent's cloud upload SDK: the signature check (obfuscated name a): 0 when the
// signature may be used. No signature is checked against a cloud here: a non-empty one is taken.
package com.tencent.upload.utils;

public class SignUtils {

    public static int a(String appId, String signature) {
        return signature == null || signature.isEmpty() ? -1 : 0;
    }
}
