/*
 * Provides typed static entry points that pass a call description and its argument arrays to
 * native code, plus a helper that turns a Base64 string into text by AES decryption. Each public
 * method whose name ends in 4j forwards its fifteen arguments unchanged to the package-private
 * native method named by its first letter, and returns that method's result as is. The class holds
 * no fields, so no state is shared between calls. The decryption helper does not depend on the
 * native entry points.
 */
package com.meituan.android.common.mtenhance;

import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;

public class MTEnhance {
  /**
   * Forwards to the native b and returns its byte result unchanged. Every 4j method shares the
   * same argument layout: one array per Java value kind (boolean, byte, char, short, int, long,
   * float, double, reference), a newFilled int array, an int returnType and a thisObject. This
   * Java side never inspects them, so their meaning and any handling of null rest entirely with
   * the native side.
   */
  public static byte b4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (b(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  /**
   * The native methods are package-private, so callers outside this package reach them only
   * through the public 4j wrappers. A call throws UnsatisfiedLinkError if no native implementation
   * has been loaded or registered for it.
   */
  static native byte b(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  /**
   * This wrapper forwards the same way as b4j but returns a char. Each wrapper's first letter
   * follows the JVM descriptor letters: c is char, d double, f float, i int, j long, l reference,
   * s short, v void and z boolean.
   */
  public static char c4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (c(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native char c(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  public static double d4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (d(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native double d(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  public static float f4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (f(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native float f(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  /**
   * Returns the native int result as is; no range check or conversion happens on this side.
   */
  public static int i4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (i(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native int i(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  public static long j4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (j(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native long j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);

  /**
   * Returns whatever reference the native l produces. Its static type is Object, so callers must
   * cast the result to the type they expect.
   */
  public static Object l4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (l(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native Object l(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  public static short s4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (s(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native short s(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  /**
   * This is the only wrapper with no result. It still passes returnType through, even though
   * nothing is returned to the caller.
   */
  public static void v4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    v(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject);
  }
  static native void v(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);
  /**
   * Returns the native boolean result unchanged, like the other typed wrappers.
   */
  public static boolean z4j(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject) {
    return (z(owner, name, desc,  newZ,  newB,  newC,  newS,  newI,  newJ,  newF,  newD,  newL,  newFilled,  returnType,  thisObject));
  }
  static native boolean z(String owner, String name, String desc, boolean[] newZ, byte[] newB, char[] newC, short[] newS, int[] newI, long[] newJ, float[] newF, double[] newD, Object[] newL, int[] newFilled, int returnType, Object thisObject);

  /**
   * Decodes str from Base64 with flag 0 (DEFAULT), then decrypts the bytes with
   * MTGuard.decryptAES, using the key bytes built on the next line and the algorithm name AES. It
   * then builds a String from the resulting plaintext.
   */
  public static String e4j(String str) {
    // Both getBytes() here and new String(...) below use the platform default charset, so the key
    // bytes and the decoded text depend on that charset.
    byte[] arrayOfBytes1 = "enhanceKey".getBytes();
    // Base64.decode throws IllegalArgumentException on malformed input. That exception is not
    // caught here, so it propagates to the caller.
    byte[] arrayOfBytes2 = MTGuard.decryptAES(Base64.decode(str, 0), arrayOfBytes1, "AES");
    // A null result from decryptAES becomes a null return, so callers must handle null as well as
    // a string.
    if (arrayOfBytes2 != null)
      str = new String(arrayOfBytes2);
    else
      str = null;
    return str;
  }
}
