package com.meituan.android.nom.lyingkit.base;

/**
 * Declares an empty interface, so implementing it requires no methods.
 */
public interface LyingkitBaseCustom {
}
