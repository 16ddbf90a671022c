/*
 * Stand-in for the MSI container (PageContainer), a host that is not in the program: the view that holds a
 * page, its place in the window and its height.
 */
package com.meituan.msi.page;

public interface PageContainer {

    void getLocation(int[] location);

    int getHeight();
}
