package com.sankuai.meituan.pai.guide;

/**
 * Told when the user has closed a guide dialog (its confirm button or picture).
 */
public interface GuideListener {
    void onGuideDismissed();
}
