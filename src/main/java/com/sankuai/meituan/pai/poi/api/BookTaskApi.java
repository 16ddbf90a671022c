/*
 * Sends one uncached booking request for a store and reports its outcome to the callback exactly
 * once, either with the response data or as a failure.
 */
package com.sankuai.meituan.pai.poi.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.BookPoiResp;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * Books a store's tasks for the user (the app's task/bookingpoi request); the answer is the booking.
 */
public class BookTaskApi {

    public static void book(Context context, long poiId, final ResultCallback callback) {
        BookingpoiBin bin = new BookingpoiBin();
        bin.poiid = (int) poiId;
        // Caching is off so each booking reaches the server instead of replaying an earlier
        // answer.
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<BookPoiResp>() {
            @Override
            public void onRequestFinish(MApiRequest<BookPoiResp> request, BookPoiResp res) {
                // An answer that arrives with a non-zero code, or no answer object at all, counts
                // as a failure just like the network error below.
                if (res == null || res.code != 0) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(res.data);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<BookPoiResp> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }
}
