package com.sankuai.meituan.pai.steps.api;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.apimodel.ClaimtaskBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.ClaimTaskRes;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.CheckPoiSaveResult;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.List;

/**
 * Saves what a take-photo page shot for a task (the store not found, or found next door) through
 * the app's task claim (task/claimtask, as the task page saves): the task's id, the adjusted point,
 * and the page's content as the claim's compstemp JSON (where the first photo was shot, the comment,
 * the reason or the dropped photos' hashes, the photo list). No file names a save path of its own for
 * these pages, so the claim and the compstemp fields are a guess. The answer's first user task id is
 * the saved record.
 */
public class PoiSaveApi {

    /** The not-found page: the reason the store could not be found. */
    public static void checkPoiSave(Context context, long taskId, int latitude, int longitude, int adjustLatitude,
                                    int adjustLongitude, String comment, String reason, List<SavePhotoInfo> photos,
                                    ResultCallback<CheckPoiSaveResult> callback) {
        JsonObject comps = content(latitude, longitude, comment, photos);
        comps.addProperty("reason", reason);
        claim(context, taskId, adjustLatitude, adjustLongitude, comps, callback);
    }

    /** The neighbour page: the hashes of photos the user dropped, if any. */
    public static void savePoi(Context context, long taskId, int latitude, int longitude, int adjustLatitude,
                               int adjustLongitude, String comment, List<String> cancelHashIds, List<SavePhotoInfo> photos,
                               ResultCallback<CheckPoiSaveResult> callback) {
        JsonObject comps = content(latitude, longitude, comment, photos);
        comps.add("cancelHashIds", new Gson().toJsonTree(cancelHashIds));
        claim(context, taskId, adjustLatitude, adjustLongitude, comps, callback);
    }

    private static JsonObject content(int latitude, int longitude, String comment, List<SavePhotoInfo> photos) {
        JsonObject comps = new JsonObject();
        comps.addProperty("latitude", latitude);
        comps.addProperty("longitude", longitude);
        comps.addProperty("comment", comment);
        comps.add("photolist", new Gson().toJsonTree(photos));
        return comps;
    }

    private static void claim(Context context, long taskId, int adjustLatitude, int adjustLongitude, JsonObject comps,
                              final ResultCallback<CheckPoiSaveResult> callback) {
        claimTask(context, taskId, adjustLatitude, adjustLongitude, comps.toString(), new ModelRequestHandler<ClaimTaskRes>() {
            @Override
            public void onRequestFinish(MApiRequest<ClaimTaskRes> request, ClaimTaskRes res) {
                if (res == null || res.code != 0 || res.data == null
                        || res.data.userTaskIds == null || res.data.userTaskIds.length == 0) {
                    callback.onFailure();
                    return;
                }
                CheckPoiSaveResult result = new CheckPoiSaveResult();
                result.setUserTaskId(res.data.userTaskIds[0]);
                callback.onSuccess(result);
            }

            @Override
            public void onRequestFailed(MApiRequest<ClaimTaskRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    /** The task claim itself: the task, the adjusted point (degrees times 1E6) and the record as compstemp. */
    public static void claimTask(Context context, long taskId, int adjustLatitude, int adjustLongitude, String compstemp,
                                 ModelRequestHandler<ClaimTaskRes> handler) {
        ClaimtaskBin bin = new ClaimtaskBin();
        bin.poiid = (int) taskId;
        bin.adjlat = (long) adjustLatitude;
        bin.adjlng = (long) adjustLongitude;
        bin.compstemp = compstemp;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), handler);
    }
}
