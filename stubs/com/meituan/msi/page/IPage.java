/*
 * Stand-in for the MSI container (a page), a host that is not in the program: the page and the view that
 * holds its content.
 */
package com.meituan.msi.page;

public interface IPage {

    PageContainer getPageContainer();
}
