/*
 * Callback that delivers a booking response with its list position and remaining time.
 */
package com.sankuai.meituan.pai.search;

import com.sankuai.meituan.pai.model.BookPoiResp;

interface BookListener {

    public void onBookPoi(BookPoiResp resp, int pos, int timeRemain);
}
