/*
 * Fetches one page of the user's unsubmitted tasks and hands the result to BaseRequest's deliver.
 * execute turns the offset and limit arguments into a page number and page size for one uncached
 * request. Each answer entry becomes a NotSubmitTaskOrPoiVo holding the user task id, the task
 * name and the end time. Failures deliver null, while an empty answer delivers an empty list, so
 * callers can tell the two apart.
 */
package com.sankuai.meituan.pai.task.request;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.UsernonsubmitlistBin;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;
import com.sankuai.meituan.pai.model.datarequest.task.commit.NotSubmitTaskOrPoiVo;
import com.sankuai.meituan.pai.model.datarequest.task.commit.UncommittedTaskListResult;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's tasks not submitted yet (task/usernonsubmitlist). Arguments: type, offset
 * and limit (the page is offset / limit + 1). A failed call delivers null.
 */
public class FetchUncommittedTasksRequest extends BaseRequest<UncommittedTaskListResult> {

    /**
     * Used only to reach the shared MApi service.
     */
    private final Context context;

    public FetchUncommittedTasksRequest(Context context, RequestCallback<UncommittedTaskListResult> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(Bundle args) {
        // Defaults to 20 when the argument is absent, and is raised to at least 1 so the page
        // division below never divides by zero.
        int limit = Math.max(1, args.getInt("limit", 20));
        UsernonsubmitlistBin bin = new UsernonsubmitlistBin();
        bin.taskType = args.getInt("type");
        // Example: offset 40 with limit 20 gives page 40 / 20 + 1 = 3. Offset 30 gives 30 / 20 + 1
        // = 2, so an offset that is not a multiple of the limit rounds down to the page containing
        // it.
        bin.page = args.getInt("offset") / limit + 1;
        bin.size = limit;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<TaskNonSubmitListRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TaskNonSubmitListRes> request, TaskNonSubmitListRes res) {
                // A non-zero code delivers null, the same as a transport failure.
                if (res == null || res.code != 0) {
                    deliver(null);
                    return;
                }
                List<NotSubmitTaskOrPoiVo> list = new ArrayList<>();
                // Missing data or a missing list gives an empty result list rather than null.
                if (res.data != null && res.data.nonSubmitList != null) {
                    for (UserTaskNonSubmit task : res.data.nonSubmitList) {
                        list.add(new NotSubmitTaskOrPoiVo(task.userTaskId, task.taskName, task.endTime));
                    }
                }
                UncommittedTaskListResult result = new UncommittedTaskListResult();
                result.setList(list);
                deliver(result);
            }

            @Override
            public void onRequestFailed(MApiRequest<TaskNonSubmitListRes> request, SimpleMsg msg) {
                deliver(null);
            }
        });
    }
}
