/*
 * Stand-in for the MSI container's page lifecycle, a host that is not in the program: what a native
 * component of a page is told of its page.
 */
package com.meituan.msi.view;

public interface PageLifecycleObserver {

    void onPagePaused(int pageId);

    void onPageResume();

    void onVisibilityChanged(boolean isVisible);

    boolean onSystemDialogClose(String closeType);

    boolean onBackPressed();

    boolean isPipMode();
}
