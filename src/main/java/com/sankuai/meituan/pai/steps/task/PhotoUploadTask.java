package com.sankuai.meituan.pai.steps.task;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.model.ClaimTaskRes;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.steps.api.PoiSaveApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves a task's photos with the place they were taken, through the app's claim request
 * (task/claimtask, as the task screen saves its shots): the task's id, the photos and the
 * location as the record, and the point moved on the map as the adjusted place. The claimed user
 * task's id goes into the bundle ("user_task_id"), and the pages then commit the photos as that
 * task's submit through upload/DataManager's queue.
 */
public class PhotoUploadTask {

    public interface OnPhotoUploadFinish {
        void onFinish(boolean success, String errorMessage);
    }

    private final Context context;
    private final OnPhotoUploadFinish callback;

    public PhotoUploadTask(Context context, OnPhotoUploadFinish callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * bundle: "task_id", "photo_info" (the SavePhotoInfo list), "claim_price", "longitude",
     * "latitude", "accuracy", "adjust_longitude" and "adjust_latitude" (degrees times 1E6).
     */
    public void start(final Bundle bundle) {
        List<SavePhotoInfo> photos = bundle.getParcelableArrayList("photo_info");
        Gson gson = new Gson();
        JsonObject record = new JsonObject();
        record.add("photos", gson.toJsonTree(photos == null ? new ArrayList<SavePhotoInfo>() : photos));
        record.addProperty("claimPrice", bundle.getInt("claim_price"));
        record.addProperty("longitude", bundle.getInt("longitude"));
        record.addProperty("latitude", bundle.getInt("latitude"));
        record.addProperty("accuracy", bundle.getInt("accuracy"));
        PoiSaveApi.claimTask(context, bundle.getLong("task_id"), bundle.getInt("adjust_latitude"),
                bundle.getInt("adjust_longitude"), gson.toJson(record), new ModelRequestHandler<ClaimTaskRes>() {
            @Override
            public void onRequestFinish(MApiRequest<ClaimTaskRes> request, ClaimTaskRes res) {
                if (res != null && res.code == 0 && res.data != null && res.data.userTaskIds != null
                        && res.data.userTaskIds.length > 0) {
                    // the claimed user task, whose submit the page's commit is
                    bundle.putLong("user_task_id", res.data.userTaskIds[0]);
                    callback.onFinish(true, null);
                } else {
                    callback.onFinish(false, res == null ? null : res.msg);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ClaimTaskRes> request, SimpleMsg msg) {
                callback.onFinish(false, msg == null ? null : msg.getContent());
            }
        });
    }
}
