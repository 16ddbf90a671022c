/*
 * Loads the task list screen's groups in two requests run one after the other: the top groups
 * request answers first, its groups become the sticks, and only then is the group list requested,
 * with the sticks carried along. The callback hears once, either with a TaskGroups holding both
 * lists and the total count, or with a failure from whichever step failed first.
 */
package com.sankuai.meituan.pai.poi.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.GetopgroupsBin;
import com.sankuai.meituan.pai.apimodel.GettoptaskgroupsBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.TaskGroupData;
import com.sankuai.meituan.pai.model.TopGroupRes;
import com.sankuai.meituan.pai.model.TopTaskGroup;
import com.sankuai.meituan.pai.model.TopTaskGroupRes;
import com.sankuai.meituan.pai.network.api.model.TaskGroups;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The task groups near a place, for the task list screen: the top groups (gettoptaskgroups) as the
 * sticks, then the groups with their task count (getopgroups) as the list.
 */
public class TaskGroupApi {

    /** lng/lat in degrees times 1E6. A failed request of either fails the load. */
    public static void load(final Context context, final int lng, final int lat, final ResultCallback<TaskGroups> callback) {
        GettoptaskgroupsBin topBin = new GettoptaskgroupsBin();
        // The top groups request is sent with no position and no cache.
        topBin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(topBin.getRequest(), new ModelRequestHandler<TopTaskGroupRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TopTaskGroupRes> request, TopTaskGroupRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                ArrayList<TaskGroupData> sticks = new ArrayList<TaskGroupData>();
                // Only id, name and child group ids are copied from each top group; a missing list
                // gives no sticks, and the load still goes on.
                if (res.data != null) {
                    for (TopTaskGroup top : res.data) {
                        TaskGroupData stick = new TaskGroupData();
                        stick.groupId = top.groupId;
                        stick.groupName = top.groupName;
                        stick.childGroupIds = top.childGroupIds;
                        sticks.add(stick);
                    }
                }
                // The second request starts from inside the first one's answer, so it never runs
                // when the first fails.
                loadGroups(context, lng, lat, sticks, callback);
            }

            @Override
            public void onRequestFailed(MApiRequest<TopTaskGroupRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    /**
     * lng and lat arrive as degrees times 1E6, for example 116.397 degrees as 116397000, and go to
     * the request unchanged.
     */
    private static void loadGroups(Context context, int lng, int lat, final ArrayList<TaskGroupData> sticks,
                                   final ResultCallback<TaskGroups> callback) {
        GetopgroupsBin bin = new GetopgroupsBin();
        bin.lat = lat;
        bin.lng = lng;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<TopGroupRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TopGroupRes> request, TopGroupRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                TaskGroups groups = new TaskGroups();
                groups.stickList = sticks;
                groups.list = new ArrayList<TaskGroupData>();
                // With no data in the answer the list stays empty and totalCnt keeps the value a
                // new TaskGroups starts with.
                if (res.data != null) {
                    groups.totalCnt = res.data.totalCount;
                    if (res.data.groupList != null) {
                        // The server's group array is added as it comes, in its own order.
                        groups.list.addAll(Arrays.asList(res.data.groupList));
                    }
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onRequestFailed(MApiRequest<TopGroupRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }
}
