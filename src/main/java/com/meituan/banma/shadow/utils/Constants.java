/*
 * Holds one mutable, module-wide token string.
 */
package com.meituan.banma.shadow.utils;

public class Constants {
    public static String TOKEN_PRIVACY = "YOUR_PRIVACY_TOKEN";
}
