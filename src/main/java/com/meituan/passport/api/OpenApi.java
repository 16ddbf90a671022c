package com.meituan.passport.api;

/**
 * The calls of the passport open server (policies, password reset).
 */
public interface OpenApi {
}
