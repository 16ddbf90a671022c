/*
 * Reduces one of four model classes to an id, a type code and a list of image paths for
 * ImageTaskManager.submitModel. fromModel picks a branch by runtime class. The POI, guide-task and
 * street-snap detail models map to the fixed types 1, 2 and 3. UserTaskNonSubmit takes its type
 * from taskType and uses it to choose where the paths come from. Each collector trims every path
 * and drops blank ones, and street-snap paths come from a SweetStreetOperate.queryLove lookup by
 * taskId rather than from the model's own fields.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.text.TextUtils;

import com.dianping.model.BasicModel;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;

import java.util.ArrayList;
import java.util.List;

/**
 * description：格式化模型并收集图片</br>
 */
public class FormatDetail {
    /**
     * Type codes, also compared with UserTaskNonSubmit.taskType and used by ImageTaskManager as
     * the group id of the upload task.
     */
    public static final int TYPE_POI = 1;    // POI
    public static final int TYPE_TASK = 2;   // 指引任务
    public static final int TYPE_STREET_SNAP = 3;   // 街拍任务

    /**
     * String form of the model's id, used as the key in ImageTaskManager's progress map; for
     * example rawPoiId 123 gives "123".
     */
    private String id;
    /**
     * Stays -1 when the model matches none of the four classes.
     */
    private int type = -1;
    /**
     * Left null when no branch collects paths: an unmatched class, or a taskType other than 1, 2
     * or 3.
     */
    private List<String> paths;

    private FormatDetail(){
    }

    public static FormatDetail fromModel(BasicModel basicModel) {
        // Null gives null; any other object gives a detail, even if no branch matched.
        if (basicModel == null)
            return null;
        FormatDetail detail = new FormatDetail();
        if (basicModel instanceof NonSubmitPoiDetail) {
            NonSubmitPoiDetail model = (NonSubmitPoiDetail) basicModel;
            detail.paths = collectPoiPaths(model);
            detail.id = "" + model.rawPoiId;
            detail.type = TYPE_POI;
        } else if (basicModel instanceof NonSubmitTaskDetail) {
            NonSubmitTaskDetail model = (NonSubmitTaskDetail) basicModel;
            detail.id = "" + model.userTaskId;
            detail.paths = collectTaskPhotoPaths(model);
            detail.type = TYPE_TASK;
        } else if (basicModel instanceof NonSubmitStreetSnapDetail) {//街拍任务详情
            NonSubmitStreetSnapDetail model = (NonSubmitStreetSnapDetail) basicModel;
            detail.id = "" + model.userTaskId;
            detail.paths = collectStreetSnapPaths(model);
            detail.type = TYPE_STREET_SNAP;
        } else if (basicModel instanceof UserTaskNonSubmit) {
            UserTaskNonSubmit model = (UserTaskNonSubmit) basicModel;
            detail.id = String.valueOf(model.userTaskId);
            // taskType is copied as it is, so a value outside 1 to 3 becomes the type while the
            // switch leaves paths null.
            detail.type = model.taskType;
            switch (model.taskType) {
                case TYPE_POI:  // POI
                    // Type 1 reads compTemps and type 2 reads rawPoiTemps, not the same fields as
                    // the matching detail models above.
                    detail.paths = collectCompPhotoPaths(model);
                    break;
                case TYPE_TASK: // 指引任务
                    detail.paths = collectRawPoiPaths(model);
                    break;
                case TYPE_STREET_SNAP:  // 街拍任务
                    detail.paths = collectTaskStreetPaths(model);
                    break;
            }
        }
        return detail;
    }

    /**
     * 收集POI提交图片信息
     */
    private static List<String> collectPoiPaths(NonSubmitPoiDetail detail) {
        List<String> paths = new ArrayList<>();
        // A null model or null array yields an empty list, never null.
        if (detail == null || detail.localPhotoList == null) return paths;
        // Each path is trimmed before the emptiness check and stored trimmed, so "  /a.jpg " is
        // kept as "/a.jpg" and "   " is dropped.
        for (int i = 0; i < detail.localPhotoList.length; i++)
            if (!TextUtils.isEmpty(detail.localPhotoList[i].path.trim()))
                paths.add((detail.localPhotoList[i]).path.trim());
        return paths;
    }

    /**
     * 获取compTemps中的图片路径集合
     */
    private static List<String> collectCompPhotoPaths(UserTaskNonSubmit model) {
        List<String> paths = new ArrayList<>();
        if (model == null || model.compTemps == null) return paths;
        // Same trim-and-drop rule, applied to each photoPath in compTemps.
        for (int i = 0; i < model.compTemps.length; i++)
            if (!TextUtils.isEmpty(model.compTemps[i].photoPath.trim()))
                paths.add(model.compTemps[i].photoPath.trim());
        return paths;
    }

    /**
     * 获取指引任务详情的图片路径集合
     */
    private static List<String> collectTaskPhotoPaths(NonSubmitTaskDetail detail) {
        List<String> paths = new ArrayList<>();
        if (detail == null || detail.compsTemps == null) return paths;
        // Same trim-and-drop rule, applied to each photoPath in compsTemps.
        for (int i = 0; i < detail.compsTemps.length; i++)
            if (!TextUtils.isEmpty(detail.compsTemps[i].photoPath.trim()))
                paths.add(detail.compsTemps[i].photoPath.trim());
        return paths;
    }


    /**
     * 获取原始POI的图片路径集合
     */
    private static List<String> collectRawPoiPaths(UserTaskNonSubmit model) {
        List<String> paths = new ArrayList<>();
        if (model == null || model.rawPoiTemps == null) return paths;
        // Same trim-and-drop rule, applied to each path in rawPoiTemps.
        for (int i = 0; i < model.rawPoiTemps.length; i++)
            if (!TextUtils.isEmpty(model.rawPoiTemps[i].path.trim()))
                paths.add(model.rawPoiTemps[i].path.trim());
        return paths;
    }

    /**
     * 收集街拍任务图片路径
     */
    private static List<String> collectStreetSnapPaths(NonSubmitStreetSnapDetail detail) {
        List<String> paths = new ArrayList<>();
        if (detail == null) return paths;
        // Photos are looked up with the model's taskId, not the userTaskId that supplies the
        // detail id; a null or empty result gives an empty list.
        List<SweetStreet> photoes = SweetStreetOperate.queryLove(detail.taskId);
        if (photoes == null || photoes.size() <= 0) return paths;
        for (int i = 0; i < photoes.size(); i++) {
            if (!TextUtils.isEmpty(photoes.get(i).getPath().trim()))
                paths.add(photoes.get(i).getPath().trim());
        }
        return paths;
    }


    /**
     * 获取街拍任务图片信息
     */
    private static List<String> collectTaskStreetPaths(UserTaskNonSubmit model) {
        List<String> paths = new ArrayList<>();
        if (model == null) return paths;
        // Same lookup and filtering as collectStreetSnapPaths, keyed by taskId.
        List<SweetStreet> photoes = SweetStreetOperate.queryLove(model.taskId);
        if (photoes == null || photoes.size() <= 0) return paths;
        for (int i = 0; i < photoes.size(); i++) {
            if (!TextUtils.isEmpty(photoes.get(i).getPath().trim()))
                paths.add(photoes.get(i).getPath().trim());
        }
        return paths;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public List<String> getPaths() {
        return paths;
    }
}
