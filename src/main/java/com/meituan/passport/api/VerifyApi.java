package com.meituan.passport.api;

/**
 * The calls of the passport verification server.
 */
public interface VerifyApi {
}
