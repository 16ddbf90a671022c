/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.meituan.android.nom.lyingkit.base;

public class LyingkitBaseApi {
}
