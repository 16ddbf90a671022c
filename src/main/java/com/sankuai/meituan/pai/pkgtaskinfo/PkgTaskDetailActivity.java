/*
 * Shows one task package and its sub-tasks, and handles booking, giving up, uploading and
 * submitting it. The package number comes from the intent's "taskId" query parameter.
 * requestDetail fetches the detail, and detailCallback splits the sub-tasks into allTasks,
 * activeTasks (status 1 or 2) and doneTasks, then hands all three to a PkgTaskAdapter. Sub-task
 * state changes arrive from three sources: EventBus TaskIdEvents, the MSI "taskUploadFinish" event
 * and PkgSubmitManager progress callbacks. Each change edits the shared GenericTask objects and
 * then re-runs filterTasks with currentFilter. A rotation-vector sensor feeds a compass angle to
 * the adapter.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.msi.MsiEvents;
import com.sankuai.meituan.pai.apimodel.CancelbookingBin;
import com.sankuai.meituan.pai.apimodel.PkgtaskbookingBin;
import com.sankuai.meituan.pai.apimodel.PkgtaskdetailBin;
import com.sankuai.meituan.pai.apimodel.PkgtasksubmitBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.map.NavigationDialogFragment;
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManager;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.model.BookPoi;
import com.sankuai.meituan.pai.model.CancelBookingRes;
import com.sankuai.meituan.pai.model.GenericTask;
import com.sankuai.meituan.pai.model.PkgTaskBookingRes;
import com.sankuai.meituan.pai.model.PkgTaskDetail;
import com.sankuai.meituan.pai.model.PkgTaskSubmitRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;
import com.sankuai.meituan.pai.pkgtaskinfo.event.ScrollEvent;
import com.sankuai.meituan.pai.pkgtaskinfo.event.TaskIdEvent;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Listens to the rotation sensor for the compass angle, and handles clicks on the buttons wired in
 * bindClickListeners; the arrow buttons have their own listeners.
 */
public class PkgTaskDetailActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

    private static final String TAG = "PkgTaskDetailActivity";
    private ImageView backButton;
    private TextView helpButton;
    private RecyclerView recyclerView;
    private LinearLayout gotContainer;
    private TextView getButton;
    private TextView giveUpButton;
    private TextView submitButton;
    /**
     * Set only by updateSubmitButton; trySubmit reads it to choose between the confirm dialogs and
     * the "cannot submit" toast.
     */
    private boolean submitEnabled;
    private RelativeLayout successContainer;
    private ImageView successCloseButton;
    private TextView successPayButton;
    private TextView successFinishButton;


    /**
     * Used together with initialized so that setBookingState skips the layout work when the state
     * has not changed.
     */
    private boolean booked;
    private TextView remainTimeView;
    private FrameLayout bottomContainer;
    private FrameLayout topContainer;
    private TextView countDownHint;
    private CountDownTimer countDownTimer;
    /**
     * Stamped when a cancel succeeds; tryGetTask refuses a new booking for 5 seconds after it.
     * Starts at 0, so the first attempt is never blocked.
     */
    private long lastCancelTime;
    private PkgTaskAdapter adapter;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Degrees from SensorManager.getOrientation, between -180 and 180; the adapter callback reads
     * it raw, while setAngle pushes the negated value.
     */
    private float azimuth; // 角度
    /**
     * Time of the last processed rotation event, used to throttle updates to one per 100 ms.
     */
    private long lastSensorTime = 0;
    /**
     * Stays 0 unless the intent URI carries a non-empty taskId; it is sent as the detail request's
     * taskId and used in statistics labels.
     */
    private long pkgNo;
    private final int pageSize = 100;
    /**
     * False until the first setBookingState call, so that first call always applies a layout even
     * when booked is already false.
     */
    private boolean initialized = false;
    /**
     * Kept from the detail response so bookingCallback can show the hint again after a successful
     * booking.
     */
    private String countDownMsg;
    /**
     * Replaced by every detail response; booking, cancel and submit requests read pkgTask and
     * booking from whatever response arrived last.
     */
    private PkgTaskDetail taskDetail = new PkgTaskDetail(false);
    /**
     * activeTasks and doneTasks are reassigned to new lists by each filterTasks call, while
     * allTasks keeps its identity and is refilled in place; all three hold the same GenericTask
     * objects, so a status write through one list shows in the others.
     */
    private ArrayList<GenericTask> activeTasks = new ArrayList<>();
    private ArrayList<GenericTask> doneTasks = new ArrayList<>();
    private ArrayList<GenericTask> allTasks = new ArrayList<>();
    /**
     * Last task touched by markTaskBooked or onTaskRedo.
     */
    private Task lastTask;
    /**
     * Set by tryGetTask so the booking request goes out only after a fresh detail response has
     * arrived; cleared once it is sent.
     */
    private boolean pendingBooking;
    /**
     * Progress callbacks from PkgSubmitManager are posted through this handler before they touch
     * the adapter.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One decimal place, used for the seconds left in the re-booking wait toast, e.g. "3.8".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Gets its "custom" entry holding pkgNo once, in reportPageStatus, and is sent with every page
     * report.
     */
    private Map<String, Object> statParams = new HashMap<>();

    // 取消上传
    private boolean canceled = true;
    /**
     * Reapplied after each task state change so the list keeps the filter the user last picked.
     */
    private String currentFilter = TaskFilter.FILTER_ALL.getValue();

    /**
     * Builds the views and listeners, then parses pkgNo before requestDetail, because the request
     * reads pkgNo. The subscriptions made here are released in onDestroy, except for the
     * PkgSubmitManager callback.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_task_detail);
        backButton = findViewById(R.id.pkg_task_back);
        helpButton = findViewById(R.id.pkg_task_help);
        recyclerView = findViewById(R.id.pkg_task_container);


        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);


        //设置间隔
        int spacing = DipAndPxUtils.dip2px(this,10f);
        // Adds a 10 dp gap below every item; onDraw only defers to the default drawing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, spacing);
            }
        });


        bottomContainer = findViewById(R.id.bottom_container);
        topContainer = findViewById(R.id.top_container);
        countDownHint = findViewById(R.id.count_down_hint);
        gotContainer = findViewById(R.id.pkg_got_container);
        getButton = findViewById(R.id.pkg_get);
        giveUpButton = findViewById(R.id.task_give_up);
        submitButton = findViewById(R.id.pkg_submit);
        remainTimeView = findViewById(R.id.remain_time);
        successContainer = findViewById(R.id.pkg_success_container);
        successCloseButton = findViewById(R.id.pkg_success_close);
        successPayButton = findViewById(R.id.pkg_success_pay);
        successFinishButton = findViewById(R.id.pkg_success_finish);


        //回到顶部按钮
        findViewById(R.id.task_arrow_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo(true);
            }
        });

        //回到底部按钮
        findViewById(R.id.task_arrow_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo(false);
            }
        });
        bindClickListeners();

        // A missing URI or an empty taskId leaves pkgNo at 0; a non-numeric value makes
        // Long.parseLong throw here.
        Uri data = getIntent().getData();
        if (data != null) {
            String taskId = data.getQueryParameter("taskId");
            if (!TextUtils.isEmpty(taskId)) {
                pkgNo = Long.parseLong(taskId);
            }
        }

        requestDetail();

        //注册角度传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The sensor listener is registered in onResume and unregistered in onPause, not here.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Delivers TaskIdEvent and ScrollEvent to the two finishTask overloads; EventBus picks the
        // overload by the event's parameter type.
        EventBus.getDefault().register(this);

        // The listener is a field initialized at construction, so it already exists here; it is
        // unsubscribed in onDestroy.
        MsiEvents.subscribe("taskUploadFinish","paidian",uploadListener);

        // Callbacks added to the shared PkgSubmitManager. Per-entity updates are posted to the
        // main looper; total-progress updates call the adapter directly.
        PkgSubmitManager.getInstance().addCallback(new SubmittingTaskManager.TaskProgressListener() {

            // ============== 单任务进度变化 ==============
            @Override
            public void onEntityProgress(int totalTaskNum, TaskProgressEntity entity) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // canceled starts true and is set false only when an upload starts, so
                        // progress for uploads this screen did not start, or has cancelled, is
                        // ignored.
                        if (canceled) {//支持取消上传
                            Log.i(TAG, "notifySingleTaskProgress but task is canceled");
                            return;
                        }

                        // A taskState of -100, 4 or 5, or any failed image job, only refreshes
                        // that task's progress row.
                        if (entity.taskState == -100 || entity.failedImageUploadJob > 0 || entity.taskState == 5 || entity.taskState == 4) {
                            adapter.updateTaskProgress(totalTaskNum, entity);

                        } else if (entity.successImageUploadJob == entity.totalImageUploadJobs && entity.taskState == 7) {
                            // Taken when every image job succeeded and taskState is 7. It maps the
                            // task to (type, key) the same way createNonSubmit does: MALL gives 6
                            // and poiId, STREET gives 3 and taskIds[0]. For example, a STREET task
                            // with taskIds {88, 90} gives type 3 and key 88. Other task types keep
                            // -1 and 0.
                            int type = -1;
                            long poiId = 0;

                            // totalTaskNum is used here as the user task id to look up;
                            // findByUserTaskId returns null when no task in allTasks carries it.
                            GenericTask task = findByUserTaskId(totalTaskNum);
                            if ("MALL".equals(task.type)) {
                                type = 6;
                                poiId = task.poiId;
                                // Drops the cached mall fields for this poi, as clearTaskCache
                                // does for every MALL task.
                                ShoppingMallManager.getInstance().deleteFields(String.valueOf(poiId));

                            } else if ("STREET".equals(task.type)) {
                                type = 3;
                                poiId = task.taskIds[0];
                            }

                            adapter.onTaskUploaded(totalTaskNum);

                            // 更新这个任务的状态
                            TaskIdEvent event = new TaskIdEvent(poiId);
                            EventBus.getDefault().post(event);
                            // Removes the entry with the same type and key that was used to queue
                            // it.
                            PkgSubmitManager.getInstance().removeTask(type, poiId);
                        } else {
                            adapter.updateTaskProgress(totalTaskNum, entity);
                        }
                    }
                });
            }

            // ============== 总进度变化 ==============
            @Override
            public void onProgressChanged(int totalTaskNum, int currentTaskIndex, int failedTaskNum, boolean cancelled) {
                // adapter stays null until the first detail response that contains sub-tasks, so
                // progress arriving earlier is dropped.
                if (adapter != null)
                    adapter.updateTotalProgress(totalTaskNum, currentTaskIndex);
            }

        });

    }


    /**
     * Builds the upload record for one sub-task. The task maps to (poiId, type): MALL gives poiId
     * and 6, STREET gives taskIds[0] and 3, anything else gives 0 and -1. The record carries the
     * package serialId, the task's fields and its userTaskId cast to int.
     */
    private UserTaskNonSubmit createNonSubmit(GenericTask task) {
        long poiId = 0;
        int type = -1;

        if ("MALL".equals(task.type)) {
            poiId = task.poiId;
            type = 6;

        } else if ("STREET".equals(task.type)) {
            poiId = task.taskIds[0];
            type = 3;

        }

        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "getUserTaskNonSubmit:" + poiId);
        // A true result from submitNow is handled as missing images: the fields are logged, the
        // user gets a toast, and null tells callers to skip this task.
        if(PkgSubmitManager.getInstance().submitNow(poiId,type,task.fields)){
            String allImages = task.fields;
            NovaCodeLog.logError(PkgTaskDetailActivity.class,"image null:" + poiId + ",type:" + type +",fields:" + allImages);
            Toast.makeText(PaiApplication.getAppContext(),"图片丢失",Toast.LENGTH_SHORT).show();
            return null;
        }
        return PkgSubmitManager.getInstance().buildNonSubmit(taskDetail.pkgTask.serialId, poiId, type, task.fields, (int) task.userTaskId);
    }


    /**
     * Uploads one sub-task. Nothing is queued and the adapter is not told when createNonSubmit
     * rejects the task.
     */
    public void uploadTask(GenericTask task) {

        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "uploadTask");
        UserTaskNonSubmit userTaskNonSubmit = createNonSubmit(task);


        if (userTaskNonSubmit == null) {
            NovaCodeLog.logError(PkgTaskDetailActivity.class, "uploadTask userTaskNonSubmit is null");
            return;
        }

        // canceled is cleared before submit, so the first progress callbacks are not dropped by
        // the check in onEntityProgress.
        canceled = false;
        PkgSubmitManager.getInstance().submit(userTaskNonSubmit);
        adapter.onUploadStarted();


    }


    /**
     * Reacts to upload-finished events from the MSI bus by finishing the matching sub-task
     * locally.
     */
    MsiEvents.Listener uploadListener = new MsiEvents.Listener() {
        @Override
        public void onEvent(String s, String s1, JsonObject jsonObject, String s2) {
            long taskId = 0;
            try {
                // The event names the user task; a missing, non-numeric or unknown one leaves 0,
                // which is ignored below. STREET tasks are keyed by taskIds[0], all others by poiId.
                GenericTask task = findByUserTaskId(Long.parseLong(jsonObject.get("userTaskId").getAsString()));
                taskId = "STREET".equals(task.type) ? task.taskIds[0] : task.poiId;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only "taskUploadFinish" is acted on; a key of 0 means the lookup above failed, and
            // the event is ignored.
            switch (s) {
                case "taskUploadFinish":
                    if (taskId != 0) {
                        onTaskFinish(taskId);
                    }

                    break;
            }
        }
    };


    // ============== 触发全部上传 ==============
    public void uploadAllTask() {
        // Queues every active task with status 2 in one batch, skipping any that createNonSubmit
        // rejects. With active statuses [1, 2, 2] and the second rejected, one record is
        // submitted. When none remain, the adapter is told there is nothing to upload and canceled
        // stays as it was.
        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "uploadAllTask");
        List<UserTaskNonSubmit> taskNonSubmitList = new ArrayList<>();

        for (GenericTask task : activeTasks) {
            if (task.status == 2) {
                UserTaskNonSubmit userTaskNonSubmit = createNonSubmit(task);

                if (userTaskNonSubmit == null) {
                    continue;
                }

                taskNonSubmitList.add(userTaskNonSubmit);
            }
        }

        if (taskNonSubmitList.size() > 0) {
            canceled = false;
            PkgSubmitManager.getInstance().submitList(taskNonSubmitList);
            adapter.onUploadStarted();

        } else {
            NovaCodeLog.logError(PkgTaskDetailActivity.class, "uploadAllTask list is null");
            adapter.onNothingToUpload();

        }

    }

    /**
     * Sets canceled first so progress posts still queued on the main thread are dropped, then
     * clears the manager's queue. Called from onDestroy and after a successful cancel of the
     * booking.
     */
    public void cancelUploads() {
        canceled = true;
        PkgSubmitManager.getInstance().clearTasks();
    }

    /**
     * 绑定事件监听
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        giveUpButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        successFinishButton.setOnClickListener(this);
        successCloseButton.setOnClickListener(this);
    }

    /**
     * Flags are tested in order (isFinish, isRedo, isError, isRefresh, isFilter), and the first
     * true one wins. An event with none of them set is treated as a booking and carries
     * userTaskId, taskId and fields. Refresh passes the current lists to the adapter without
     * re-filtering.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishTask(TaskIdEvent event) {
        if (event.isFinish) {
            onTaskFinish(event.getId());
        } else if (event.isRedo) {
            onTaskRedo(event.getId());
        } else if (event.isError) {
            onTaskError(event.getId());
        } else if (event.isRefresh) {
            if (adapter != null)
                adapter.updateTasks(activeTasks, doneTasks, allTasks, true);
        } else if (event.isFilter) {
            filterTasks(event.filter);
        } else {
            markTaskBooked(event.userTaskId, event.taskId, event.fields);
        }

    }

    // 监听recyclerView使其滚动
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishTask(ScrollEvent scrollEvent) {
        // Scrolls by the event's offset in pixels; does nothing if the view is not set up.
        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollBy(0, scrollEvent.getOffset());
    }

    /**
     * Sorts allTasks in place, builds new active and done lists for the filter, replaces the
     * fields and hands them to the adapter. An empty allTasks returns before currentFilter is
     * updated. A filter value matching no branch leaves both lists empty but is still stored.
     */
    private void filterTasks(String filter) {
        if (allTasks == null || allTasks.size() < 1) {
            return;
        }

        // Order: status 4 always goes last; two status-3 tasks are ordered by auditStatus; any
        // other pair is ordered by status, then by auditStatus. For example, statuses 4, 3(audit
        // 1), 1, 3(audit 0), 2 sort to 1, 2, 3(audit 0), 3(audit 1), 4.
        Collections.sort(allTasks, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTasks((GenericTask) o1,(GenericTask)o2);
            }

            public int compareTasks(GenericTask o1, GenericTask o2) {
                if (o1.status == 4) {
                    // 如果o1为失败状态，则永远在后面
                    return o2.status == 4 ? 0 : 1;
                }
                if (o2.status == 4) {
                    // 如果o2为失败状态，则永远在后面
                    return -1;
                }

                // 都不为失败状态
                if (o1.status == 3 && o2.status == 3) {
                    // 如果都为已提交，则根据审核状态
                    return Integer.compare(o1.auditStatus, o2.auditStatus);
                }

                // 其余情况按状态排序
                int statusCompare = Integer.compare(o1.status, o2.status);

                if (statusCompare == 0) {
                    // 状态相同，则按照auditStatus排序
                    return Integer.compare(o1.auditStatus, o2.auditStatus);
                }

                return statusCompare;
            }
        });



        // New list objects on every call; only the adapter, through updateFilteredTasks, and the
        // fields below get them.
        ArrayList<GenericTask> unFinishedList = new ArrayList<>();
        ArrayList<GenericTask> finishedList = new ArrayList<>();
        // UNDO and BOOKED fill only the active list; ERROR, REVIEWING, APPROVED and NOT_PASS fill
        // only the done list.
        if (TaskFilter.FILTER_UNDO.getValue().equals(filter)) {

            for (GenericTask task : allTasks) {
                if(task.status==1){
                    unFinishedList.add(task);
                }
            }
        } else if (TaskFilter.FILTER_BOOKED.getValue().equals(filter)) {

            for (GenericTask task : allTasks) {
                if(task.status == 2){
                    unFinishedList.add(task);
                }
            }
        } else if (TaskFilter.FILTER_ERROR.getValue().equals(filter)) {

            for (GenericTask task : allTasks) {
                if(task.status == 4){
                    finishedList.add(task);
                }
            }
        } else if (TaskFilter.FILTER_REVIEWING.getValue().equals(filter)) {
            for (GenericTask task : allTasks) {
                if(task.status == 3 && task.auditStatus == 0){
                    finishedList.add(task);
                }
                    
            }
        } else if (TaskFilter.FILTER_APPROVED.getValue().equals(filter)) {
            for (GenericTask task : allTasks) {
                if(task.status == 3 && task.auditStatus == 1){
                    finishedList.add(task);
                }
            }
        } else if (TaskFilter.FILTER_NOT_PASS.getValue().equals(filter)) {
            for (GenericTask task : allTasks) {
                if(task.status == 3 && task.auditStatus == 3){
                    finishedList.add(task);
                }
            }
        } else if (TaskFilter.FILTER_ALL.getValue().equals(filter)) {
            // ALL splits the tasks the same way detailCallback does: status 1 and 2 active,
            // everything else done.
            for (GenericTask task : allTasks) {
                if(task.status == 1 || task.status == 2){
                    unFinishedList.add(task);
                }else{
                    finishedList.add(task);
                }
            }
        }

        // 更新filter
        currentFilter = filter;

        if (adapter != null) {
            // Announces every item from position 3 onward as removed before the lists are swapped,
            // keeping the first three items. With 12 items, 9 are announced from position 3.
            adapter.notifyItemRangeRemoved(3,adapter.getItemCount() - 3);
        }

        activeTasks = unFinishedList;
        doneTasks = finishedList;


        if (adapter != null) {
            adapter.updateFilteredTasks(activeTasks, doneTasks, allTasks, filter);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * reportPageStatus runs before super.onResume. When allTasks is non-empty the adapter already
     * exists, because both are set in the same detail callback, so refresh here cannot meet a null
     * adapter.
     */
    @Override
    protected void onResume() {
        reportPageStatus();
        super.onResume();
        sensorManager.registerListener(PkgTaskDetailActivity.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (allTasks != null && !allTasks.isEmpty()) {
            adapter.refresh();
        }
    }

    /**
     * The "custom" label with pkgNo is added only once, but the page name and labels are re-sent
     * on every resume.
     */
    private void reportPageStatus() {
        if(statParams!=null&& !statParams.containsKey("custom")){
            try {
                JSONObject customJson = new JSONObject();
                customJson.put("pkgNo",pkgNo);
                statParams.put("custom",customJson);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String pageKey = AppUtil.generatePageInfoKey(this);
        Statistics.resetPageName(pageKey, "c_pdc_ym6waz1y");
        Statistics.setValLab(pageKey,statParams);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops orientation updates while the screen is not in the foreground.
        sensorManager.unregisterListener(PkgTaskDetailActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown keeps onFinish from calling setBookingState after the views are
        // gone; cancelUploads sets canceled so late progress posts are ignored.
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 取消事件
        MsiEvents.unsubscribe("taskUploadFinish","paidian",uploadListener);
        cancelUploads();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Counts tasks whose status is neither 1 nor 2, so both status 3 and status 4 count. Submit is
     * enabled when the count reaches subTaskThresholdCnt. For example, with a threshold of 3 and
     * statuses [3, 4, 1, 3], the count is 3 and the button is enabled.
     */
    private void updateSubmitButton() {
        int finishCount = 0;
        for (GenericTask task : allTasks) {
            if (task.status != 1 && task.status != 2) {
                finishCount++;
            }
        }

        if (finishCount >= taskDetail.pkgTask.subTaskThresholdCnt) {
            submitEnabled = true;
            submitButton.setBackground(getResources().getDrawable(R.drawable.bg_pkg_detail_submit));
        } else {
            submitEnabled = false;
            submitButton.setBackground(getResources().getDrawable(R.drawable.bg_pkg_detail_submit_unable));
        }
    }

    /**
     * If submit is enabled and any active task still has status 2, a warning dialog lets the user
     * submit directly; otherwise the plain confirm dialog is shown. When disabled, the toast
     * reports doneTasks.size() against active plus done, both taken from the currently filtered
     * lists.
     */
    private void trySubmit() {
        if (submitEnabled) {
            // 判断其他任务是否已预订，且未完成，即status=2
            boolean isOtherBooked = false;
            for (Task task : activeTasks) {
                if (task instanceof GenericTask) {
                    if (((GenericTask) task).status == 2) {
                        isOtherBooked = true;
                        break;
                    }
                }
            }

            if (isOtherBooked) {
                showDialog(
                        "确认提交该任务包吗?",
                        "请【返回】提交所有待提交的子任务，【直接提交】则未提交的子任务不参与结算！",
                        "返回",
                        "直接提交",
                        new ObjectItemInterface() {
                            @Override
                            public void onObjectItemReceived(Object userData) {
                                submitPkgTask();

                            }
                        }
                );
            } else {
                confirmSubmit();
            }
        } else {
            Toast.makeText(PkgTaskDetailActivity.this, String.format(getResources().getString(R.string.pkg_cannot_submit_tip), doneTasks.size(), activeTasks.size() + doneTasks.size()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the task by its key (taskIds[0] for STREET, poiId otherwise). In the active list it is
     * moved to done with status 3, auditStatus 0 and a finish time. The same update is written to
     * its allTasks entry, then the current filter is reapplied.
     */
    private void onTaskFinish(long taskId) {
        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "taskFinish:" + taskId);
        int index = indexInActive(taskId);
        if (index >= 0) {
            GenericTask task = activeTasks.get(index);
            activeTasks.remove(index);
            GenericTask t = task;
            t.finishTime = System.currentTimeMillis();
            if (task instanceof GenericTask) {
                task.status = 3;
                task.auditStatus = 0;
            }
            doneTasks.add(t);
        }
        updateSubmitButton();

        int i = indexInAll(taskId);
        if (i >= 0) {
            Task task = allTasks.get(i);
            task.finishTime = System.currentTimeMillis();
            if (task instanceof GenericTask) {
                ((GenericTask) task).status = 3;
                ((GenericTask) task).auditStatus = 0;
            }
        }
        filterTasks(currentFilter);

        if (adapter != null) {
            adapter.notifyTasksChanged();
        }
    }

    /**
     * Puts a task back to status 1 with auditStatus -1 and adds it to the front of the active
     * list, informing the adapter. filterTasks then rebuilds both lists from allTasks, so the
     * final placement comes from that call.
     */
    private void onTaskRedo(long taskId) { // 重做：从已完成回到未完成
        LogUtils.info(TAG, "taskRedo:" + taskId);

        int index = indexInDone(taskId);
        if (index >= 0) {
            lastTask = doneTasks.get(index);
            if (lastTask instanceof GenericTask) {
                ((GenericTask) lastTask).status = 1;
                ((GenericTask) lastTask).auditStatus = -1;

                activeTasks.add(0, ((GenericTask) lastTask));
                if (adapter != null) {
                    adapter.onTaskRedo((GenericTask) lastTask);
                }
            }
            doneTasks.remove(lastTask);
        }
        updateSubmitButton();

        int i = indexInAll(taskId);
        if (i >= 0) {
            Task task = allTasks.get(i);
            if (task instanceof GenericTask) {
                ((GenericTask) task).status = 1;
                ((GenericTask) task).auditStatus = -1;
                activeTasks.add(0, ((GenericTask) task));

                if (adapter != null) {
                    adapter.onTaskRedo((GenericTask) task);
                }
            }
        }
        filterTasks(currentFilter);

        if (adapter != null) {
            adapter.notifyTasksChanged();
        }
    }

    /**
     * Looks up by taskIds[0] for every task type, marks the task status 4 with a finish time and
     * re-filters. Status 4 counts as finished in updateSubmitButton, so the button is re-evaluated
     * afterwards.
     */
    private void onTaskError(long taskId) {
        LogUtils.info(TAG, "taskError:" + taskId);
        int index = indexInAllByStreet(taskId);
        if (index >= 0) {
            Task task = allTasks.get(index);
            if (task instanceof GenericTask) {
                ((GenericTask) task).status = 4;
                task.finishTime = System.currentTimeMillis();
            }
        }
        filterTasks(currentFilter);

        updateSubmitButton();
        if (adapter != null) {
            adapter.notifyTasksChanged();
        }
    }

    /**
     * Empty or null fields fall back to the mall cache for taskId. taskId and userTaskId must be
     * numeric strings, or Long.parseLong throws. The task becomes status 2 with its fields and
     * userTaskId set, which is what createNonSubmit later reads.
     */
    private void markTaskBooked(String userTaskId, String taskId, String fields) {
        if (fields == null || fields.isEmpty()) {
            fields = ShoppingMallManager.getInstance().queryFields(taskId);//商场卡片
        }
        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "taskFinish:" + taskId + fields);
        int index = indexInActive(Long.parseLong(taskId));
        if (index >= 0) {
            lastTask = activeTasks.get(index);
            if (lastTask instanceof GenericTask) {
                ((GenericTask) lastTask).status = 2;
                ((GenericTask) lastTask).fields = fields;
                ((GenericTask) lastTask).userTaskId = Long.parseLong(userTaskId);
            }
        }

        int allIndex = indexInAll(Long.parseLong(taskId));
        if (allIndex >= 0) {
            Task task = allTasks.get(allIndex);
            if (task instanceof GenericTask) {
                ((GenericTask) task).status = 2;
                ((GenericTask) task).fields = fields;
                ((GenericTask) task).userTaskId = Long.parseLong(userTaskId);
            }
        }
        filterTasks(currentFilter);

        if (adapter != null) {
            adapter.notifyTasksChanged();
        }

    }

    private void showDemo() {
        // The help button does nothing until a detail with a demoUrl has loaded.
        if (!taskDetail.isPresent || TextUtils.isEmpty(taskDetail.demoUrl)) {
            return;
        }
        openUrl(taskDetail.demoUrl);
    }

    /**
     * 请求接口
     */
    private void requestDetail() {
        // The loading dialog is hidden in both branches of detailCallback. The cache is disabled,
        // so each call hits the server. Coordinates are sent as micro-degrees, truncated, e.g.
        // 30.5 becomes 30500000.
        showLoadingDialog();
        PkgtaskdetailBin request = new PkgtaskdetailBin();
        request.cacheType = CacheType.DISABLED;

        Location realTimeLocation = RealTimeLocation.getInstance(this).getLocation();
        request.userLat = toMicroDegrees(realTimeLocation.getLatitude());
        request.userLng = toMicroDegrees(realTimeLocation.getLongitude());
        request.taskId = pkgNo;

        NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "begin sendGetDetailReq");
        getMApiService().exec(request.getRequest(), detailCallback);
    }


    /**
     * Called when the adapter reports a selected task. If the task is active it moves to the
     * front. If it is in the done list, it is removed and placed at the front of the active list
     * when that list is non-empty, otherwise back at the front of done. A task in neither list is
     * ignored.
     */
    public void updateTask(GenericTask task) {
        int position = indexOfTask(task);
        if (position >= 0) {
            activeTasks.remove(position);
            activeTasks.add(0, task);
            adapter.updateTasks(activeTasks, doneTasks, allTasks, true);
        } else {
            int idx = indexInDone("STREET".equals(task.type) ? task.taskIds[0] : task.poiId);
            if (idx >= 0) {
                doneTasks.remove(idx);

                if (activeTasks!=null && activeTasks.size() > 0) {
                    activeTasks.add(0, task);
                } else {
                    doneTasks.add(0, task);
                }
                adapter.updateTasks(activeTasks, doneTasks, allTasks, true);
            }
        }
    }


    /**
     * Bottom means adapter position count - 1; nothing happens before the adapter exists.
     */
    public void scrollTo(boolean top) {
        if (recyclerView == null || adapter == null) {
            return;
        }

        if (top) {
            recyclerView.scrollToPosition(0);
        } else {
            int last = adapter.getItemCount();
            recyclerView.scrollToPosition(last - 1);
        }
    }

    /**
     * Repeated calls with the same value are skipped, except for the first call. The adapter is
     * told too, so its rows can follow the booked state.
     */
    private void setBookingState(boolean booked_) {
        if ((this.booked == booked_) && initialized) {
            return;
        }
        initialized = true;
        booked = booked_;

        // 根据是否预定设置状态
        if (booked) {
            showBookedLayout();
        } else {
            showUnbookedLayout();
        }
        if (adapter != null) {
            adapter.setBooked(booked_);
        }
    }

    private void showUnbookedLayout() {
        // INVISIBLE rather than GONE keeps the booked controls' space in the layout when the get
        // button shows.
        gotContainer.setVisibility(View.INVISIBLE);
        getButton.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    private void showBookedLayout() {
        gotContainer.setVisibility(View.VISIBLE);
        getButton.setVisibility(View.INVISIBLE);

        bottomContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);

        // Runs only for a loaded detail. Any earlier timer is cancelled so only one counts down.
        // bookingTimeRemain is in seconds: 90 gives a 90 000 ms timer that ticks each second and
        // shows whole seconds left. When it ends, the screen switches to the unbooked layout.
        if (taskDetail.isPresent) {
            // 已领取任务包倒计时
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(1000L * taskDetail.booking.bookingTimeRemain, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainTimeView.setText(BookingTimeUtils.formatRemainingDuration(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setBookingState(false);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Within 5 s of the last successful cancel, the user gets a toast with the seconds left; a
     * cancel 1200 ms ago shows (5000 - 1200) / 1000.0 = "3.8". Otherwise the detail is reloaded
     * and the booking is sent from detailCallback.
     */
    private void tryGetTask() {
        long current = System.currentTimeMillis();
        long diff = current - lastCancelTime;
        if (diff <= 5 * 1000) {
            String second = decimalFormat.format((5 * 1000 - diff) / 1000.0);
            showToast(getResources().getString(R.string.pkg_task_too_much_get_tip, second));
            return;
        }

        pendingBooking = true;
        requestDetail();
    }

    /**
     * Needs taskDetail.pkgTask from a loaded detail; tryGetTask reaches this only through
     * detailCallback.
     */
    private void requestBooking() {
        PkgtaskbookingBin request = new PkgtaskbookingBin();
        request.taskId = taskDetail.pkgTask.taskId;
        getMApiService().exec(request.getRequest(), bookingCallback);
    }

    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.INSTANCE.show(text);
        }
    }

    /**
     * A custom view toast, centered on screen, shown after a successful booking.
     */
    private void showBookingTip() {
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(LayoutInflater.from(this).inflate(R.layout.item_pkg_booking_tip, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Cancels the booking id held in the last detail or booking response.
     */
    private void cancelBooking() {
        CancelbookingBin request = new CancelbookingBin();
        request.bookingid = taskDetail.booking.bookingId;
        getMApiService().exec(request.getRequest(), cancelCallback);
    }

    /**
     * Skipped once the activity is destroyed; pkgNo goes into the "custom" label as a string.
     */
    private void reportClick(String val, String bid) {
        if (isDestroyed()) {
            return;
        }

        Map<String, Object> lab = new HashMap<>();

        try {
            JSONObject customJson = new JSONObject();
            customJson.put("pkgNo",val);
            lab.put("custom",customJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        String pageKey = AppUtil.generatePageInfoKey(this);

        // c_pdc_ym6waz1y  任务详情页
        Statistics.getChannel("pdc").writeModelClick(pageKey, bid, lab, "c_pdc_ym6waz1y"); // 点击bid
    }



    /**
     * Drops per-task upload state after the package is given up. MALL tasks lose their cached
     * fields and their type 6 entry; STREET tasks with at least one id lose their type 3 entry
     * keyed by taskIds[0].
     */
    private void clearTaskCache() {
        if (allTasks == null || allTasks.isEmpty()) {
            return;
        }
        for (GenericTask task : allTasks) {
            if ("MALL".equals(task.type)) {
                ShoppingMallManager.getInstance().deleteFields(String.valueOf(task.poiId));
                PkgSubmitManager.getInstance().removeTask(6, task.poiId);

            } else if ("STREET".equals(task.type) && task.taskIds.length > 0) {
                PkgSubmitManager.getInstance().removeTask(3, task.taskIds[0]);
            }
        }

    }

    private void confirmSubmit() {
        // The message includes the number of done tasks in the current filtered list.
        showDialog(
                "确认提交该任务包吗？",
                getResources().getString(R.string.pkg_submit_tip, doneTasks.size()),
                "取消",
                "确认提交",
                new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object userData) {
                        submitPkgTask();
                    }
                }
        );
    }

    private void confirmGiveUp() {
        // Only the confirm button cancels the booking; the callback's argument is unused.
        showDialog(
                "确认放弃该任务包？",
                "放弃后已完成任务将无法获得奖励哦",
                "取消",
                "确认放弃",
                new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object userData) {
                        cancelBooking();
                    }
                }
        );
    }

    private void submitPkgTask() {

        // The package is submitted by its taskId from the last loaded detail; the result goes to
        // submitCallback.
        PkgtasksubmitBin request = new PkgtasksubmitBin();
        request.taskId = taskDetail.pkgTask.taskId;
        getMApiService().exec(request.getRequest(), submitCallback);
    }

    private void showSuccess(String payText) {
        // The text comes from the submit response's costValue.
        successPayButton.setText(payText);
        successContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Created lazily from MApiUtils and reused for every request on this screen.
     */
    private DefaultMApiService getMApiService() {
        if (mapiService == null) {
            mapiService = MApiUtils.getInstance(this).mApiService;
        }
        return mapiService;
    }

    @Override
    public void onClick(View v) {
        // The give-up and get buttons each report a click with their own bid right after starting
        // their action.
        switch (v.getId()) {
            case R.id.pkg_task_back:
            case R.id.pkg_success_close:
            case R.id.pkg_success_finish:
                finish();
                break;
            case R.id.pkg_task_help:
                showDemo();
                break;
            case R.id.pkg_get:
                tryGetTask();
                reportClick("" + pkgNo, "b_pdc_rqafqfda_mc"); // 领取bid

                break;
            case R.id.task_give_up:
                confirmGiveUp();
                reportClick("" + pkgNo, "b_pdc_1iz27m6l_mc"); // 放弃bid

                break;
            case R.id.pkg_submit:
                trySubmit();
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] R = new float[9];
        float[] values = new float[3];

        // Throttles to one update per 100 ms; the timestamp moves only when a rotation event is
        // actually processed.
        if (System.currentTimeMillis() - lastSensorTime < 100) {
            return;
        }


        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(R, event.values);
            SensorManager.getOrientation(R, values);
            // getOrientation gives the azimuth in radians in values[0]; π/2 becomes 90 degrees,
            // and the adapter receives -90.
            azimuth = (float) Math.toDegrees(values[0]);
            setAngle(-azimuth);
            lastSensorTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    public void setAngle(float angle) {
        // The angle is dropped until the adapter exists.
        if (adapter != null) {
            adapter.setAngle(angle);
        }
    }

    private void showLocationMap(Task task) {
        NavigationDialogFragment fragment = new NavigationDialogFragment();
        Bundle bundle = new Bundle();
        // Task coordinates are stored in micro-degrees; 30500000 becomes 30.5 for the map fragment
        // added to rootContainer.
        LatLng latLng = new LatLng(fromMicroDegrees(task.lat), fromMicroDegrees(task.lng));
        bundle.putParcelable("streetModel", latLng);
        bundle.putString("poiName", task.pointName);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.rootContainer, false, true);
    }


    private void reportTaskClick(Task task, String bid) {
        Map<String, Object> lab = new HashMap<>();
        lab.put("poi_id", task.poiId);
        try {
            JSONObject customJson = new JSONObject();
            Gson gson=new Gson();
            // taskIds is serialized by Gson into a JSON array string before going into the label.
            String obj= gson.toJson(task.taskIds);
            customJson.put("task_id",obj);
            customJson.put("pkgNo",pkgNo);
            lab.put("custom",customJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        String pageKey = AppUtil.generatePageInfoKey(this);

        // c_pdc_ym6waz1y  任务详情页
        Statistics.getChannel("pdc").writeModelClick(pageKey, bid, lab, "c_pdc_ym6waz1y"); // 点击bid
    }


    public int indexOfTask(GenericTask task) {
        // Uses the same key rule as indexInActive: taskIds[0] for STREET tasks, poiId otherwise.
        return indexInActive("STREET".equals(task.type) ? task.taskIds[0] : task.poiId);
    }


    /**
     * Returns the first active index whose key matches, or -1. STREET tasks need at least one
     * entry in taskIds.
     */
    public int indexInActive(long taskKey) {
        int index = -1;
        for (int i = 0; i < activeTasks.size(); i++) {
            GenericTask userTask = activeTasks.get(i);

            long key = ("STREET".equals(userTask.type) ?
                    userTask.taskIds[0] : userTask.poiId);
            if (key == taskKey) {
                index = i;
                break;
            }
        }
        return index;

    }

    /**
     * Keys every task by taskIds[0], whatever its type; onTaskError is its caller here.
     */
    public int indexInAllByStreet(long taskId) {
        int position = -1;
        for (int i = 0; i < allTasks.size(); i++) {
            Long key = allTasks.get(i).taskIds[0];
            if (key == taskId) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * The boxed key is unboxed for the == comparison, so values compare numerically. Returns the
     * first match or -1.
     */
    public int indexInAll(long taskId) {
        int position = -1;
        for (int i = 0; i < allTasks.size(); i++) {
            GenericTask t = allTasks.get(i);
            Long key = "STREET".equals(t.type) ? t.taskIds[0] : t.poiId;
            if (key == taskId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same key rule as indexInAll, applied to the done list; -1 when the task is absent.
     */
    public int indexInDone(long taskId) {
        int position = -1;
        for (int i = 0; i < doneTasks.size(); i++) {
            GenericTask t = doneTasks.get(i);
            Long key = "STREET".equals(t.type) ? t.taskIds[0] : t.poiId;
            if (key == taskId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Reads allTasks, not the filtered lists; returns -1 for a position outside it.
     */
    public long taskIdAt(int position) {
        if (position < 0 || position >= allTasks.size()) {
            return -1;
        }
        GenericTask t = allTasks.get(position);
        return "STREET".equals(t.type) ? t.taskIds[0] : t.poiId;
    }


    public static long taskKey(GenericTask t) {
        return "STREET".equals(t.type) ? t.taskIds[0] : t.poiId;
    }

    /**
     * Returns the first task with this userTaskId, or null; tasks not yet booked carry whatever
     * userTaskId the server sent.
     */
    public GenericTask findByUserTaskId(long userTaskId) {
        for (GenericTask t : allTasks) {
            if (t.userTaskId == userTaskId) return t;
        }
        return null;
    }

    private int toMicroDegrees(double degree) {
        // Multiplies by a million and truncates toward zero; -30.5 becomes -30500000.
        return (int) (degree * 1E6);
    }

    public double fromMicroDegrees(long microDegrees) {
        return microDegrees / 1E6;
    }

    private DefaultMApiService mapiService;


    /**
     * Handles the detail response. An empty subTasks array shows the server message or a default
     * and leaves the lists alone, although taskDetail is already replaced. Otherwise it updates
     * the booking layout and hint, rebuilds the lists, and creates or updates the adapter. Last,
     * it sends any pending booking.
     */
    private ModelRequestHandler<PkgTaskDetail> detailCallback = new ModelRequestHandler<PkgTaskDetail>() {
        @Override
        public void onRequestFinish(MApiRequest<PkgTaskDetail> request, PkgTaskDetail response) {
            hideLoadingDialog();
            taskDetail = response;

            if (taskDetail.subTasks.length == 0) {
                String reqId = new Gson().toJson(response);
                NovaCodeLog.logError(PkgTaskDetailActivity.class, "PkgTaskDetail onRequestFailed:" + reqId);

                String msg = "任务列表获取失败";
                if (response.msg != null && !response.msg.isEmpty()) {
                    msg = response.msg;
                }

                ToastUtils.INSTANCE.show(msg);

            } else {
                String reqId = new Gson().toJson(response);
                NovaCodeLog.logInfo(PkgTaskDetailActivity.class, "PkgTaskDetail onRequestFinish:" + reqId);
                if (response.booking != null) {
                    // A null booking leaves the current booking state untouched.
                    setBookingState(response.booking.bookingId > 0);
                }
                countDownMsg = response.countDownMsg;
                // The top hint shows only with a non-empty countDownMsg and a positive bookingId;
                // otherwise the container is hidden.
                if(response!=null && !TextUtils.isEmpty(response.countDownMsg) && response.booking != null && response.booking.bookingId > 0){
                    if(topContainer!=null)
                      topContainer.setVisibility(View.VISIBLE);
                    if(countDownHint!=null)
                      countDownHint.setText(response.countDownMsg);                }else {
                    if(topContainer!=null)
                    topContainer.setVisibility(View.GONE);
                    }

                // Cleared in place, so the adapter, which holds allTasks, sees the same list
                // object refilled.
                allTasks.clear();
                activeTasks.clear();
                doneTasks.clear();

                // Split by status alone here; currentFilter is not reapplied at this point.
                allTasks.addAll(Arrays.asList(response.subTasks)); // 全部任务分为2组
                for (GenericTask t : allTasks) {
                    if (t.status == 1 || t.status == 2) {
                        activeTasks.add(t);//未完成
                    } else {
                        doneTasks.add(t);
                    }
                }

                updateSubmitButton();
                if (adapter == null) {
                    // Built once; location clicks open the map and report a click, and the angle
                    // callback returns the raw azimuth.
                    adapter = new PkgTaskAdapter(PkgTaskDetailActivity.this, response, activeTasks,
                            doneTasks, allTasks, booked, new TaskActionListener() {
                        @Override
                        public void onLocationClick(Task task) {
                            showLocationMap(task);
                            reportTaskClick(task,"b_pdc_yztphl5w_mc");
                        }
                    }, pkgNo);

                    adapter.setTaskListener(new AdapterSupport.AdapterCallback() {
                        @Override
                        public void onTaskSelected(GenericTask task) {
                            updateTask(task);
                        }

                        @Override
                        public float getAngle() {
                            return azimuth;
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    if (activeTasks != null && activeTasks.size() > 0) {
                        // The key passed comes from position 0 of allTasks, read through taskIdAt.
                        adapter.setFirstTaskKey(taskIdAt(0));
                    }
                    adapter.updateTasks(activeTasks, doneTasks, allTasks, false);

                }
                // Booking after the reload means request.taskId comes from the fresh pkgTask.
                if (pendingBooking) {
                    requestBooking();
                    pendingBooking = false;
                }
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PkgTaskDetail> request, SimpleMsg error) {
            String reqId = String.valueOf(error);
            NovaCodeLog.logError(PkgTaskDetailActivity.class, "PkgTaskDetail onRequestFailed" + reqId);
            String msg = "任务列表获取失败";
            // Falls back to a default message when the error content is empty; the loading dialog
            // is hidden last.
            if (error.getContent() != null && !error.getContent().isEmpty()) {
                msg = error.getContent();
            }

            ToastUtils.INSTANCE.show(msg);

            hideLoadingDialog();
        }
    };

    private ModelRequestHandler<PkgTaskBookingRes> bookingCallback = new ModelRequestHandler<PkgTaskBookingRes>() {
        @Override
        public void onRequestFinish(MApiRequest<PkgTaskBookingRes> request, PkgTaskBookingRes response) {
            // Code 0 means success. The new booking is stored in taskDetail before
            // setBookingState, so the countdown in showBookedLayout uses its bookingTimeRemain.
            if (response.code == 0) {
                showBookingTip();
                if (response.booking != null) {
                    taskDetail.booking = response.booking;
                    setBookingState(response.booking.bookingId > 0);
                }
                // Reuses the hint text saved from the last detail response, with the same
                // visibility rule as detailCallback.
                if (!TextUtils.isEmpty(countDownMsg) && response.booking != null && response.booking.bookingId > 0) {
                    if(topContainer!=null)
                    topContainer.setVisibility(View.VISIBLE);
                    if(countDownHint!=null)
                        countDownHint.setText(countDownMsg);
                }else {
                    if(topContainer!=null)
                        topContainer.setVisibility(View.GONE);
                }
            } else {
                showToast(response.msg);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PkgTaskBookingRes> request, SimpleMsg error) {
            showToast(error.getContent());
        }
    };


    private ModelRequestHandler<CancelBookingRes> cancelCallback = new ModelRequestHandler<CancelBookingRes>() {
        @Override
        public void onRequestFinish(MApiRequest<CancelBookingRes> request, CancelBookingRes response) {
            // Order matters: the time is stamped for the 5-second guard, the layout switches to
            // unbooked, and the booking is emptied. The reload then starts, and uploads are
            // cancelled. clearTaskCache still walks the old allTasks, because the reload completes
            // later.
            if (response.data) {
                lastCancelTime = System.currentTimeMillis();
                setBookingState(false);
                taskDetail.booking = new BookPoi(false);
                requestDetail();
                cancelUploads();
                clearTaskCache();
            } else {
                showToast(response.msg);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<CancelBookingRes> request, SimpleMsg error) {
            showToast(error.getContent());
        }
    };


    private ModelRequestHandler<PkgTaskSubmitRes> submitCallback = new ModelRequestHandler<PkgTaskSubmitRes>() {
        @Override
        public void onRequestFinish(MApiRequest<PkgTaskSubmitRes> request, PkgTaskSubmitRes response) {
            // Code 0 shows the success overlay with costValue; any other code shows the server
            // message.
            if (response.code == 0) {
                showSuccess(response.costValue);
            } else {
                showToast(response.msg);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PkgTaskSubmitRes> request, SimpleMsg error) {
            showToast(error.getContent());
        }
    };
}
