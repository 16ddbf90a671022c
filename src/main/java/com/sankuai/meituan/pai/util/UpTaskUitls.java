/*
 * Runs a single shared upload queue for three kinds of pending submission: task, POI and
 * street-snap details. Callers add items through addTask or addStreetTask. These create an entry
 * in mProgressMap and call startTask, which picks the first queued item whose entry is
 * NOSTART_STATE, marks it running and hands it to MyIntentService. The service reports back
 * through local broadcasts handled by MyBroadcastReceiver: progress updates overwrite map entries,
 * and an image-upload result either sends the matching submit request or records a failure. Each
 * request outcome passes through finishTask, which updates the map, broadcasts a wait_* action to
 * the UI and calls startTask again, so items are uploaded one after another.
 */
package com.sankuai.meituan.pai.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.BasicModel;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.apimodel.SubmitpoiBin;
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin;
import com.sankuai.meituan.pai.apimodel.SubmittaskBin;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.service.MyIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpTaskUitls {
    /**
     * Actions and extra keys shared with MyIntentService. The service result and progress
     * broadcasts must use these exact strings to reach MyBroadcastReceiver.
     */
    public static final String ACTION_TYPE_SERVICE = "action.type.service";
    public static final String ACTION_TYPE_PROGRESS = "action.type.progress";
    public static final String UPLOADING_STATUS = "uploading_status";
    public static final String UPLOADING_JSON = "uploading_json";
    public static final String finish_type_task = "finish_type_task";
    public static final String TYPE_TASK_MODEL = "taskmodel";
    public static final String TYPE_TASK_mToken = "type_task_token";

    public static final String CURTASK_PROGRESS = "curtask_progress";
    public static final String CURTASK_ID = "curtask_id";
    /**
     * Submission modes recorded by the most recent add call in isSingleTask. The two single modes
     * show a toast per result; the two list modes show one toast when startTask finds nothing left
     * to start. Only the street modes let startTask report street items whose photos are missing.
     */
    private static final int NO_STREET_SINGLE = 11;
    private static final int NO_STREET_NO_SINGLE = 12;
    private static final int STREET_SINGLE = 1;
    private static final int STREET_NO_SINGLE = 2;
    /**
     * Starts at 0, which matches none of the modes, so no mode-based toast or lost-image handling
     * happens before the first add call.
     */
    private int isSingleTask = 0;
    /**
     * Per-item progress states. NOSTART_STATE marks an item that startTask may pick; RUNNING_STATE
     * blocks re-adding and re-seeding; the FAIL_* states leave the item queued but skipped until a
     * single add call resets it.
     */
    public static final int SUCCESS_STATE = 1;
    public static final int NOSTART_STATE = -1;
    public static final int RUNNING_STATE = 0;
    public static final int FAIL_SERVICE_STATE = 2;
    public static final int FAIL_IMAGE_UP_STATE = 3;
    public static final int FAIL_IMAGE_UNFIND_STATE = 4;
    public static final int FAIL_IMAGE_LOST_STATE = 5;
    private static UpTaskUitls sInstance;
    private Context mContext;
    /**
     * Queue of submissions in insertion order. Successful items are removed; failed ones stay and
     * are only skipped, because startTask picks NOSTART_STATE entries only.
     */
    private ArrayList<BasicModel> mTaskList = new ArrayList<>();
    /**
     * Keyed by getId: userTaskId for tasks and street snaps, rawPoiId for POIs. A task and a POI
     * with the same number therefore share one entry.
     */
    private HashMap<Integer, ProgressEntity> mProgressMap = new HashMap<>();
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyBroadcastReceiver mBroadcastReceiver;
    private String mToken;
    /**
     * Both are recreated by every startTask call and filled in again by stateReceiver. They carry
     * the analytics payload for the item that is currently running.
     */
    private JSONObject jsonObj;
    private Map<String, Object> val_lab;
    public DefaultMApiService mApiService;
    private String page_info_key;
    /**
     * Registers the receiver on the local broadcast manager at construction time, so service
     * broadcasts are handled as soon as the instance exists, until onDestroyView unregisters it.
     */
    public UpTaskUitls(Context context) {
        mContext = context;
        page_info_key = AppUtil.generatePageInfoKey(mContext);
        mApiService = MApiUtils.getInstance(mContext).mApiService;
        // The token is read once here and sent with every service start, so a later login change
        // does not reach this instance.
        mToken = LoginUtil.getInstance(mContext).getToken();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TYPE_SERVICE);
        intentFilter.addAction(ACTION_TYPE_PROGRESS);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Called once per submit response. On success the item leaves both mTaskList and mProgressMap.
     * On failure it stays queued with progress set to full and FAIL_SERVICE_STATE. For example, a
     * POI with 3 photos becomes cur 3, total 3, state 2. In both cases the queue moves on through
     * startTask.
     */
    private void finishTask(boolean isSuccess, BasicModel mNonSubmitDetail) {
        if (isSuccess) {
            // The toast appears only in single-item modes, so list submissions do not toast once
            // per item.
            if ( isSingleTask == STREET_SINGLE || isSingleTask == NO_STREET_SINGLE){
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();}
            removeItem(mNonSubmitDetail);
            if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
                upDataToUI("action.type.service.wait_task", mNonSubmitDetail, isSuccess);
            } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
                upDataToUI("action.type.service.wait_poi", mNonSubmitDetail, isSuccess);
            } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
                upDataToUI("action.type.service.wait_street", mNonSubmitDetail, isSuccess);
            }
        } else {
            if ( isSingleTask == STREET_SINGLE || isSingleTask == NO_STREET_SINGLE){
                Toast.makeText(mContext, "提交失败，请重试", Toast.LENGTH_SHORT).show();}
            if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
                NonSubmitTaskDetail task = (NonSubmitTaskDetail) mNonSubmitDetail;
                ProgressEntity progressEntity = getProgressEntity(task.compsTemps.length, task.compsTemps.length, FAIL_SERVICE_STATE);
                upProgress(task.userTaskId, progressEntity);
                upDataToUI("action.type.service.wait_task", mNonSubmitDetail, isSuccess);
            } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
                NonSubmitPoiDetail task = (NonSubmitPoiDetail) mNonSubmitDetail;
                ProgressEntity progressEntity = getProgressEntity(task.localPhotoList.length, task.localPhotoList.length, FAIL_SERVICE_STATE);
                upProgress(task.rawPoiId, progressEntity);
                upDataToUI("action.type.service.wait_poi", mNonSubmitDetail, isSuccess);
            } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
                NonSubmitStreetSnapDetail task = (NonSubmitStreetSnapDetail) mNonSubmitDetail;
                // Street progress totals come from the stored photo rows for task.taskId, not from
                // a field on the detail object.
                int size = SweetStreetOperate.queryLove(task.taskId).size();
                ProgressEntity progressEntity = getProgressEntity(size, size, FAIL_SERVICE_STATE);
                upProgress(task.userTaskId, progressEntity);
                upDataToUI("action.type.service.wait_street", mNonSubmitDetail, isSuccess);
            }
        }
        // Without this call the next NOSTART item in the queue would never be started.
        startTask();
    }

    /**
     * Reports a street snap whose photos are gone. It sets FAIL_IMAGE_LOST_STATE and notifies the
     * UI, but it does not remove the item or call startTask, because it runs from inside the
     * startTask loop. The item stays queued, so each later pass reports it again.
     */
    private void finishTaskWithoutImage(BasicModel mNonSubmitDetail) {
            if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
                NonSubmitStreetSnapDetail task = (NonSubmitStreetSnapDetail) mNonSubmitDetail;
                int size = SweetStreetOperate.queryLove(task.taskId).size();
                ProgressEntity progressEntity = getProgressEntity(size, size, FAIL_IMAGE_LOST_STATE);
                upProgress(task.userTaskId, progressEntity);
                upDataToUI("action.type.service.wait_street", mNonSubmitDetail, false);
            }
        }

    /**
     * Returns 0 for any other model type, so such items all share key 0 in the map.
     */
    private int getId(BasicModel mNonSubmitDetail) {
        int id = 0;
        if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
            id = ((NonSubmitTaskDetail) mNonSubmitDetail).userTaskId;
        } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
            id = ((NonSubmitPoiDetail) mNonSubmitDetail).rawPoiId;
        } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
            id = ((NonSubmitStreetSnapDetail) mNonSubmitDetail).userTaskId;
        }
        return id;
    }

    /**
     * Lazily creates the shared instance under a class lock. The first caller's context is the one
     * kept for toasts, services and broadcasts.
     */
    public static UpTaskUitls getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpTaskUitls.class) {
                if (sInstance == null) {
                    sInstance = new UpTaskUitls(context);
                }
            }
        }
        return sInstance;
    }

    private ProgressEntity getProgressEntity(int curProgress, int totalProgress, int state) {
        ProgressEntity progressEntity = new ProgressEntity();
        progressEntity.curProgress = curProgress;
        progressEntity.totalProgress = totalProgress;
        progressEntity.state = state;
        return progressEntity;
    }

    /**
     * Collects the path of each stored photo row for the street task, in query order; it gives an
     * empty array when there are none. The array is serialized into the upload_pic analytics
     * field.
     */
    private String[] getStreetTaskImgPathJson(long taskId) {
        List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(taskId);
        String[] imgPathJson = new String[sweetStreets.size()];
        for (int i = 0; i < sweetStreets.size(); i++) {
            SweetStreet sweetStreet = sweetStreets.get(i);
            imgPathJson[i] = sweetStreet.getPath();
        }
        return imgPathJson;
    }

    /**
     * Linear scan by getId. Batch adds use it to avoid queuing an item whose id is already in the
     * list.
     */
    private boolean isHas(int rawPoiId) {
        boolean has = false;
        if (mTaskList.size() != 0) {
            for (int i = 0; i < mTaskList.size(); i++) {
                if (rawPoiId == getId(mTaskList.get(i))) {
                    has = true;
                    return has;
                }
            }
        }
        return has;
    }

    /**
     * Drops the progress entry first, then every queued entry with the same id. This is how
     * successful items and cancelled ones leave the queue for good.
     */
    private void removeItem(BasicModel mNonSubmitDetail) {
        if (mNonSubmitDetail != null && mTaskList.size() > 0) {
            int id = getId(mNonSubmitDetail);
            removeProgressMap(id);
            for (int i = 0; i < mTaskList.size(); i++) {
                if (getId(mTaskList.get(i)) == id) {
                    mTaskList.remove(i);
                }
            }
        }
    }


    /**
     * Submits a POI once its photos are uploaded. Caching is disabled so the submit is always sent
     * to the server. Any response other than code 0, including a null one, counts as a failure.
     */
    private void sendPoiTask(String photolist, final NonSubmitPoiDetail mNonSubmitPoiDetail) {
        SubmitpoiBin request = new SubmitpoiBin();
        request.photolist = photolist;
        request.rawid = mNonSubmitPoiDetail.rawPoiId;
        request.cacheType = CacheType.DISABLED;
        Log.e("ceshi", "sendPoiTask！");
        mApiService.exec(request.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                finishTask(false, mNonSubmitPoiDetail);
                Log.e("ceshi", "sendPoiTask！==fail");
            }

            @Override
            public void onRequestFinish(MApiRequest request, PaipaiRes response) {
                if (response != null && response.code == 0) {
                    finishTask(true, mNonSubmitPoiDetail);
                } else {
                    finishTask(false, mNonSubmitPoiDetail);
                }
                Log.e("ceshi", "sendPoiTask！==isSuccess");
            }
        });
    }

    /**
     * Same flow as sendPoiTask for a street snap, keyed by userTaskId. The cache type is not set
     * here.
     */
    private void sendStreetTask(String photoList, final NonSubmitStreetSnapDetail streetTask) {
        SubmitstreetaskBin request = new SubmitstreetaskBin();
        request.userTaskId = streetTask.userTaskId;
        request.photoList = photoList;
        mApiService.exec(request.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                finishTask(false, streetTask);
                Log.e("ceshi", "sendPoiTask！==fail");
            }

            @Override
            public void onRequestFinish(MApiRequest request, PaipaiRes response) {
                if (response != null && response.code == 0) {
                    finishTask(true, streetTask);
                } else {
                    finishTask(false, streetTask);
                }
                Log.e("ceshi", "sendPoiTask！==isSuccess");
            }
        });
    }

    /**
     * Besides code 0, success also needs response.data to be true. Otherwise the task is marked
     * FAIL_SERVICE_STATE through finishTask.
     */
    private void sendSubmittask(String compscommit, final NonSubmitTaskDetail mNonSubmitTaskDetail) {
        SubmittaskBin request = new SubmittaskBin();
        request.compscommit = compscommit;
        request.usertaskids = String.valueOf(mNonSubmitTaskDetail.userTaskId);
        Log.e("ceshi", "sendSubmittask！");
        mApiService.exec(request.getRequest(), new ModelRequestHandler<SubmitTaskRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                finishTask(false, mNonSubmitTaskDetail);
                Log.e("ceshi", "sendPoiTask！==fail");
            }

            @Override
            public void onRequestFinish(MApiRequest request, SubmitTaskRes response) {

                Log.e("ceshi", "sendPoiTask！==isSuccess");
                if (response != null && response.code == 0 && response.data) {
                    finishTask(true, mNonSubmitTaskDetail);
                } else {
                    finishTask(false, mNonSubmitTaskDetail);
                    Log.e("ceshi", "sendPoiTask！==fail");
                }

            }
        });
    }

    //图片上传失败或未找到时，更新任务状态和UI
    private void setFinishUIData(int state, BasicModel mNonSubmitDetail) {
        if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
            NonSubmitTaskDetail task = (NonSubmitTaskDetail) mNonSubmitDetail;
            ProgressEntity progressEntity = getProgressEntity(task.compsTemps.length, task.compsTemps.length, state);
            upProgress(task.userTaskId, progressEntity);
            upDataToUI("action.type.service.wait_task", mNonSubmitDetail, false);
        } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
            NonSubmitPoiDetail task = (NonSubmitPoiDetail) mNonSubmitDetail;
            ProgressEntity progressEntity = getProgressEntity(task.localPhotoList.length, task.localPhotoList.length, state);
            upProgress(task.rawPoiId, progressEntity);
            upDataToUI("action.type.service.wait_poi", mNonSubmitDetail, false);
        } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
            NonSubmitStreetSnapDetail task = (NonSubmitStreetSnapDetail) mNonSubmitDetail;
            int size = SweetStreetOperate.queryLove(task.taskId).size();
            ProgressEntity progressEntity = getProgressEntity(size, size, state);
            upProgress(task.userTaskId, progressEntity);
            upDataToUI("action.type.service.wait_street", mNonSubmitDetail, false);
        }
        startTask();
    }

    /**
     * Handles the service's image-upload result for the running item. A status of 0 means the
     * images are uploaded: the returned JSON is logged to analytics and passed to the submit
     * request that fits the item's type. A status of 1 is recorded as FAIL_IMAGE_UP_STATE. Any
     * other value, including -1 when the extra is missing, is recorded as FAIL_IMAGE_UNFIND_STATE.
     */
    private void stateReceiver(Intent intent) {
        int state = intent.getIntExtra(UPLOADING_STATUS, -1);
        String UPLOADING_JSON1 = intent.getStringExtra(UPLOADING_JSON);
        BasicModel mNonSubmitDetail = intent.getParcelableExtra(finish_type_task);
        if (state == RUNNING_STATE) {
            Log.e("ceshi", "上传图片成功，开始提交任务！！");
            try {
                // jsonObj and val_lab are the objects created by the latest startTask call, which
                // already put upload_pic. The click event therefore carries both upload_pic and
                // compjson. This relies on startTask having run before this broadcast arrives.
                jsonObj.put("compjson", UPLOADING_JSON1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            val_lab.put("custom", jsonObj);
            Statistics.getChannel("dianping_nova").writeModelClick(page_info_key, "b_tjz5qk8r", val_lab,
                    "c_mbv4ohfz");
            if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
                sendSubmittask(UPLOADING_JSON1, (NonSubmitTaskDetail) mNonSubmitDetail);
            } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
                sendPoiTask(UPLOADING_JSON1, (NonSubmitPoiDetail) mNonSubmitDetail);
            } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
                sendStreetTask(UPLOADING_JSON1, (NonSubmitStreetSnapDetail) mNonSubmitDetail);
            }
        } else if (state == SUCCESS_STATE) {
            Log.e("ceshi", "上传图片失败！");
            setFinishUIData(FAIL_IMAGE_UP_STATE, mNonSubmitDetail);
        } else {
            Log.e("ceshi", "图片没有找到！！");
            setFinishUIData(FAIL_IMAGE_UNFIND_STATE, mNonSubmitDetail);
        }
    }

    /**
     * Sends a local broadcast with the given action string, an isSuccess flag and the detail
     * object. A null detail is allowed and is used for plain progress refreshes.
     */
    private void upDataToUI(String string, BasicModel mNonSubmitDetail, boolean isSuccess) {
        Intent intent = new Intent(string);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("mNonSubmitDetail", mNonSubmitDetail);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Progress from the service replaces the map entry only if the id is still present (see
     * upProgress), then tells the UI to refresh. A broadcast without a ProgressEntity is ignored.
     */
    private void upProgressReceiver(Intent intent) {
        int curtaskId = intent.getIntExtra(CURTASK_ID, -1);
        Parcelable parcelableExtra = intent.getParcelableExtra(CURTASK_PROGRESS);
        if (parcelableExtra != null && parcelableExtra instanceof ProgressEntity) {
            ProgressEntity progressEntity = (ProgressEntity) parcelableExtra;
            upProgress(curtaskId, progressEntity);
            upDataToUI("action.type.progress.wait", null, false);
        }
    }

    //因为逛街还分单个和多个，所以要写两个改
    public synchronized void addStreetTask(NonSubmitStreetSnapDetail mNonSubmitDetail) {
        isSingleTask = STREET_SINGLE;
        if (mProgressMap != null && mProgressMap.containsKey(getId(mNonSubmitDetail))) {
            ProgressEntity progressEntity = mProgressMap.get(getId(mNonSubmitDetail));
            if (progressEntity.state == UpTaskUitls.NOSTART_STATE || progressEntity.state == UpTaskUitls.RUNNING_STATE) {
                return;
            } else if (progressEntity.state == UpTaskUitls.FAIL_SERVICE_STATE || progressEntity.state == UpTaskUitls.FAIL_IMAGE_UP_STATE || progressEntity.state == UpTaskUitls.FAIL_IMAGE_UNFIND_STATE) {
                setProgress(mNonSubmitDetail);
                startTask();
                return;
            }
        }
        setProgress(mNonSubmitDetail);
        mTaskList.add(mNonSubmitDetail);
        startTask();
    }

    public synchronized void addStreetTask(ArrayList<NonSubmitStreetSnapDetail> mNonSubmitDetaillist) {
        isSingleTask = STREET_NO_SINGLE;
        // Progress is reset for every item but a running one before filtering, as in
        // addTask(ArrayList).
        setStreetProgressMap(mNonSubmitDetaillist);
        for (int i = 0; i < mNonSubmitDetaillist.size(); i++) {
            NonSubmitStreetSnapDetail mNonSubmitDetail = mNonSubmitDetaillist.get(i);
            // Expired items are never queued, but setStreetProgressMap has already given them a
            // progress entry.
            if (!isHas(getId(mNonSubmitDetail)) && !mNonSubmitDetail.isExpired) {
                mTaskList.add(mNonSubmitDetail);
            }
        }
        startTask();
    }

    /**
     * Same rules as the single addStreetTask, for task and POI details in single mode.
     */
    public synchronized void addTask(NonSubmitDetail mNonSubmitDetail) {
        isSingleTask = NO_STREET_SINGLE;
        if (mProgressMap != null && mProgressMap.containsKey(getId(mNonSubmitDetail))) {
            ProgressEntity progressEntity = mProgressMap.get(getId(mNonSubmitDetail));
            if (progressEntity.state == UpTaskUitls.NOSTART_STATE || progressEntity.state == UpTaskUitls.RUNNING_STATE) {
                return;
            } else if (progressEntity.state == UpTaskUitls.FAIL_SERVICE_STATE || progressEntity.state == UpTaskUitls.FAIL_IMAGE_UP_STATE || progressEntity.state == UpTaskUitls.FAIL_IMAGE_UNFIND_STATE) {
                setProgress(mNonSubmitDetail);
                startTask();
                return;
            }
        }
        setProgress(mNonSubmitDetail);
        mTaskList.add(mNonSubmitDetail);
        startTask();
    }

    public synchronized void addTask(ArrayList<NonSubmitDetail> mNonSubmitDetaillist) {
        isSingleTask = NO_STREET_NO_SINGLE;
        // Every item in the list but a running one gets a fresh NOSTART entry first, including
        // items already queued and expired ones. Only items not yet in mTaskList and not expired
        // are appended.
        setProgressMap(mNonSubmitDetaillist);
        for (int i = 0; i < mNonSubmitDetaillist.size(); i++) {
            NonSubmitDetail mNonSubmitDetail = mNonSubmitDetaillist.get(i);
            // The isHas check stops duplicates inside mTaskList. Items that are already queued
            // still had their progress reset to NOSTART above unless running, so failed ones
            // become eligible again.
            if (!isHas(getId(mNonSubmitDetail)) && !mNonSubmitDetail.isExpired) {
                mTaskList.add(mNonSubmitDetail);
            }
        }
        startTask();
    }

    /**
     * Returns the live map, not a copy, so callers read the same entries that the service
     * broadcasts update.
     */
    public HashMap<Integer, ProgressEntity> getmProgressMap() {
        return mProgressMap;
    }

    /**
     * True when the query gives null or no rows for the street task, meaning there is nothing to
     * upload.
     */
    public boolean isPhotoLost(NonSubmitStreetSnapDetail nonSubmitDetail) {
        List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(nonSubmitDetail.taskId);
        if (sweetStreets == null || sweetStreets.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must be called to stop receiving service broadcasts; the receiver was registered in the
     * constructor.
     */
    public void onDestroyView() {
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * Removing a missing key is a no-op, so calling this twice is harmless.
     */
    public void removeProgressMap(int integers) {
        if (mProgressMap.containsKey(integers)) {
            mProgressMap.remove(integers);
        }
    }

    /**
     * When isFrom is true the item is taken out of the queue and the map. Otherwise a task or POI
     * is only marked FAIL_SERVICE_STATE with full progress, which stops startTask from picking it.
     * Street snaps are left unchanged in that branch.
     */
    public void removeTask(NonSubmitDetail nonSubmitDetail, boolean isFrom) {
        if (isFrom) {
            removeItem(nonSubmitDetail);
        } else {
            if (nonSubmitDetail instanceof NonSubmitTaskDetail) {
                NonSubmitTaskDetail task = (NonSubmitTaskDetail) nonSubmitDetail;
                ProgressEntity progressEntity = getProgressEntity(task.compsTemps.length, task.compsTemps.length, FAIL_SERVICE_STATE);
                upProgress(task.userTaskId, progressEntity);
            } else if (nonSubmitDetail instanceof NonSubmitPoiDetail) {
                NonSubmitPoiDetail task = (NonSubmitPoiDetail) nonSubmitDetail;
                ProgressEntity progressEntity = getProgressEntity(task.localPhotoList.length, task.localPhotoList.length, FAIL_SERVICE_STATE);
                upProgress(task.rawPoiId, progressEntity);
            }
        }
    }

    /**
     * Overwrites any existing entry for the id with a fresh one, unless that one is running. For
     * example, a POI with 4 local photos becomes cur 0, total 4, state NOSTART_STATE.
     */
    public void setProgress(BasicModel mNonSubmitDetail) {
        ProgressEntity running = mProgressMap.get(getId(mNonSubmitDetail));
        if (running != null && running.state == UpTaskUitls.RUNNING_STATE) {
            return;
        }
        // id stays 0 for an unknown model type, so such items are stored under key 0.
        int id = 0;
        ProgressEntity progressEntity = new ProgressEntity();
        if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
            NonSubmitTaskDetail task = (NonSubmitTaskDetail) mNonSubmitDetail;
            id = task.userTaskId;
            progressEntity.state = UpTaskUitls.NOSTART_STATE;
            progressEntity.curProgress = 0;
            progressEntity.totalProgress = task.compsTemps.length;
        } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
            NonSubmitPoiDetail task = (NonSubmitPoiDetail) mNonSubmitDetail;
            id = task.rawPoiId;
            progressEntity.state = UpTaskUitls.NOSTART_STATE;
            progressEntity.curProgress = 0;
            progressEntity.totalProgress = task.localPhotoList.length;
        } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
            NonSubmitStreetSnapDetail task = (NonSubmitStreetSnapDetail) mNonSubmitDetail;
            id = task.userTaskId;
            List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(task.taskId);
            // With no stored photos the item goes straight to FAIL_IMAGE_LOST_STATE. Its progress
            // numbers are not set, and startTask will not pick it.
            if (sweetStreets == null || sweetStreets.size() == 0) {
                progressEntity.state = UpTaskUitls.FAIL_IMAGE_LOST_STATE;
            } else {
                progressEntity.state = UpTaskUitls.NOSTART_STATE;
                progressEntity.curProgress = 0;
                progressEntity.totalProgress = sweetStreets.size();
            }
        }
        mProgressMap.put(id, progressEntity);
    }

    /**
     * Applies setProgress to each item in order; an empty list changes nothing.
     */
    public void setProgressMap(ArrayList<NonSubmitDetail> mNonSubmitDetaillist) {
        for (int i = 0; i < mNonSubmitDetaillist.size(); i++) {
            setProgress(mNonSubmitDetaillist.get(i));
        }
    }

    public void setStreetProgressMap(ArrayList<NonSubmitStreetSnapDetail> mNonSubmitDetaillist) {
        for (int i = 0; i < mNonSubmitDetaillist.size(); i++) {
            setProgress(mNonSubmitDetaillist.get(i));
        }
    }


    /**
     * Inner class, so it calls the instance's handlers directly. Actions other than the two
     * registered ones are ignored.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_TYPE_SERVICE:
                    stateReceiver(intent);
                    break;
                case ACTION_TYPE_PROGRESS:
                    upProgressReceiver(intent);
                    break;
            }
        }
    }

    /**
     * Broadcasts a progress refresh before starting the service, so the UI can show the item as
     * waiting.
     */
    public void startServiceTask(NonSubmitPoiDetail mPoiDetail) {
        upDataToUI("action.type.progress.wait", null, false);
        Intent intent = new Intent(mContext, MyIntentService.class);
        intent.putExtra(TYPE_TASK_MODEL, mPoiDetail);
        intent.putExtra(TYPE_TASK_mToken, mToken);
        mContext.startService(intent);
    }

    public void startServiceTask(NonSubmitStreetSnapDetail mStreetDetail) {
        upDataToUI("action.type.progress.wait", null, false);
        Intent intent = new Intent(mContext, MyIntentService.class);
        intent.putExtra(TYPE_TASK_MODEL, mStreetDetail);
        intent.putExtra(TYPE_TASK_mToken, mToken);
        mContext.startService(intent);
    }

    /**
     * Unlike the POI and street versions, this does not broadcast a progress refresh first.
     */
    public void startServiceTask(NonSubmitTaskDetail mTaskDetail) {
        Intent intent = new Intent(mContext, MyIntentService.class);
        intent.putExtra(TYPE_TASK_MODEL, mTaskDetail);
        intent.putExtra(TYPE_TASK_mToken, mToken);
        mContext.startService(intent);
    }

    /**
     * Picks at most one item per call. For example, with the queue [A in FAIL_SERVICE_STATE, B in
     * NOSTART_STATE], A is skipped, B is marked RUNNING, the loop breaks with B selected, and the
     * service is started for B. Items without a map entry are skipped.
     */
    public synchronized void startTask() {
        // The analytics payload is rebuilt here for the item chosen by this call, and
        // stateReceiver later adds the compjson part.
        val_lab = new HashMap<>();
        jsonObj = new JSONObject();
        BasicModel mNonSubmitDetail = null;
        for (int i = 0; i < mTaskList.size(); i++) {
            mNonSubmitDetail = mTaskList.get(i);
            if (mNonSubmitDetail != null) {
                if (mNonSubmitDetail instanceof NonSubmitTaskDetail && mProgressMap.containsKey(((NonSubmitTaskDetail) mNonSubmitDetail).userTaskId)) {
                    NonSubmitTaskDetail task = (NonSubmitTaskDetail) mNonSubmitDetail;
                    ProgressEntity progressEntity = mProgressMap.get(task.userTaskId);
                    if (progressEntity.state == UpTaskUitls.NOSTART_STATE) {
                        // The item is marked running before the service starts, so a second
                        // startTask call, or a re-add, cannot start it again.
                        progressEntity.state = UpTaskUitls.RUNNING_STATE;
                        try {
                            jsonObj.put("upload_pic", new Gson().toJson(task.compsTemps));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail && mProgressMap.containsKey(((NonSubmitPoiDetail) mNonSubmitDetail).rawPoiId)) {
                    NonSubmitPoiDetail task = (NonSubmitPoiDetail) mNonSubmitDetail;
                    ProgressEntity progressEntity = mProgressMap.get(task.rawPoiId);
                    if (progressEntity.state == UpTaskUitls.NOSTART_STATE) {
                        progressEntity.state = UpTaskUitls.RUNNING_STATE;
                        try {
                            jsonObj.put("upload_pic", new Gson().toJson(task.localPhotoList));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail && mProgressMap.containsKey(((NonSubmitStreetSnapDetail) mNonSubmitDetail).userTaskId)) {
                    NonSubmitStreetSnapDetail task = (NonSubmitStreetSnapDetail) mNonSubmitDetail;
                    ProgressEntity progressEntity = mProgressMap.get(task.userTaskId);
                    if (progressEntity.state == UpTaskUitls.NOSTART_STATE) {
                        progressEntity.state = UpTaskUitls.RUNNING_STATE;
                        try {
                            jsonObj.put("upload_pic", new Gson().toJson(getStreetTaskImgPathJson(task.taskId)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    } else if (progressEntity.state == FAIL_IMAGE_LOST_STATE
                            && (isSingleTask == STREET_SINGLE || isSingleTask == STREET_NO_SINGLE)) {
                        finishTaskWithoutImage(mNonSubmitDetail);
                    }
                }
            }
            // Clearing this at the end of every iteration means a non-null value after the loop
            // can only come from a break, that is, from an item that was just started.
            mNonSubmitDetail = null;
        }
        // Reached when no item was started. In list modes this shows a single toast; in single
        // modes nothing is shown here.
        if (mNonSubmitDetail == null && (isSingleTask == STREET_NO_SINGLE || isSingleTask == NO_STREET_NO_SINGLE)) {
            Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
        }
        if (mNonSubmitDetail != null) {
            if (mNonSubmitDetail instanceof NonSubmitStreetSnapDetail) {
                startServiceTask((NonSubmitStreetSnapDetail) mNonSubmitDetail);
            } else if (mNonSubmitDetail instanceof NonSubmitPoiDetail) {
                startServiceTask((NonSubmitPoiDetail) mNonSubmitDetail);
            } else if (mNonSubmitDetail instanceof NonSubmitTaskDetail) {
                startServiceTask((NonSubmitTaskDetail) mNonSubmitDetail);
            }
        }

    }

    /**
     * Updates only ids that are already tracked. Late progress or failure updates for an item
     * removed after success therefore never bring its entry back.
     */
    public void upProgress(int id, ProgressEntity progressEntity) {
        if (mProgressMap.containsKey(id)) {
            mProgressMap.put(id, progressEntity);
        }
    }
}
