package com.sankuai.meituan.pai.street.api;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.apimodel.HomepagesearchBin;
import com.sankuai.meituan.pai.model.HomePageSearchRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.datarequest.params.RequestParams;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The points around a place whose name holds a keyword, a page at a time, through the app's
 * search request (task/homepagesearch): its exact matches first, then the similar ones.
 */
public class PoiSearchClient {

    public interface PoiSearchCallback {
        void onSuccess(List<StreetPoi> list);

        void onFailure(Exception e);
    }

    /**
     * params: longitude and latitude (degrees times 1E6), pointName (optional), offset and limit
     * (the page).
     */
    public static void search(Context context, RequestParams params, final PoiSearchCallback callback) {
        HomepagesearchBin bin = request(params);
        final int offset = TextUtils.isEmpty(params.get("offset")) ? 0 : Integer.parseInt(params.get("offset"));
        final int limit = TextUtils.isEmpty(params.get("limit")) ? 20 : Integer.parseInt(params.get("limit"));
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<HomePageSearchRes>() {
            @Override
            public void onRequestFinish(MApiRequest<HomePageSearchRes> request, HomePageSearchRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure(new Exception(res == null ? "no answer" : res.msg));
                    return;
                }
                List<StreetPoi> all = toStreetPois(res);
                int from = Math.min(offset, all.size());
                callback.onSuccess(new ArrayList<StreetPoi>(all.subList(from, Math.min(from + limit, all.size()))));
            }

            @Override
            public void onRequestFailed(MApiRequest<HomePageSearchRes> request, SimpleMsg msg) {
                callback.onFailure(new Exception(msg == null ? "request failed" : msg.toString()));
            }
        });
    }

    /** The search request for the params' place (longitude, latitude) and name (pointName). */
    public static HomepagesearchBin request(RequestParams params) {
        HomepagesearchBin bin = new HomepagesearchBin();
        bin.lng = Long.valueOf(params.get("longitude"));
        bin.lat = Long.valueOf(params.get("latitude"));
        bin.keyword = params.get("pointName");
        bin.cacheType = CacheType.DISABLED;
        return bin;
    }

    /** The answer's points: its exact matches, then the similar ones. */
    public static List<StreetPoi> toStreetPois(HomePageSearchRes res) {
        List<StreetPoi> all = new ArrayList<StreetPoi>();
        addAll(all, res.accurateTaskList);
        addAll(all, res.similarTaskList);
        return all;
    }

    private static void addAll(List<StreetPoi> list, Task[] tasks) {
        if (tasks != null) {
            for (Task task : tasks) {
                list.add(toStreetPoi(task));
            }
        }
    }

    /** A task's point: the first of its tasks is the one to shoot; a point without one has 0. */
    static StreetPoi toStreetPoi(Task task) {
        JsonObject poi = new JsonObject();
        poi.addProperty("id", task.poiId);
        poi.addProperty("poiId", task.poiId);
        poi.addProperty("taskId", task.taskIds != null && task.taskIds.length > 0 ? task.taskIds[0] : 0);
        poi.addProperty("pointName", task.pointName);
        poi.addProperty("address", task.address);
        poi.addProperty("latitude", task.lat);
        poi.addProperty("longitude", task.lng);
        poi.addProperty("distance", task.distance);
        poi.addProperty("priceRange", task.minPrice + "-" + task.maxPrice);
        return new Gson().fromJson(poi, StreetPoi.class);
    }
}
