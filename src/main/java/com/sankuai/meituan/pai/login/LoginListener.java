package com.sankuai.meituan.pai.login;

/**
 * The login screen's listener on its scroll view ({@link LoginScrollView}): told each size change
 * with the height before and the largest height seen, from which the screen reads whether the
 * keyboard is up.
 */
public interface LoginListener {

    void onKeyboardVisibilityChanged(int height, int oldHeight, int maxHeight);
}
