/*
 * Declares the paging contract for requests that fetch a result page by page.
 */
package com.sankuai.model.pager;

import com.sankuai.model.Request;

public interface PageRequest<T> extends Request<T> {
    String PAGING = "paging";
    void setPaging(Paging paging);
    void setStart(int page);
    void setLimit(int size);
    int getTotal();
    void setTotal(int total);
}
