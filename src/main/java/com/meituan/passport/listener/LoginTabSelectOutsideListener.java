/*
 * Callback for a login tab selection, with its tag and an entrance-hiding flag.
 */
package com.meituan.passport.listener;

@Deprecated
public interface LoginTabSelectOutsideListener {
    void onTabSelected(String loginTag, Boolean hideLoginEntrance);
}
