/*
 * Saves a point by reading the point and its photos from the bundle and turning every photo into a
 * SavePhotoInfo. Both are serialized to JSON in an uncached ClaimpoiBin request. A successful
 * answer becomes a NewPoiSaveResult holding the saved point's id and a list of similar points,
 * which is empty unless the server reports duplicate level 1. Either onSuccess or onFailure is
 * called on the callback given to the constructor.
 */
package com.sankuai.meituan.pai.street.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.apimodel.ClaimpoiBin;
import com.sankuai.meituan.pai.model.ClaimPoiRes;
import com.sankuai.meituan.pai.model.DupPoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.NewPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves a new point with its photos through the app's claim request (poi/claimpoi), as the find-store
 * screen does: the answer is the saved point's id, and, when the server finds it already recorded
 * (dupLevel 1), the similar points.
 */
public class PoiSubmitTask {

    /**
     * Receives the outcome of submit; onFailure's message is null when the request failed or no
     * answer came back.
     */
    public interface Callback {
        void onSuccess(NewPoiSaveResult result);

        void onFailure(String message);
    }

    private final Context context;
    private final Callback callback;

    public PoiSubmitTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * bundle: "poi_info" (a PoiInfo) and "photo_info" (the photo list: SavePhotoInfo from the street
     * screens, PhotoInfo from the mall screens, sent as SavePhotoInfo).
     */
    public void submit(Bundle bundle) {
        // A missing PoiInfo is not rejected here; Gson then serializes it as the JSON literal
        // null.
        PoiInfo poiInfo = bundle.getParcelable("poi_info");
        List<Parcelable> given = bundle.getParcelableArrayList("photo_info");
        List<SavePhotoInfo> photos = new ArrayList<SavePhotoInfo>();
        // A missing photo list is sent as an empty JSON array.
        for (Parcelable photo : given == null ? new ArrayList<Parcelable>() : given) {
            // Mall PhotoInfo entries are converted, and every other entry is cast to
            // SavePhotoInfo, so an element of any other Parcelable type throws ClassCastException.
            photos.add(photo instanceof PhotoInfo ? ((PhotoInfo) photo).toSavePhotoInfo() : (SavePhotoInfo) photo);
        }
        ClaimpoiBin bin = new ClaimpoiBin();
        bin.poiinfo = new Gson().toJson(poiInfo);
        bin.photolist = new Gson().toJson(photos);
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<ClaimPoiRes>() {
            @Override
            public void onRequestFinish(MApiRequest<ClaimPoiRes> request, ClaimPoiRes res) {
                // Code 0 without data still counts as a failure, and the server's message, if any,
                // is passed on.
                if (res == null || res.code != 0 || res.data == null) {
                    callback.onFailure(res == null ? null : res.msg);
                    return;
                }
                NewPoiSaveResult result = new NewPoiSaveResult();
                // The saved point's id is the answer's rawPoiId.
                result.setZbPoiId(res.data.rawPoiId);
                List<StreetPoi> similars = new ArrayList<StreetPoi>();
                // Similar points are read only at dupLevel 1. At any other level the list stays
                // empty, even if the answer carries similars.
                if (res.data.dupLevel == 1 && res.data.similars != null) {
                    for (DupPoiInfo dup : res.data.similars) {
                        similars.add(toStreetPoi(dup));
                    }
                }
                result.setSimilars(similars);
                callback.onSuccess(result);
            }

            @Override
            public void onRequestFailed(MApiRequest<ClaimPoiRes> request, SimpleMsg msg) {
                // No message is passed, so the caller has to supply its own error text.
                callback.onFailure(null);
            }
        });
    }

    /** A recorded point has no task to shoot: its task id is 0. */
    private static StreetPoi toStreetPoi(DupPoiInfo dup) {
        // Builds the StreetPoi from a JsonObject via Gson, matching fields by name as
        // PoiSearchClient.toStreetPoi does. Unlike that method, it sets neither a taskId nor a
        // priceRange.
        JsonObject poi = new JsonObject();
        // id and poiId both get the recorded point's id.
        poi.addProperty("id", dup.poiId);
        poi.addProperty("poiId", dup.poiId);
        poi.addProperty("pointName", dup.pointName);
        poi.addProperty("address", dup.address);
        poi.addProperty("latitude", dup.latitude);
        poi.addProperty("longitude", dup.longitude);
        poi.addProperty("distance", dup.distance);
        return new Gson().fromJson(poi, StreetPoi.class);
    }
}
