/*
 * Flattens an unsubmitted POI, task or street-snap model into a target ID string, a type constant
 * and a list of local photo paths for ImageTaskManager. create picks the branch by the model's
 * runtime class and calls the matching collector. Each collector trims paths and drops blank ones,
 * and returns an empty list when its source is missing.
 */
package com.sankuai.meituan.pai.mine.loader.task;

import android.text.TextUtils;

import com.dianping.model.BasicModel;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;

import java.util.ArrayList;
import java.util.List;

public class FormatDetail {
    private String targetId;
    private List<String> photoPaths;
    /**
     * Stays -1, with a null ID and null paths, when create gets a model of none of the three
     * classes.
     */
    private int type = -1;

    public final static int TYPE_POI = 1;
    public final static int TYPE_TASK = 2;
    public final static int TYPE_STREET_SNAP = 3;
    private FormatDetail() {}

    /**
     * Returns null only for null input.
     */
    public static FormatDetail create(BasicModel detail) {
        if (detail == null) {
            return null;
        }
        FormatDetail formatDetail = new FormatDetail();
        if (detail instanceof NonSubmitPoiDetail) {
            formatDetail.photoPaths = collectPoiPaths((NonSubmitPoiDetail) detail);
            // The ID is turned into a string by concatenation, as in 1024 → "1024"; this string is
            // the key ImageTaskManager uses in its maps.
            formatDetail.targetId = ((NonSubmitPoiDetail) detail).rawPoiId + "";
            formatDetail.type = TYPE_POI;
        } else if (detail instanceof NonSubmitTaskDetail) {
            formatDetail.targetId = ((NonSubmitTaskDetail) detail).userTaskId + "";
            formatDetail.photoPaths = collectTaskPaths((NonSubmitTaskDetail) detail);
            formatDetail.type = TYPE_TASK;
        } else if (detail instanceof NonSubmitStreetSnapDetail) {
            // Street snaps take their target ID from userTaskId but their photos from a lookup by
            // taskId.
            formatDetail.targetId =((NonSubmitStreetSnapDetail) detail).userTaskId + "";
            formatDetail.photoPaths = collectStreetPaths((NonSubmitStreetSnapDetail) detail);
            formatDetail.type = TYPE_STREET_SNAP;
        }
        return formatDetail;
    }

    private static List<String> collectPoiPaths(NonSubmitPoiDetail poiDetail) {
        List<String> pathList = new ArrayList<>();

        if (poiDetail == null || poiDetail.localPhotoList == null) {
            return pathList;
        }

        for (int i = 0; i < poiDetail.localPhotoList.length; i++) {
            // A path of only spaces is skipped, and kept paths are stored trimmed, e.g. " /a.jpg "
            // becomes "/a.jpg".
            if (!TextUtils.isEmpty(poiDetail.localPhotoList[i].path.trim())) {
                pathList.add(poiDetail.localPhotoList[i].path.trim());
            }
        }

        return pathList;
    }

    private static List<String> collectStreetPaths(NonSubmitStreetSnapDetail streetDetail) {
        List<String> pathList = new ArrayList<>();

        if (null == streetDetail) {
            return pathList;
        }

        // Photos come from SweetStreetOperate.queryLove for the snap's taskId, not from the detail
        // itself; a null or empty result gives an empty list.
        List<SweetStreet> sweetLoveOrderse = SweetStreetOperate.queryLove(streetDetail.taskId);

        if (null != sweetLoveOrderse && sweetLoveOrderse.size() > 0) {
            for (int i = 0; i < sweetLoveOrderse.size(); i++) {
                if (!TextUtils.isEmpty(sweetLoveOrderse.get(i).getPath().trim())) {
                    pathList.add(sweetLoveOrderse.get(i).getPath().trim());
                }
            }
        }

        return pathList;
    }

    /**
     * Reads one photo path per compsTemps entry, with the same trim-and-skip rule as POI photos.
     */
    private static List<String> collectTaskPaths(NonSubmitTaskDetail taskDetail) {
        List<String> pathList = new ArrayList<>();

        if (taskDetail == null || taskDetail.compsTemps == null) {
            return pathList;
        }

        for (int i = 0; i < taskDetail.compsTemps.length; i++) {
            if (!TextUtils.isEmpty(taskDetail.compsTemps[i].photoPath.trim())) {
                pathList.add(taskDetail.compsTemps[i].photoPath.trim());
            }
        }

        return pathList;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getType() {
        return type;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }
}
