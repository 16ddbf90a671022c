/*
 * Callback that is given a redirect URL string and returns nothing.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnMGERedirectUrlListener {

    void onRedirect(String url);
}
