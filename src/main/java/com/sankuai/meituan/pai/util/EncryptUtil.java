/*
 * Declares encrypt and decrypt as native string methods, implemented outside Java.
 */
package com.sankuai.meituan.pai.util;

public class EncryptUtil {
    public static String passWord = "<PASSWORD>";

    public native static String encrypt(String cardNo);

    public native static String decrypt(String cardNo);
}
