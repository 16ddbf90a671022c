/*
 * Turns a package task's (taskType, poiId) pair into a UserTaskNonSubmit record, then either
 * queues it on a SubmittingTaskManager or hands it straight to TaskSubmitManager. Type 3 stores
 * the id as an int taskId and type 6 as a long poiIdLong; any other type leaves both unset. The
 * submit, list, clear and listener methods all go through the one taskManager built in the
 * constructor. Removal instead deletes local data on a background thread.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.dao.PhotoDao;
import com.meituan.banma.base.common.ThreadManager;
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManager;
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManagerImpl;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskSubmitManager;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;
import com.sankuai.meituan.pai.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a SubmittingTaskManager for package tasks, translating a (taskType, poiId) pair into the record
 * fields each task type uses.
 */
public class PkgSubmitManager
{
    SubmittingTaskManager taskManager;
    private static volatile PkgSubmitManager instance;
    private static final String TAG = "PkgSubmitManager";

    /**
     * This is double-checked locking. Because the field is volatile, the unlocked first check sees
     * a fully built instance. The second check inside the lock stops two threads that both saw
     * null from each creating a manager.
     */
    public static PkgSubmitManager getInstance() {
        if (instance == null) {
            synchronized (PkgSubmitManager.class) {
                if (instance == null) {
                    instance = new PkgSubmitManager();
                }
            }
        }
        return instance;
    }

    public PkgSubmitManager() {
        this.taskManager = SubmittingTaskManagerImpl.newInstance();
    }

    public void addCallback(SubmittingTaskManager.TaskProgressListener taskCallback) {
        this.taskManager.addProgressListener(taskCallback);
    }

    /**
     * Builds the queued record. serialId, fields and userTaskId are copied for every type, while
     * the id goes into a field that depends on the type.
     */
    public PkgUserTaskNonSubmit buildNonSubmit(final String serialId, final long poiId, final int taskType, final String fields, final int userTaskId) {
        final PkgUserTaskNonSubmit pkgUserTaskNonSubmit = new PkgUserTaskNonSubmit();
        pkgUserTaskNonSubmit.taskType = taskType;
        if (taskType == 3) {
            // The narrowing cast keeps only the low 32 bits. For example, a poiId of 4294967297
            // (2^32+1) becomes taskId 1, so type-3 ids must fit in an int.
            pkgUserTaskNonSubmit.taskId = (int)poiId;
        }
        else if (taskType == 6) {
            pkgUserTaskNonSubmit.poiIdLong = poiId;
            pkgUserTaskNonSubmit.atOnce = true;
        }
        pkgUserTaskNonSubmit.fields = fields;
        pkgUserTaskNonSubmit.userTaskId = userTaskId;
        pkgUserTaskNonSubmit.serialId = serialId;
        return pkgUserTaskNonSubmit;
    }

    /**
     * Goes through the queued SubmittingTaskManager path as a one-element list.
     */
    public void submitTask(final String serialId, final long poiId, final int taskType, final String fields, final int userTaskId) {
        final ArrayList<UserTaskNonSubmit> list = new ArrayList<UserTaskNonSubmit>();
        list.add(this.buildNonSubmit(serialId, poiId, taskType, fields, userTaskId));
        this.taskManager.addTasks(list);
    }

    public void submit(final UserTaskNonSubmit task) {
        final ArrayList<UserTaskNonSubmit> list = new ArrayList<UserTaskNonSubmit>();
        list.add(task);
        this.taskManager.addTasks(list);
    }

    public void submitList(final List<UserTaskNonSubmit> list) {
        this.taskManager.addTasks(list);
    }

    public void clearTasks() {
        this.taskManager.clear();
    }

    /**
     * Deletes local data for a task rather than dequeuing it. The record only carries the id in
     * the same type-specific field, and taskManager is not touched.
     */
    public void removeTask(final int taskType, final long poiId) {
        final UserTaskNonSubmit nonSubmit = new UserTaskNonSubmit();
        nonSubmit.taskType = taskType;
        if (taskType == 3) {
            nonSubmit.taskId = (int)poiId;
        }
        else if (taskType == 6) {
            nonSubmit.poiIdLong = poiId;
        }
        // The deletes run through ThreadManager.execute2, so this method returns before they
        // finish. Types other than 3 and 6 do nothing.
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                if (taskType == 3) {
                    PhotoDao.deleteByTaskId(nonSubmit.taskId);
                    AccountUtils.removeTaskRecord(PaiApplication.getInstance(), "" + nonSubmit.taskId);
                }
                else if (taskType == 6) {
                    ShoppingMallManager.getInstance().removeTask("" + nonSubmit.poiIdLong);
                }
            }
        });
    }

    /**
     * Bypasses the SubmittingTaskManager queue and returns TaskSubmitManager's result directly.
     */
    public boolean submitNow(final long poiId, final int taskType, final String fields) {
        final UserTaskNonSubmit nonSubmit = new UserTaskNonSubmit();
        nonSubmit.taskType = taskType;
        nonSubmit.fields = fields;
        if (taskType == 3) {
            nonSubmit.taskId = (int)poiId;
        }
        else if (taskType == 6) {
            nonSubmit.poiIdLong = poiId;
        }
        // Returns whatever TaskSubmitManager.submit reports. A plain UserTaskNonSubmit is used
        // here, so serialId, userTaskId and atOnce are never set on this path.
        return TaskSubmitManager.getInstance().submit(nonSubmit);
    }

    public void openUrl(String url, final Activity activity) {
        // An empty or null url, or a null activity, makes this a silent no-op.
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // The same URL travels both as the intent data and as the flutterUrl extra, so the handler
        // that resolves the VIEW action can read it either way.
        intent.putExtra("flutterUrl", url);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * This inner, non-static class keeps a reference to its enclosing PkgSubmitManager. serialId
     * starts as an empty string, not null, until buildNonSubmit sets it.
     */
    public class PkgUserTaskNonSubmit extends UserTaskNonSubmit {
        public String serialId = "";
        public boolean atOnce = true;
    }
}
