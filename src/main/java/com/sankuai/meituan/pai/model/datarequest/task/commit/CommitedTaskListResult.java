/*
 * Result of a submitted-task query read from JSON: the list of SubmittedTaskItem entries plus a
 * totalCount and separate counts for pending-audit, audited, approved and unapproved tasks. The
 * class only stores these values, and nothing here checks that the counts agree with each other or
 * with the list size.
 */
package com.sankuai.meituan.pai.model.datarequest.task.commit;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.SubmittedTaskItem;

import java.util.List;

@JsonBean
public class CommitedTaskListResult {
    private int totalCount;
    /**
     * Nothing initializes this list, so it stays null until setList runs; check for null before
     * iterating.
     */
    private List<SubmittedTaskItem> list;
    private int auditPendingCount;
    private int auditedCount;
    private int approvedCount;
    private int unapprovedCount;

    public int getAuditedCount() {
        return auditedCount;
    }

    public void setAuditedCount(int auditedCount) {
        this.auditedCount = auditedCount;
    }

    public int getAuditPendingCount() {
        return auditPendingCount;
    }

    public void setAuditPendingCount(int auditPendingCount) {
        this.auditPendingCount = auditPendingCount;
    }

    public List<SubmittedTaskItem> getList() {
        return list;
    }

    public void setList(List<SubmittedTaskItem> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    public int getApprovedCount() {
        return approvedCount;
    }

    public void setApprovedCount(int approvedCount) {
        this.approvedCount = approvedCount;
    }

    public int getUnapprovedCount() {
        return unapprovedCount;
    }

    public void setUnapprovedCount(int unapprovedCount) {
        this.unapprovedCount = unapprovedCount;
    }
}
