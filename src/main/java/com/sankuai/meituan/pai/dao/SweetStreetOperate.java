/*
 * Static entry points over the shared SweetStreetManager instance, fetched on each call with the
 * application context. Before inserts and updates they derive the IS_EDIT flag from the bean's
 * NOT_FRONT_IMAGE value and POI name. A picture-type code is mapped onto either the full task
 * query or an IS_EDIT filter. The other calls pass straight through.
 */
package com.sankuai.meituan.pai.dao;

import android.text.TextUtils;

import com.sankuai.meituan.pai.base.PaiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作类
 */
public class SweetStreetOperate {

    /**
     * Picture-type codes accepted by queryLove(long, int): 0 for all rows, 1 for rows with IS_EDIT
     * 1, 2 for rows with IS_EDIT 0.
     */
    private static final int PIC_TYPE_ALL = 0;
    private static final int PIC_TYPE_ed = 1;
    private static final int PIC_TYPE_un = 2;

    /**
     * 添加一条捕捉记录
     *
     * @param sweetStreetBean sweetstreet
     */
    public static void insertStreet(SweetStreet sweetStreetBean) {

        // isEdit is true when NOT_FRONT_IMAGE is -1, or when it is 0 and the POI name is null or
        // empty; such records are stored with IS_EDIT 0, and all others with 1. For example,
        // NOT_FRONT_IMAGE 0 with a POI name set gives IS_EDIT 1.
        boolean isEdit = (sweetStreetBean.getNotFrontImage() == -1 || (sweetStreetBean.getNotFrontImage() == 0 && TextUtils.isEmpty(sweetStreetBean.getPoiName())));
        sweetStreetBean.setIsEdit(isEdit == true ? 0 : 1);
        SweetStreetManager.getInstance(PaiApplication.getAppContext()).insertStreet(sweetStreetBean);
    }

    /**
     * 查询所有的收藏夹 未收藏夹
     *
     * @param TaskId 工单id
     * @return list
     */
    public static List<SweetStreet> queryLove(long TaskId) {
        return SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryLove(TaskId);
    }


    /**
     * 删除一条操作记录
     *
     * @param _id id
     */
    public static void deleteStreet(long _id) {
        SweetStreetManager.getInstance(PaiApplication.getAppContext()).deleteStreet(_id);
    }

    /**
     * 按类型查询
     *
     * @param TaskId    TaskId
     * @param itemsType type
     * @return list
     */
    public static List<SweetStreet> queryLove(long TaskId, int itemsType) {
        List<SweetStreet> list = null;

        // Any code other than 0 or 1 falls into the IS_EDIT 0 branch, the same as PIC_TYPE_un.
        switch (itemsType) {
            case PIC_TYPE_ALL:
                list = SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryLove(TaskId);
                break;
            case PIC_TYPE_ed:
                list = SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryLoveType(TaskId, 1);
                break;
            case PIC_TYPE_un:
            default:
                list = SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryLoveType(TaskId, 0);
                break;
        }
        return list;
    }

    /**
     * 查询最后一条
     *
     * @param taskid TaskId()
     * @return SweetStreet
     */
    public static SweetStreet queryLastStreet(long taskid) {
        return SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryLastCapture(taskid);
    }

    /***
     * 验证是否还有没有完成的
     *
     * @param listID list
     * @return  list
     */
    public static List<SweetStreet> queryCheckIsCommit(ArrayList<Long> listID) {
        // Repeats the manager's own check: null or empty input gives null.
        if (null == listID || listID.size() == 0)
            return null;
        return SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryCheckIsCommit(listID);
    }


    /***
     * 验证是否还有没有完成的
     *
     * @param TaskID  工单id
     * @return
     */
    public static boolean queryCheckIsCommit(Long TaskID) {
        return SweetStreetManager.getInstance(PaiApplication.getAppContext()).queryCheckIsCommit(TaskID);
    }

    /**
     * 更新某条记录
     *
     * @param sweetStreetBean
     */
    public static void updateSweet(SweetStreet sweetStreetBean) {
        // Same IS_EDIT rule as insertStreet, so the flag is recomputed before every column of the
        // row is rewritten.
        boolean isEdit = (sweetStreetBean.getNotFrontImage() == -1 || (sweetStreetBean.getNotFrontImage() == 0 && TextUtils.isEmpty(sweetStreetBean.getPoiName())));
        sweetStreetBean.setIsEdit(isEdit == true ? 0 : 1);
        SweetStreetManager.getInstance(PaiApplication.getAppContext()).updateSweet(sweetStreetBean);
    }


    /**
     * 删除任务
     *
     * @param TaskID 工单id
     */
    public static void deletelistStreet(long TaskID) {
        SweetStreetManager.getInstance(PaiApplication.getAppContext()).deletelistStreet(TaskID);
    }


    /**
     * 更新某条记录
     *
     * @param sweetStreetBean
     */
    public static void updateSweetWithTime(SweetStreet sweetStreetBean) {
        // The flag is recomputed on the bean, but the manager's time-based update writes only
        // THUMBNAIL, so IS_EDIT in the table stays as it was.
        boolean isEdit = (sweetStreetBean.getNotFrontImage() == -1 || (sweetStreetBean.getNotFrontImage() == 0 && TextUtils.isEmpty(sweetStreetBean.getPoiName())));
        sweetStreetBean.setIsEdit(isEdit == true ? 0 : 1);
        SweetStreetManager.getInstance(PaiApplication.getAppContext()).updateSweetWithTime(sweetStreetBean);
    }
}
