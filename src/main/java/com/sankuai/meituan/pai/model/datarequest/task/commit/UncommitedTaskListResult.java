/*
 * Wraps the list of not-yet-submitted task or POI entries (NotSubmitTaskOrPoiVo); the list stays
 * null until setList is called.
 */
package com.sankuai.meituan.pai.model.datarequest.task.commit;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class UncommitedTaskListResult {
    private List<NotSubmitTaskOrPoiVo> list;

    public List<NotSubmitTaskOrPoiVo> getList() {
        return list;
    }

    public void setList(List<NotSubmitTaskOrPoiVo> list) {
        this.list = list;
    }

}
