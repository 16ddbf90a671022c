package com.meituan.android.common.candy;

/**
 * What the candy interceptors share: the signature version and the version filter that they hand
 * to CandyUtils. Left unset, the material falls back to Ver1_0.
 */
public abstract class BaseCandyInterceptor {
    protected CandyVersion version;
    protected IWhiteListFilter filter;
}
