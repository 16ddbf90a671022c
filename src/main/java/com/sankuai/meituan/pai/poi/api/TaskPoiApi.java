/*
 * Requests one page of a group's store tasks around a place, uncached, and turns each returned
 * task into a single-store AggregatePoi handed back as a TaskPoi. The callback gets the list,
 * empty when the answer holds no tasks, or a failure when the request fails or answers with a
 * non-zero code.
 */
package com.sankuai.meituan.pai.poi.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.TasklistBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskListRes;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the store tasks of a group around a place (the app's task/tasklist request), each as
 * a task point.
 */
public class TaskPoiApi {

    /** radius in metres, lng/lat in degrees times 1E6, page from 1. */
    public static void load(Context context, int radius, int lng, int lat, String groupId, int page, int size,
                            final ResultCallback<List<TaskPoi>> callback) {
        TasklistBin bin = new TasklistBin();
        bin.lng = (long) lng;
        bin.lat = (long) lat;
        // The search centre is also sent as the user's place.
        bin.userlng = (long) lng;
        bin.userlat = (long) lat;
        bin.radius = radius;
        // groupId goes to the request's groupids field exactly as given.
        bin.groupids = groupId;
        bin.page = page;
        bin.size = size;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<TaskListRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TaskListRes> request, TaskListRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                List<TaskPoi> pois = new ArrayList<TaskPoi>();
                // Missing data or a missing task list gives an empty page, not a failure.
                if (res.data != null && res.data.taskList != null) {
                    for (Task task : res.data.taskList) {
                        pois.add(toTaskPoi(task));
                    }
                }
                callback.onSuccess(pois);
            }

            @Override
            public void onRequestFailed(MApiRequest<TaskListRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    private static TaskPoi toTaskPoi(Task task) {
        AggregatePoi poi = new AggregatePoi();
        // Each list entry is a single store, so the type is always the single-point one, unlike
        // the map's groups.
        poi.setType(AggregatePoi.TYPE_POI);
        poi.setId((int) task.poiId);
        poi.setPointName(task.pointName);
        poi.setAddress(task.address);
        // The server's coordinates are degrees times 1E6, so 39908000 becomes 39.908.
        poi.setLatitude(task.lat / 1E06);
        poi.setLongitude(task.lng / 1E06);
        // Prices arrive as yuan strings and become hundredths of a yuan, so "8.00" is 800 and an
        // empty or unreadable price is 0. The same value fills the price item that the list row
        // reads.
        int price = NearbyPoiApi.toFen(task.maxPrice);
        poi.setPrice(price);
        poi.setNotFoundPrice(NearbyPoiApi.toFen(task.notFoundPrice));
        PriceItem priceItem = new PriceItem();
        priceItem.setPrice(price);
        poi.setPriceItem(priceItem);
        return poi;
    }
}
