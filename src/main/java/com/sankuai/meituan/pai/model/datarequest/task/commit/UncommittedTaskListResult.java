/*
 * Wraps the uncommitted task/POI list returned by a request. list stays null until it is set, so
 * callers should check for null as well as for an empty list.
 */
package com.sankuai.meituan.pai.model.datarequest.task.commit;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

/**
 * uncommittedtasklist result
 */
@JsonBean
public class UncommittedTaskListResult {

    private List<NotSubmitTaskOrPoiVo> list; // 未提交清单列表

    public List<NotSubmitTaskOrPoiVo> getList() {
        return list;
    }

    public void setList(List<NotSubmitTaskOrPoiVo> list) {
        this.list = list;
    }
}
