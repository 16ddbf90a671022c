/*
 * Marks one street-view task as done by POSTing its task id, decoded as TaskDoneRes. The URL
 * itself carries no parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.TaskDoneRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 街景任务 标记 某任务完成
 */
public final class TaskdoneBin extends BasePostRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/streetsnap/taskdone.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public TaskdoneBin() {
        protocolType = 1;
        decoder = TaskDoneRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  任务id
     */
    public java.lang.Integer taskid;

    @Override
    protected String[] buildParams() {
        // taskid=9 yields ["taskid","9"]. A null taskid yields an empty array, so no id is sent at
        // all.
        List<String> params = new ArrayList<String>();
        if (taskid != null) {
            params.add("taskid");
            params.add(taskid.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
