/*
 * Builds an AdlistBin request for the given position with caching off and runs it through the
 * shared MApi service. It then turns the response's full-screen ads into HomePagePics items and
 * hands them to the callback. A null response, a nonzero code or a failed request each end in
 * onFailure with no data.
 */
package com.sankuai.meituan.pai.home.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.AdlistBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.PaiAdInfo;
import com.sankuai.meituan.pai.model.PaiAdRes;
import com.sankuai.meituan.pai.network.api.model.HomePagePics;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;

/**
 * The home page's pictures: the full-screen ads of the place (pub/adlist), shown when there are any.
 */
public class HomePagePicsApi {

    /** lat and lng in micro-degrees. */
    public static void fetchHomePagePics(Context context, int lat, int lng, final ResultCallback<HomePagePics> callback) {
        AdlistBin bin = new AdlistBin();
        bin.latitude = lat;
        bin.longitude = lng;
        // With the cache disabled, each call asks the server afresh instead of reusing an earlier
        // ad list.
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<PaiAdRes>() {
            @Override
            public void onRequestFinish(MApiRequest<PaiAdRes> request, PaiAdRes res) {
                // A null body or any code other than 0 counts as failure, and no partial list is
                // delivered.
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                ArrayList<HomePagePics.HomePagePicItem> list = new ArrayList<>();
                // A missing fullScreenAd is not an error: the list stays empty and show becomes
                // false.
                if (res.fullScreenAd != null) {
                    for (PaiAdInfo ad : res.fullScreenAd) {
                        HomePagePics.HomePagePicItem item = new HomePagePics.HomePagePicItem();
                        // The ad's avatarUrl becomes the picture, its url the click target, and
                        // its adName the extra data.
                        item.setPicUrl(ad.avatarUrl);
                        item.setTargetUrl(ad.url);
                        item.setExtraData(ad.adName);
                        list.add(item);
                    }
                }
                HomePagePics pics = new HomePagePics();
                pics.setList(list);
                // For example, two ads give a list of two and show true, while no ads give an
                // empty list and show false.
                pics.setShow(!list.isEmpty());
                callback.onSuccess(pics);
            }

            @Override
            public void onRequestFailed(MApiRequest<PaiAdRes> request, SimpleMsg msg) {
                // The SimpleMsg is dropped, so the caller gets no reason for the failure.
                callback.onFailure();
            }
        });
    }
}
