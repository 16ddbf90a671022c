package com.android.scancenter.scan.chain;

/**
 * One check before a scan starts: it either fails the request through the chain's callback or
 * hands on with chain.proceed().
 */
public interface ScanPreInterceptor {
    void intercept(ScanPreCheckChain chain);
}
