/*
 * Decides whether another installed package may be served by hashing its first signing
 * certificate. The hex MD5 is compared against a fixed list of hashes and against the hash of this
 * app's own certificate. getSignature reads the certificate bytes from PackageManager, md5 turns
 * them into a lowercase hex string, and isSignatureTrusted combines the two. The app's own package
 * is accepted without hashing.
 */
package com.meituan.passport.sso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

class PackageSignatureChecker {

  // MD5 hashes of trusted signing certificates
  private final static List<String> signatureHashes = Arrays.asList(
      "69898dff4a7be36cf36a49cf9970d19a",
      "e5c418104f3e3e404b254ebcd484bc8a",
      "c5004af5f0b10acbcb031e9e61df2fd8"
  );

  /**
   * Returns "" for null or empty input and null when digest setup fails, so callers must not treat
   * either as a real hash.
   */
  static String md5(String in) {
    if (TextUtils.isEmpty(in)) {
      return "";
    }
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(in.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      Log.d("Passport", e.getMessage(), e);
      return null;
    }
    byte[] bytes = digest.digest();
    int len = bytes.length;
    StringBuilder sb = new StringBuilder(len << 1);
    for (int i = 0; i < len; i++) {
      // Bytes below 0x10 get a leading zero so each byte yields two hex digits; byte 0x0a gives
      // "0a", not "a", which keeps the output at 32 characters for the 16 digest bytes.
      if ((bytes[i] & 0xff) < 0x10)
        sb.append("0");
      sb.append(Integer.toHexString(bytes[i] & 0xFF));
    }
    return sb.toString();
  }

  @SuppressLint("PackageManagerGetSignatures")
  static byte[] getSignature(Context context, String packageName) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(
          packageName, PackageManager.GET_SIGNATURES);
      final int signatureSize = info.signatures.length;
      for (int i = 0; i < signatureSize; ++i) {
        byte[] signature = info.signatures[i].toByteArray();
        if (signature != null) {
          return signature;
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean isSignatureTrusted(Context context, String packageName) {
    boolean trusted = false;
    if (!TextUtils.isEmpty(packageName)) {
      if (TextUtils.equals(packageName, context.getPackageName())) {
        return true;
      }
      try {
        // The certificate bytes are turned into a String before hashing; if getSignature returns
        // null the String constructor throws, and the catch leaves the result false.
        String mdValue = md5(new String(getSignature(context, packageName)));
        trusted = signatureHashes.contains(mdValue);
        // Skipped when the hash is empty or null, so a package whose signature could not be hashed
        // is never matched against this app's own hash.
        if (!trusted && !TextUtils.isEmpty(mdValue)) {
          String mdValue2 = md5(new String(getSignature(context, context.getPackageName())));
          if (mdValue.equals(mdValue2)) {
            trusted = true;
          }
        }
      } catch (Exception e) {
      }
    }
    return trusted;
  }
}
