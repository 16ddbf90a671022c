package com.sankuai.meituan.pai.poi.api;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.MapBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.MapTask;
import com.sankuai.meituan.pai.model.MapTaskRes;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The task points around a place, for the home map: the app's map request (task/map), each task
 * as an AggregatePoi. A single task (map type 0) is a point, a group or a cover of tasks
 * (types 1 and 2) is a group of points.
 */
public class NearbyPoiApi {

    /**
     * distance is the radius in metres; lat/lng the map's centre and userLat/userLng the user's
     * place, in degrees. The map request has no switch for all, so the server decides the groups.
     */
    public static void searchNearby(Context context, int distance, boolean all, double lat, double lng,
                                    double userLat, double userLng, final ResultCallback<List<AggregatePoi>> callback) {
        MapBin bin = new MapBin();
        bin.lat = (long) (lat * 1E06);
        bin.lng = (long) (lng * 1E06);
        bin.userlat = (long) (userLat * 1E06);
        bin.userlng = (long) (userLng * 1E06);
        bin.radius = distance;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<MapTaskRes>() {
            @Override
            public void onRequestFinish(MApiRequest<MapTaskRes> request, MapTaskRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                List<AggregatePoi> pois = new ArrayList<AggregatePoi>();
                if (res.data != null) {
                    for (MapTask task : res.data) {
                        pois.add(toAggregatePoi(task));
                    }
                }
                callback.onSuccess(pois);
            }

            @Override
            public void onRequestFailed(MApiRequest<MapTaskRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    private static AggregatePoi toAggregatePoi(MapTask task) {
        AggregatePoi poi = new AggregatePoi();
        poi.setType(task.type == 0 ? AggregatePoi.TYPE_POI : AggregatePoi.TYPE_POIS);
        poi.setId((int) task.poiId);
        poi.setPointName(task.pointName);
        poi.setAddress(task.address);
        // The server's coordinates are degrees times 1E6.
        poi.setLatitude(task.lat / 1E06);
        poi.setLongitude(task.lng / 1E06);
        int price = toFen(task.maxPrice);
        poi.setPrice(price);
        poi.setNotFoundPrice(toFen(task.notFoundPrice));
        PriceItem priceItem = new PriceItem();
        priceItem.setPrice(price);
        poi.setPriceItem(priceItem);
        return poi;
    }

    /** A price in yuan as the server writes it ("8.00"); none or unreadable is 0. */
    static int toFen(String yuan) {
        if (TextUtils.isEmpty(yuan)) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
