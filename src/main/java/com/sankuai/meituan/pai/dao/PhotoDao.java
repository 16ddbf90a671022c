package com.sankuai.meituan.pai.dao;

import java.util.List;

/**
 * The street photos that a task keeps on the device (the SweetStreet table), by task id.
 */
public class PhotoDao {

    private PhotoDao() {
    }

    /** Every photo that the task keeps. */
    public static List<SweetStreet> queryByTaskId(long taskId) {
        return SweetStreetOperate.queryLove(taskId);
    }

    /** Removes one photo, by its row id. */
    public static void deleteStreetPhoto(long id) {
        SweetStreetOperate.deleteStreet(id);
    }

    /** Removes every photo of the task. */
    public static void deleteByTaskId(long taskId) {
        SweetStreetOperate.deletelistStreet(taskId);
    }
}
