/*
 * Drives the submission of offline tasks: queues them, uploads their photos through an
 * ImageTaskManager, then posts each task's result to the server and tracks how many succeeded or
 * failed. addTasks and addTask put tasks into pendingSubmits and startUploads hands them to the
 * image manager. The listeners wired in the constructor react to each finished upload: they
 * rewrite the task's fields or build a photo JSON, then send the matching request. markSucceeded
 * and markFailed record each outcome, and notifyProgress reports totals and resets every list once
 * all pending tasks are resolved or the run is cancelled. All state lives in the instance lists
 * and the status field, which enqueueSubmit resets after FINISH or CANCEL.
 */
package com.sankuai.meituan.pai.mine.taskmanager;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.pai.apimodel.RawpoitasksubmitBin;
import com.sankuai.meituan.pai.apimodel.SubmitpoiBin;
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin;
import com.sankuai.meituan.pai.apimodel.SubmittaskBin;
import com.sankuai.meituan.pai.apimodel.TaskmergesubmitBin;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo;
import com.sankuai.meituan.pai.dao.OptionsField;
import com.sankuai.meituan.pai.dao.PhotoTypePriceField;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.mine.taskmanager.core.Data;
import com.sankuai.meituan.pai.mine.taskmanager.task.ImageTaskManager;
import com.sankuai.meituan.pai.mine.taskmanager.task.ImageUpListener;
import com.sankuai.meituan.pai.mine.taskmanager.task.ImageUploadTask;
import com.sankuai.meituan.pai.mine.taskmanager.task.OnFormatCallback;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskListener;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.model.CompTemp;
import com.sankuai.meituan.pai.model.LocalPhoto;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SubmittingTaskManagerImpl extends SubmittingTaskManager {
    /**
     * Key of the photo array inside each top-level object of a task's fields JSON; addTasks reads
     * the photoUrl of each array entry as a local path.
     */
    private static final String PHOTOS_KEY = "photos";
    private static final String PHOTO_URL_KEY = "photoUrl";
    // 待提交的任务
    private List<UserTaskNonSubmit> pendingSubmits = new ArrayList<>();
    // 成功的提交数
    private List<UserTaskNonSubmit> succeededSubmits = new ArrayList<>();
    // 失败的提交数
    private List<UserTaskNonSubmit> failedSubmits = new ArrayList<>();
    /**
     * Upload tasks collected from the image manager's format callbacks; it is cleared only when
     * enqueueSubmit sees FINISH or CANCEL, so it can grow across several startUploads calls.
     */
    private List<ImageUploadTask> uploadTasks = new ArrayList<>();
    /**
     * Starts at WAIT, becomes RUNNING when uploads start, CANCEL after clear(), and FINISH when
     * notifyProgress finds every pending task resolved.
     */
    private TaskManagerStatus status = TaskManagerStatus.WAIT;
    private ImageTaskManager imageTaskManager;
    /**
     * Single listener that receives both the aggregate counts and each task's progress entity;
     * when it is null, notifyProgress does nothing, including the FINISH transition.
     */
    private SubmittingTaskManager.TaskProgressListener progressListener;

    /**
     * Each call builds a separate manager with its own lists and its own ImageTaskManager.
     */
    public static SubmittingTaskManagerImpl newInstance() {
        return new SubmittingTaskManagerImpl();
    }

    private SubmittingTaskManagerImpl() {
        // Uses the application context so the image manager does not hold on to an activity.
        this(PaiApplication.getInstance().getApplicationContext());
    }

    private SubmittingTaskManagerImpl(Context context) {
        imageTaskManager = new ImageTaskManager(context);
        imageTaskManager.setProgressListener(new ImageUpListener() {
            @Override
            public void onProgressChanged(String id, TaskProgressEntity progress) {
                // The image manager keys tasks by string while the outer listener takes an int, so
                // an id that is not a number is dropped and its progress is not forwarded.
                int taskId = -1;
                try {
                    taskId = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    return;
                }
                dispatchProgress(taskId, progress);
            }
        });

        imageTaskManager.setTaskListener(new TaskListener() {
            @Override
            public void onStopped(String id) {

            }

            @Override
            public void onFailure(ImageUploadTask task) {

                // Finds the pending submit whose userTaskId, as text, equals the upload task's id;
                // only the first match is used.
                UserTaskNonSubmit corresponNonSubmit = null;
                for (int i = 0; i < pendingSubmits.size(); i++) {
                    if (task.getTaskId() != null && task.getTaskId().equals(String.valueOf(pendingSubmits.get(i).userTaskId))) {
                        //获取对应的提交任务
                        corresponNonSubmit = pendingSubmits.get(i);
                        break;
                    }
                }
                // An upload with no matching pending submit, for example one that finishes after
                // the lists were cleared, is ignored.
                if (corresponNonSubmit == null) {
                    return;
                }
                // An upload failure counts the whole submit as failed; no server request is sent
                // for it.
                failedSubmits.add(corresponNonSubmit);
                notifyProgress();
            }

            @Override
            public void onSuccess(ImageUploadTask task) {

                // Same lookup as in onFailure: the upload id is matched against userTaskId as a
                // string.
                UserTaskNonSubmit corresponNonSubmit = null;
                for (int i = 0; i < pendingSubmits.size(); i++) {
                    if (task.getTaskId() != null && task.getTaskId().equals(String.valueOf(pendingSubmits.get(i).userTaskId))) {
                        //获取对应的提交任务
                        corresponNonSubmit = pendingSubmits.get(i);
                        break;
                    }
                }
                if (corresponNonSubmit == null) {
                    return;
                }
                // Tasks with a fields string and type 1 or 2 are submitted with their rewritten
                // fields; all other cases fall through to buildSubmitJson below.
                if (!TextUtils.isEmpty(corresponNonSubmit.fields)) {
                    //配置了提交字段
                    if (corresponNonSubmit.taskType == 1) {
                        //运营任务
                        //再次修改url
                        String field, value;
                        // The result data maps each uploaded source to its uploaded value; every
                        // occurrence of a key in the fields text is replaced by that value, so the
                        // fields JSON ends up referring to uploaded URLs instead of local paths.
                        for (Map.Entry<String, Object> editEntity : task.getResultData().toMap().entrySet()) {
                            field = editEntity.getKey();
                            value = "";

                            if (editEntity.getValue() != null) {
                                value = editEntity.getValue().toString();
                            }
                            // Entries whose key or value is empty are skipped, since replacing an
                            // empty string would change every position of the text.
                            if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty
                                    (value)) {
                                // The replacement is plain text and applies to every match, and it
                                // changes the task object itself, so a later submit of the same
                                // object sees the rewritten fields.
                                corresponNonSubmit.fields = corresponNonSubmit
                                        .fields.replace(field, value);
                            }
                        }
                        // A final copy is needed so the anonymous response handler can reach the
                        // submit.
                        final UserTaskNonSubmit taskSubmit = corresponNonSubmit;
                        //运营任务提交
                        TaskmergesubmitBin taskmergesubmitRequest = new
                                TaskmergesubmitBin();
                        // atOnce is set to true on this request and on the type 2 request below.
                        taskmergesubmitRequest.atOnce = true;
                        taskmergesubmitRequest.fields = corresponNonSubmit
                                .fields;
                        taskmergesubmitRequest.userTaskId = (long)
                                corresponNonSubmit.userTaskId;

                        MApiUtils.getInstance(PaiApplication.getInstance()).mApiService
                                .exec(taskmergesubmitRequest.getRequest(), new
                                        ModelRequestHandler<PaipaiRes>() {
                                            @Override
                                            public void onRequestFinish
                                                    (MApiRequest request,
                                                     PaipaiRes object) {
                                                // Both callbacks end in markSucceeded or markFailed,
                                                // which add the submit to a result list and let
                                                // notifyProgress decide whether the run is complete.
                                                handleResponse(request, object);
                                            }

                                            @Override
                                            public void onRequestFailed
                                                    (MApiRequest request,
                                                     SimpleMsg simpleMsg) {
                                                markFailed(taskSubmit);
                                            }

                                            public void handleResponse
                                                    (MApiRequest request,
                                                     PaipaiRes paipaiRes) {
                                                // A null response or any code other than 0 counts as
                                                // a failure.
                                                if (paipaiRes == null || paipaiRes.code != 0) {
                                                    //标记失败
                                                    markFailed(taskSubmit);
                                                } else {
                                                    //成功
                                                    markSucceeded(taskSubmit);
                                                }
                                            }
                                        });
                        // Returning here keeps the photo JSON path below from also submitting this
                        // task.
                        return;
                    } else if (corresponNonSubmit.taskType == 2) {
                        //采编任务
                        //再次修改url
                        String field, value;
                        // Same text replacement as for type 1, applied to the fields of a type 2
                        // task.
                        for (Map.Entry<String, Object> editEntity : task.getResultData().toMap().entrySet()) {
                            field = editEntity.getKey();
                            value = "";

                            if (editEntity.getValue() != null) {
                                value = editEntity.getValue().toString();
                            }
                            if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty
                                    (value)) {
                                corresponNonSubmit.fields = corresponNonSubmit
                                        .fields.replace(field, value);
                            }
                        }

                        //采编任务提交
                        RawpoitasksubmitBin rawPoiTaskRequest = new RawpoitasksubmitBin();
                        // Type 2 tasks with fields use this request instead of the SubmitpoiBin
                        // path in submitToServer.
                        rawPoiTaskRequest.atOnce = true;
                        rawPoiTaskRequest.fields = corresponNonSubmit.fields;
                        rawPoiTaskRequest.userTaskId = (long) corresponNonSubmit
                                .userTaskId;

                        final UserTaskNonSubmit taskSubmit = corresponNonSubmit;
                        MApiUtils.getInstance(PaiApplication.getInstance()).mApiService
                                .exec(rawPoiTaskRequest.getRequest(), new
                                        ModelRequestHandler<PaipaiRes>() {
                                            @Override
                                            public void onRequestFinish
                                                    (MApiRequest request,
                                                     PaipaiRes object) {
                                                handleResponse(request, object);
                                            }

                                            @Override
                                            public void onRequestFailed
                                                    (MApiRequest request,
                                                     SimpleMsg simpleMsg) {
                                                markFailed(taskSubmit);
                                            }

                                            public void handleResponse
                                                    (MApiRequest request,
                                                     PaipaiRes paipaiRes) {
                                                // Same rule as above: only a non-null response with
                                                // code 0 counts as success.
                                                if (paipaiRes == null || paipaiRes.code != 0) {
                                                    markFailed(taskSubmit);
                                                } else {
                                                    markSucceeded(taskSubmit);
                                                }
                                            }
                                        }
                                );
                        return;
                    }
                }
                // buildSubmitJson returns null or an empty string when it cannot build a payload;
                // in that case no request is sent.
                String comsCommit = buildSubmitJson(corresponNonSubmit, task);
                if (!TextUtils.isEmpty(comsCommit)) {
                    submitToServer(comsCommit, corresponNonSubmit);
                }
            }
        });
    }

    @Override
    public void addTasks(List<UserTaskNonSubmit> tasks) {
        // A null list is ignored before any upload starts or progress is reported.
        if (tasks == null) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {
            UserTaskNonSubmit task = tasks.get(i);
            // Tasks whose photos are listed only inside the fields JSON get rawPoiTemps built from
            // that JSON, so the image manager has local paths to upload.
            if (task.rawPoiTemps.length == 0 && !TextUtils.isEmpty(task.fields)) {
                //字段配置中的图片加入到 rawPoiTemps
                try {
                    // Only top-level values that are objects holding a photos array are read;
                    // every entry of each such array becomes one LocalPhoto whose path is its
                    // photoUrl, or an empty string if that is missing.
                    JSONObject jo = new JSONObject(task.fields);
                    Iterator<String> keys = jo.keys();
                    List<LocalPhoto> list = new ArrayList<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object object = jo.opt(key);
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) object;
                            if (jsonObject.has(PHOTOS_KEY)) {
                                //配置了图片字段
                                JSONArray ja = ((JSONObject) object).optJSONArray(PHOTOS_KEY);
                                if (ja != null && ja.length() > 0) {
                                    int length = ja.length();
                                    for (int j = 0; j < length; j++) {
                                        JSONObject jaObject = (JSONObject) ja.get(j);
                                        LocalPhoto photo = new LocalPhoto();
                                        photo.path = jaObject.optString(PHOTO_URL_KEY);
                                        list.add(photo);
                                    }
                                }
                            }
                        }
                    }
                    // The array is assigned only after the whole JSON has been read, so a
                    // JSONException leaves rawPoiTemps as it was, and the task is still queued.
                    task.rawPoiTemps = list.toArray(new LocalPhoto[]{});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The trigger is false so that uploads start and progress is reported only once, after
            // the whole batch is queued.
            enqueueSubmit(tasks.get(i), false);
        }
        // With an empty input list, pendingSubmits stays empty and notifyProgress sees 0 + 0 == 0,
        // which moves the status to FINISH at once when a listener is set.
        startUploads();
        notifyProgress();
    }

    @Override
    public void addTask(UserTaskNonSubmit task) {
        // A single task is queued with trigger true, so uploads start and progress is reported
        // right away if it was not already pending.
        enqueueSubmit(task, true);
    }

    private void enqueueSubmit(UserTaskNonSubmit task, boolean trigger) {
        //提交的是空任务
        if (task == null) {
            return;
        }
        // The progress entry is read before the status switch so the CANCEL branch can reset it.
        TaskProgressEntity taskProgress = getTaskProgress
                (task.userTaskId);
        //执行状态 wait, running, canceled, finished
        switch (status) {
            // After a finished run, the result lists are emptied before new work is queued;
            // pendingSubmits was already cleared by notifyProgress.
            case FINISH:
                //完成以后
                uploadTasks.clear();
                //成功
                succeededSubmits.clear();
                //失败
                failedSubmits.clear();
                //等待提交
                status = TaskManagerStatus.WAIT;
                break;
            // After a cancel, this task's progress counters are also reset so its upload restarts
            // from zero.
            case CANCEL:
                //取消以后
                //准备重新添加上传任务,提交任务，上传完成任务，全部清空
                uploadTasks.clear();
                succeededSubmits.clear();
                failedSubmits.clear();
                if (taskProgress != null) {
                    taskProgress.taskState = 0;
                    taskProgress.successImageUploadJob = 0;
                    taskProgress.failedImageUploadJob = 0;
                }
                status = TaskManagerStatus.WAIT;
                break;

            default:
                break;
        }

        //状态不是 2 的任务重置进度
        if (taskProgress != null && taskProgress.taskState != 2) {
            // This reset applies in any status, even while a run is active.
            taskProgress.taskState = 0;
            taskProgress.successImageUploadJob = 0;
            taskProgress.failedImageUploadJob = 0;
        }
        // A task that is already pending, compared by userTaskId, is not queued twice, but its
        // progress was still reset above.
        if (!containsSubmit(task)) {
            pendingSubmits.add(task);
            if (trigger) {
                startUploads();
                notifyProgress();
            }
        }
    }

    //待提交的任务包含当前任务,不需要重复添加
    private boolean containsSubmit(UserTaskNonSubmit task) {
        if (task == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < pendingSubmits.size(); i++) {
            // Tasks are compared by userTaskId alone, not by object identity.
            if (task.userTaskId == pendingSubmits.get(i).userTaskId) {
                result = true;
                break;
            }
        }
        return result;
    }

    // for outer api
    @Override
    public int getNonSubmitCount() {
        // Number of tasks waiting in the current run, the first value given to the progress
        // listener.
        return pendingSubmits.size();
    }

    @Override
    public int getCompletedCount() {
        // Number of submits that the server accepted in the current run.
        return succeededSubmits.size();
    }

    @Override
    public int getTotalCount() {
        // Returns the size of failedSubmits, so the third value given to the listener is the
        // failure count.
        return failedSubmits.size();
    }


    @Override
    public TaskProgressEntity getTaskProgress(int taskID) {

        // The image manager keys progress by the task id as text; this returns null when no upload
        // has been registered for the id.
        Map<String, TaskProgressEntity> progresses = imageTaskManager.getAllProgress();
        return progresses.get(String.valueOf(taskID));
    }

    public void notifyProgress() {
        if (progressListener != null) {
            // The cancel flag is read before the status may change to FINISH below.
            boolean isCancel = status == TaskManagerStatus.CANCEL
                    ? true : false;
            progressListener.onProgressChanged(getNonSubmitCount(),
                    getCompletedCount(), getTotalCount(), isCancel);
            // The run is done when successes plus failures equal the pending count: with 3
            // pending, 2 succeeded and 1 failed gives 3 == 3, so all lists are cleared. The count
            // is exact, so a submit added to failedSubmits more than once affects this check.
            if ((getCompletedCount() + getTotalCount() ==
                    getNonSubmitCount())
                    || isCancel) {
                // FINISH makes the next enqueueSubmit clear uploadTasks and the result lists
                // before queueing.
                status = TaskManagerStatus.FINISH;
                clearAllLists();
            }
        }
    }

    private void dispatchProgress(int key, TaskProgressEntity progress) {
        // Progress is forwarded only when both the listener and the entity exist.
        if (progressListener != null && progress != null) {
            progressListener.onEntityProgress(key, progress);
        }
    }

    public void startUploads() {
        // With nothing pending, no upload is started and the status is left as it is.
        if (pendingSubmits.size() == 0) {
            return;
        }
        // Every pending submit is passed to the image manager on each call, including submits
        // queued in earlier calls.
        for (int i = 0; i < pendingSubmits.size(); i++) {
            final UserTaskNonSubmit submit = pendingSubmits.get(i);
            imageTaskManager.submitModel(submit, new OnFormatCallback() {
                @Override
                public void onFormatResult(int status, ImageUploadTask task) {
                    // A status of 200 with a task queues the upload; 202 counts the submit as
                    // failed without uploading; any other status does neither.
                    if (status == 200 && task != null) {
                        uploadTasks.add(task);
                    } else if (status == 202) {
                        //标记该任务为失败
                        failedSubmits.add(submit);
                    }
                }
            });
        }
        // The size check sees only the tasks the callbacks have added by this point; RUNNING is
        // set only when there is at least one task to start.
        if (uploadTasks.size() > 0) {
            imageTaskManager.startTasks(uploadTasks);
            status = TaskManagerStatus.RUNNING;
        }
    }

    @Override
    public void clear() {
        // retryFailed is called on the image manager before the manager is marked cancelled.
        imageTaskManager.retryFailed();
        status = TaskManagerStatus.CANCEL;
        // With a listener set, this reports the cancel and moves the status to FINISH with all
        // lists cleared; without one, the status stays CANCEL until the next enqueueSubmit resets
        // it.
        notifyProgress();
    }

    @Override
    public void removeTask(UserTaskNonSubmit task) {
        // Runs after a successful submit to drop the local data of that task type; types outside 1
        // to 3 do nothing.
        switch (task.taskType) {
            case 1:
                //删除
                handleCompTask(task);
                break;
            case 2:
                //删除原图
                deleteRawPhotos(task);
                break;
            case 3:
                deleteStreetTask(task);
                break;
        }
    }


    //运营任务不做删除
    private void handleCompTask(UserTaskNonSubmit task) {
    }

    private void deleteRawPhotos(final UserTaskNonSubmit task) {
        //删除图片
        Jarvis.newThread("submitTask", new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < task.rawPoiTemps.length; i++) {
                    // Paths that contain largebuilding are kept; all other raw photo files of the
                    // task are deleted.
                    if (!task.rawPoiTemps[i].path.contains("largebuilding")) {
                        deleteFile(task.rawPoiTemps[i].path);
                    }
                }
            }
        }).start();
    }

    //清除甜蜜一条街
    private void deleteStreetTask(final UserTaskNonSubmit task) {
        Jarvis.newThread("submitTaskImpl", new Runnable() {
            @Override
            public void run() {
                // Deletes the stored street records of this task by taskId, on a separate thread.
                SweetStreetOperate.deletelistStreet(task.taskId);
            }
        }).start();
    }

    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A missing or empty path is skipped; the result of delete is not checked.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void addProgressListener(TaskProgressListener listener) {
        // Replaces any earlier listener; only one can be registered.
        progressListener = listener;
    }


    //提交的是分组信息 组件信息 图片URL《---》 任务id
    private void submitToServer(String photoList, UserTaskNonSubmit task) {
        // A payload that arrives after clear() has set CANCEL is not sent, and the submit is not
        // added to any result list.
        if (TextUtils.isEmpty(photoList) || task == null || status ==
                TaskManagerStatus.CANCEL) {
            return;
        }
        switch (task.taskType) {
            // Type 1 sends the built component JSON together with the task id as text.
            case 1:
                final UserTaskNonSubmit finalTask = task;
                SubmittaskBin submitTaskRequest = new SubmittaskBin();
                //提交分组信息
                submitTaskRequest.compscommit = photoList;
                submitTaskRequest.usertaskids = String.valueOf(task.userTaskId);
                MApiUtils.getInstance(PaiApplication.getInstance()).mApiService
                        .exec(submitTaskRequest.getRequest(), new
                                ModelRequestHandler<SubmitTaskRes>() {
                                    @Override
                                    public void onRequestFinish
                                            (MApiRequest request,
                                             SubmitTaskRes object) {
                                        handleResponse(request, object);
                                    }

                                    @Override
                                    public void onRequestFailed
                                            (MApiRequest request,
                                             SimpleMsg simpleMsg) {
                                        markFailed(finalTask);
                                    }

                                    public void handleResponse
                                            (MApiRequest request,
                                             SubmitTaskRes res) {
                                        if (res == null || res.code != 0) {
                                            markFailed(finalTask);
                                        } else {
                                            markSucceeded(finalTask);
                                        }
                                    }
                                });
                break;

            case 2:
                final UserTaskNonSubmit taskFinal = task;
                SubmitpoiBin submitpoiB = new SubmitpoiBin();
                submitpoiB.photolist = photoList;
                submitpoiB.rawid = task.userTaskId;
                // Caching is turned off only for this type 2 request.
                submitpoiB.cacheType = CacheType.DISABLED;
                MApiUtils.getInstance(PaiApplication.getInstance()).mApiService
                        .exec(submitpoiB.getRequest(), new ModelRequestHandler<PaipaiRes>() {
                            @Override
                            public void onRequestFinish(MApiRequest request, PaipaiRes object) {
                                handleResponse(request, object);
                            }

                            @Override
                            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                                markFailed(taskFinal);
                            }

                            public void handleResponse
                                    (MApiRequest request, PaipaiRes res) {
                                if (res == null || res.code != 0) {
                                    markFailed(taskFinal);
                                } else {
                                    markSucceeded(taskFinal);
                                }
                            }
                        });
                break;
            // Type 3 sends the photo info array built from the stored street records.
            case 3:
                final UserTaskNonSubmit taskSweetStreet = task;
                //甜蜜一条街
                SubmitstreetaskBin submitStreetBin = new SubmitstreetaskBin();
                submitStreetBin.userTaskId = taskSweetStreet.userTaskId;
                submitStreetBin.photoList = photoList;
                MApiUtils.getInstance(PaiApplication.getInstance()).mApiService
                        .exec(submitStreetBin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
                            @Override
                            public void onRequestFinish(MApiRequest request, PaipaiRes object) {
                                handleResponse(request, object);
                            }

                            @Override
                            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                                markFailed(taskSweetStreet);
                            }

                            public void handleResponse
                                    (MApiRequest request, PaipaiRes res) {
                                if (res == null || res.code != 0) {
                                    markFailed(taskSweetStreet);
                                } else {
                                    markSucceeded(taskSweetStreet);
                                }
                            }
                        });
                break;
            // Any other task type sends nothing and is not recorded as succeeded or failed.
            default:
                break;
        }

    }

    //标记该提交成功
    private void markSucceeded(UserTaskNonSubmit task) {
        // The success is recorded first so that the counts in notifyProgress below include it.
        succeededSubmits.add(task);
        Map<String, TaskProgressEntity> progresses = imageTaskManager.getAllProgress();
        TaskProgressEntity progress = progresses.get(String.valueOf(task
                .userTaskId));
        if (progress != null) {
            // The progress entry is updated only if the image manager still has one for this task.
            progress.taskState = 7;
            dispatchProgress(task.userTaskId, progress);
        }
        // Local files or records are removed only after a successful submit; failed submits keep
        // them for another try.
        removeTask(task);
        notifyProgress();
    }

    //标记该提交失败
    private void markFailed(UserTaskNonSubmit task) {
        // Recorded before notifyProgress so the failure is counted in the completion check.
        failedSubmits.add(task);
        Map<String, TaskProgressEntity> progresses = imageTaskManager
                .getAllProgress();
        TaskProgressEntity progress = progresses.get(String.valueOf(task
                .userTaskId));
        if (progress != null) {
            progress.taskState = 5;
            dispatchProgress(task.userTaskId, progress);
        }
        notifyProgress();
    }

    /**
     * Builds the JSON payload for types 1 to 3 by looking up each local photo path in the upload
     * result data, which maps a path to its uploaded URL. It returns null when a needed URL is
     * missing, and null for other types because photoList stays null.
     */
    private String buildSubmitJson(UserTaskNonSubmit task, ImageUploadTask resultTask) {
        if (task == null) {
            return "";
        }
        String photoList = null;
        List<Map<String, Object>> urlMapList = new ArrayList<>();
        Data data = resultTask.getResultData();
        switch (task.taskType) {
            case 1:

                // Each component becomes one map; its photo URL is taken as is when it already
                // starts with http, otherwise it is looked up in the upload results by local path.
                for (int j = 0; j < task.compTemps.length; j++) {
                    CompTemp temp = task.compTemps[j];
                    Map<String, Object> urlMap = new HashMap<>();
                    urlMap.put("taskCompId", temp.taskCompId);
                    urlMap.put("compName", temp.compName);
                    urlMap.put("lat", temp.latitude);
                    urlMap.put("lng", temp.longitude);

                    String url = "";
                    if (!TextUtils.isEmpty(temp.photoPath) && temp.photoPath.startsWith("http")) {
                        url = temp.photoPath;
                    } else if (data.toMap().containsKey(temp.photoPath)) {
                        url = data.getString(temp.photoPath);
                    } else {
                        Timber.e("mCompTemp.photoPath" + temp.photoPath);
                        Timber.e("url为空");
                    }

                    // A component with a photo path but no URL stops the whole payload: the task's
                    // progress state is set to 4 and null is returned, without adding the submit
                    // to any result list.
                    if (!TextUtils.isEmpty(temp.photoPath) && TextUtils.isEmpty(url)) {
                        TaskProgressEntity uploadProgress = imageTaskManager
                                .getAllProgress().get(String.valueOf(task
                                        .userTaskId));
                        uploadProgress.taskState = 4;
                        dispatchProgress(task.userTaskId, imageTaskManager
                                .getAllProgress().get(String.valueOf(task.userTaskId)));
                        return null;
                    }
                    // Components without a photo path still go out, with an empty photoUrl.
                    urlMap.put("photoUrl", url);
                    urlMap.put("txtValue", temp.txtValue);
                    urlMap.put("value", temp.value);
                    urlMap.put("optionValue", temp.optionValue);
                    urlMap.put("compType", temp.compType);
                    // For a path such as /sdcard/pai/abc.jpg.pai.jpg, start is the index of the
                    // last separator and end is the start of the suffix, so picKey is abc.
                    if (temp.photoPath.endsWith(".jpg.pai.jpg")) {
                        int start = temp.photoPath.lastIndexOf(File.separator);
                        int end = temp.photoPath.lastIndexOf(".jpg.pai.jpg");
                        String picKey = temp.photoPath.substring(start + 1, end);
                        if (!TextUtils.isEmpty(picKey)) {
                            urlMap.put("picKey", picKey);
                        }
                    }
                    urlMapList.add(urlMap);
                }
                photoList = new Gson().toJson(urlMapList);
                break;
            case 2:
                //原图
                for (int i = 0; i < task.rawPoiTemps.length; i++) {
                    LocalPhoto localPhoto = task.rawPoiTemps[i];
                    Map<String, Object> urlMap = new HashMap<>();
                    urlMap.put("type", localPhoto.type);
                    // A photo whose path is missing from the upload results fails the whole submit
                    // at once and reports progress.
                    if (!data.toMap().containsKey(localPhoto
                            .path)) {
                        //不包含当前源
                        failedSubmits.add(task);
                        notifyProgress();
                        return null;
                    } else {
                        String url = data.getString(localPhoto.path);
                        // Width and height come from keys made of the path plus _width or _height,
                        // and are 0 when those keys are missing.
                        urlMap.put("width", data.getInt(localPhoto.path + "_width", 0));
                        urlMap.put("height", data.getInt(localPhoto.path + "_height", 0));

                        if (localPhoto.path.endsWith(".jpg.pai.jpg")) {
                            int start = localPhoto.path.lastIndexOf(File.separator);
                            int end = localPhoto.path.lastIndexOf(".jpg.pai.jpg");
                            String picKey = localPhoto.path.substring(start + 1, end);
                            if (!TextUtils.isEmpty(picKey)) {
                                urlMap.put("picKey", picKey);
                            }
                        }
                        // A path that is present but maps to an empty URL sets state 4 and returns
                        // null, like the type 1 case.
                        if (!TextUtils
                                .isEmpty(localPhoto.path) && TextUtils
                                .isEmpty(url)) {
                            TaskProgressEntity uploadProgress =
                                    imageTaskManager
                                            .getAllProgress()
                                            .get(String
                                                    .valueOf
                                                            (task
                                                                    .userTaskId));
                            uploadProgress.taskState = 4;
                            dispatchProgress(task.userTaskId,
                                    imageTaskManager
                                            .getAllProgress().get(String.valueOf(task
                                            .userTaskId)));
                            return null;
                        }
                        urlMap.put("url", url);
                        urlMapList.add(urlMap);
                    }
                }

                photoList = new Gson().toJson(urlMapList);
                break;
            case 3:
                //甜蜜一条街
                List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(task.taskId);
                PhotoInfo[] photoInfos = new PhotoInfo[sweetStreets.size()];
                for (int i = 0; i < sweetStreets.size(); i++) {
                    SweetStreet sweetStreet = sweetStreets.get(i);
                    PhotoInfo info = new PhotoInfo();
                    info.photoUrl = data.getString(sweetStreets.get(i).getPath());
                    // Coordinates are sent as integers in millionths of a degree, truncated: 12.5
                    // becomes 12500000.
                    info.lng = (int) (sweetStreet.getLng() * 1e6);
                    info.lat = (int) (sweetStreet.getLat() * 1e6);
                    info.shootingTime = sweetStreet.getTime();
                    info.notFrontImage = sweetStreet.getNotFrontImage();
                    // Only photos with notFrontImage equal to 0 carry a POI name, business status
                    // and photo type codes.
                    if (info.notFrontImage == 0) {
                        //正常照片
                        info.poiName = sweetStreet.getPoiName();
                        info.bizStatus = getSelectedOptionCode(sweetStreet.getBizStatusJson());
                        info.photoType = getSelectedPhotoTypeCodes(sweetStreet.getPriceListJson());
                    }
                    if (sweetStreet.getPath().endsWith(".jpg.pai.jpg")) {
                        int start = sweetStreet.getPath().lastIndexOf(File.separator);
                        int end = sweetStreet.getPath().lastIndexOf(".jpg.pai.jpg");
                        String picKey = sweetStreet.getPath().substring(start + 1, end);
                        if (!TextUtils.isEmpty(picKey)) {
                            info.picKey = picKey;
                        }
                    }
                    photoInfos[i] = info;
                }
                // Gson writes the PhotoInfo array as a JSON array; with no stored records this
                // gives an empty array.
                photoList = new Gson().toJson(photoInfos);
                break;
        }
        return photoList;
    }

    /**
     * 获取已选择的选项的code
     */
    private String getSelectedOptionCode(String jsonString) {
        // Returns the code of the first selected option, or null for empty input,
        // unparsable-to-list results or no selection.
        if (TextUtils.isEmpty(jsonString)) return null;
        String result = null;
        // The TypeToken keeps the element type so Gson builds OptionsField objects instead of
        // generic maps.
        List<OptionsField> optionsFields = new Gson().fromJson(jsonString, new TypeToken<List<OptionsField>>() {
        }.getType());
        if (optionsFields != null && optionsFields.size() > 0) {
            for (OptionsField field : optionsFields) {
                // Null entries are skipped; later selected options are ignored once one is found.
                if (field != null && field.isSelect) {
                    result = field.code;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取照片类型已选择的价格码
     */
    private String[] getSelectedPhotoTypeCodes(String priceFieldListStr) {
        // Returns every selected price code in list order, or null when the input is empty or
        // nothing is selected.
        if (TextUtils.isEmpty(priceFieldListStr)) return null;
        List<String> result = new ArrayList<>();
        List<PhotoTypePriceField> typePriceFieldList = new Gson().fromJson(priceFieldListStr, new TypeToken<List<PhotoTypePriceField>>() {
        }.getType());
        if (typePriceFieldList != null && typePriceFieldList.size() > 0) {
            for (PhotoTypePriceField priceField : typePriceFieldList) {
                if (priceField != null && priceField.isSelect) {
                    result.add(priceField.code);
                }
            }
        }
        // An empty result becomes null, so the photoType field is left unset rather than set to an
        // empty array.
        return result.size() == 0 ? null : result.toArray(new String[0]);
    }

    /**
     * Empties the pending and result lists together so the counts in notifyProgress start again
     * from zero; uploadTasks is not cleared here.
     */
    private void clearAllLists() {
        pendingSubmits.clear();
        succeededSubmits.clear();
        failedSubmits.clear();
    }

    /**
     * Run states of the manager; notifyProgress sets FINISH, and enqueueSubmit turns FINISH or
     * CANCEL back to WAIT.
     */
    public enum TaskManagerStatus {
        WAIT, RUNNING, CANCEL, FINISH
    }
}
