/*
 * Fetches one page of submitted tasks by chaining two uncached calls. The list call comes first;
 * its handler builds the result, then fetchCounts asks for the review-state counts of the same
 * type and adds them to that result before delivering it. So a successful list call delivers only
 * after the count call ends, whether or not that call succeeds. A failed list call delivers null
 * and never asks for counts. toItems turns each task into a display row, mapping the review state
 * to text from a string array.
 */
package com.sankuai.meituan.pai.task.request;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.UsersubmittedlistBin;
import com.sankuai.meituan.pai.apimodel.UsersubmittedmathBin;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.model.SubmittedTaskItem;
import com.sankuai.meituan.pai.model.TaskSubmittedCount;
import com.sankuai.meituan.pai.model.TaskSubmittedListRes;
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes;
import com.sankuai.meituan.pai.model.UserTaskSubmited;
import com.sankuai.meituan.pai.model.datarequest.task.commit.CommitedTaskListResult;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's submitted tasks of a type (task/usersubmittedlist), with the type's
 * counts by review state (task/usersubmittedmath). Arguments: type, offset and limit (the page is
 * offset / limit + 1). A failed list call delivers null; a failed count call leaves the counts 0.
 */
public class TaskListRequest extends BaseRequest<CommitedTaskListResult> {

    /**
     * Needed both for the MApi service and for the status string array in toItems.
     */
    private final Context context;

    public TaskListRequest(Context context, RequestCallback<CommitedTaskListResult> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(Bundle args) {
        // Final because the list handler passes it on to fetchCounts for the second request.
        final int type = args.getInt("type");
        // Defaults to 20 and is never below 1, so the page division cannot divide by zero.
        int limit = Math.max(1, args.getInt("limit", 20));
        UsersubmittedlistBin bin = new UsersubmittedlistBin();
        bin.taskType = type;
        // Example: offset 60 with limit 20 gives page 60 / 20 + 1 = 4. Offset 50 would also give
        // page 3, rounding down.
        bin.page = args.getInt("offset") / limit + 1;
        bin.size = limit;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<TaskSubmittedListRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TaskSubmittedListRes> request, TaskSubmittedListRes res) {
                if (res == null || res.code != 0) {
                    deliver(null);
                    return;
                }
                CommitedTaskListResult result = new CommitedTaskListResult();
                // Missing data gives an empty list, not a failure.
                result.setList(toItems(res.data != null ? res.data.submittedList : null));
                // Delivery is left to fetchCounts, so the list is never delivered on its own.
                fetchCounts(type, result);
            }

            @Override
            public void onRequestFailed(MApiRequest<TaskSubmittedListRes> request, SimpleMsg msg) {
                deliver(null);
            }
        });
    }

    /**
     * Adds each count entry's pending, passed and not-passed numbers to the result's three totals.
     * For example, entries with pending 3 and 2 raise the pending total by 5. deliver is then
     * called with the result in every outcome.
     */
    private void fetchCounts(int type, final CommitedTaskListResult result) {
        UsersubmittedmathBin bin = new UsersubmittedmathBin();
        bin.taskType = type;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<TaskSubmittedMathRes>() {
            @Override
            public void onRequestFinish(MApiRequest<TaskSubmittedMathRes> request, TaskSubmittedMathRes res) {
                // The answer's code is not checked here. Any answer with a count list is summed,
                // and a missing answer, data or list leaves the totals as they were.
                if (res != null && res.data != null && res.data.counts != null) {
                    for (TaskSubmittedCount count : res.data.counts) {
                        result.setAuditPendingCount(result.getAuditPendingCount() + count.pendingCount);
                        result.setApprovedCount(result.getApprovedCount() + count.passCount);
                        result.setUnapprovedCount(result.getUnapprovedCount() + count.unpassCount);
                    }
                }
                deliver(result);
            }

            @Override
            public void onRequestFailed(MApiRequest<TaskSubmittedMathRes> request, SimpleMsg msg) {
                // A failed count call still delivers the list, with its totals untouched.
                deliver(result);
            }
        });
    }

    /** The row of each submitted task: its name, review state (1 to 4) as text, pay, time and reason. */
    private List<SubmittedTaskItem> toItems(UserTaskSubmited[] tasks) {
        // auditStatus is used directly as an index into this array. Example: with 5 entries,
        // status 4 shows the fifth entry, and status 5 or a negative status shows an empty string.
        String[] states = context.getResources().getStringArray(R.array.committed_task_status);
        List<SubmittedTaskItem> items = new ArrayList<>();
        // With no tasks the result is an empty list; the string array has already been read, so
        // this is not a failure.
        if (tasks == null) {
            return items;
        }
        for (UserTaskSubmited task : tasks) {
            SubmittedTaskItem item = new SubmittedTaskItem();
            item.poiName = task.taskName;
            item.status = task.auditStatus >= 0 && task.auditStatus < states.length ? states[task.auditStatus] : "";
            item.price = task.settlePrice;
            item.submitTime = task.submitTime;
            item.comment = task.auditReason;
            // The detail link is carried on the item, but TaskListAdapter does not show it.
            item.linkUrl = task.detailUrl;
            items.add(item);
        }
        return items;
    }
}
