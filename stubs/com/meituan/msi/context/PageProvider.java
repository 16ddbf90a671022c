/*
 * Stand-in for the MSI container (PageProvider), a host that is not in the program: the container's pages
 * by their ids.
 */
package com.meituan.msi.context;

import com.meituan.msi.page.IPage;

public interface PageProvider {

    IPage getPage(int pageId);
}
