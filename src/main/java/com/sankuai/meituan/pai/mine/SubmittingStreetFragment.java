/*
 * Lists the street-snap tasks that are still waiting to be submitted and drives their photo
 * uploads and final submission. requestList fetches the list, and listHandler rebuilds
 * streetDetails and the adapter, fills in stored prices and starts a background commit-status
 * query whose result returns through uiHandler. Submitting hands tasks to ImageTaskManager's
 * upload queue. ImageUpTaskBroadCast receives the progress broadcasts, and once every image of a
 * task has succeeded, submitPhotos builds a JSON photo list from the local SweetStreet rows and
 * posts it. On success the row is removed; on failure the JSON is cached so a later click can
 * re-post it. loadData must run first because it creates the list, the adapter and the receiver,
 * and onDestroy unregisters that receiver.
 */
package com.sankuai.meituan.pai.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.apimodel.DeletetaskBin;
import com.sankuai.meituan.pai.apimodel.NonsubmitstreetsnaplistBin;
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin;
import com.sankuai.meituan.pai.camera.picedit.SweetPicEditActivity;
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo;
import com.sankuai.meituan.pai.dao.OptionsField;
import com.sankuai.meituan.pai.dao.PhotoTypePriceField;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.SubmittingStreetListAdapter;
import com.sankuai.meituan.pai.mine.loader.SubmittingStreetListListener;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.JobManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageTaskManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageUpTask;
import com.sankuai.meituan.pai.mine.loader.task.OnFormatCallback;
import com.sankuai.meituan.pai.mine.loader.task.ProgressEntity;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmittingStreetFragment extends SubmittingBaseFragment implements IWaitSubmitCommon, SubmittingStreetListListener<NonSubmitStreetSnapDetail> {
    /**
     * A null args is replaced with an empty Bundle, so a fragment built here always carries
     * arguments.
     */
    public static SubmittingStreetFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        SubmittingStreetFragment fragment = new SubmittingStreetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the rows currently shown. Each list response replaces it with a new list, and
     * removeTask edits it in place. In both cases the rows are copied into the adapter with
     * clear/appendItems.
     */
    private ArrayList<NonSubmitStreetSnapDetail> streetDetails;
    private SubmittingStreetListAdapter adapter;
    /**
     * Written only by setRefreshing and read only by isRefreshing; it starts as true.
     */
    public boolean checked = true;
    private LocalBroadcastManager broadcastManager;
    private ImageUpTaskBroadCast uploadReceiver;
    /**
     * Each loadCommitStatus call increments this value and tags its result with it. uiHandler
     * drops any result whose tag is older, so a slow query over an outdated list cannot overwrite
     * the check states of a newer one.
     */
    private int commitStatusGeneration;

    /**
     * Request code used by startEdit and matched in onActivityResult.
     */
    public static final int REQUEST_PIC_EDIT = 201;


    /**
     * A SINGLE broadcast carries the extras "progress", "task" and "isLast" for one task, and the
     * receiver reads them in that form.
     */
    public static final String SINGLE_TASK_ACTION = "INFO_TASK_UI_SINGLE3";
    // 头结点下的所有任务进度
    public static final String GROUP_TASK_ACTION  = "INFO_TASK_UI_GROUP3";

    /**
     * Runs the local database delete on a new thread so the caller is not blocked. Nothing reports
     * back whether it succeeded.
     */
    private void deleteListStreet(final long taskId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SweetStreetOperate.deletelistStreet(taskId);
            }
        }).start();
    }

    /**
     * Builds one PhotoInfo for each local SweetStreet row of the task, in query order. Each
     * photoUrl is looked up in the upload result by the row's local file path, so the result Data
     * must be keyed by path. A null detail, which findDetailByUserTaskId returns for a task no
     * longer in the list, only refreshes the adapter.
     */
    private void submitPhotos(final NonSubmitStreetSnapDetail detail, Data result, boolean isLast) {
        if (detail != null) {
            //读取任务的所有图片，拼接对应信息
            List<SweetStreet> rawData = SweetStreetOperate.queryLove(detail.taskId);
            PhotoInfo[] infos = new PhotoInfo[rawData.size()];
            for (int i = 0; i < rawData.size(); i++) {
                SweetStreet data = rawData.get(i);
                PhotoInfo info = new PhotoInfo();
                info.photoUrl = result.getString(rawData.get(i).getPath());
                // Coordinates are sent as integer millionths of a degree; for example, 121.5
                // becomes 121500000. The cast truncates toward zero.
                info.lng = (int) (data.getLng() * 1e6);
                info.lat = (int) (data.getLat() * 1e6);
                info.shootingTime = data.getTime();
                info.notFrontImage = data.getNotFrontImage();
                // Only rows whose notFrontImage is 0 carry the POI name, business status and photo
                // types. For other rows those fields stay null.
                if (info.notFrontImage == 0) {
                    info.poiName = data.getPoiName();
                    info.bizStatus = getSelectedBizStatus(data.getBizStatusJson());
                    info.photoType = getSelectedPrices(data.getPriceListJson());
                }
                // The picKey is the file name between the last separator and the double suffix.
                // For example, "/a/b/abc123.jpg.pai.jpg" gives "abc123". A file named exactly
                // ".jpg.pai.jpg" gives an empty key, and picKey is then left unset.
                if (data.getPath().endsWith(".jpg.pai.jpg")) {
                    int pre = data.getPath().lastIndexOf(File.separator);
                    int post = data.getPath().lastIndexOf(".jpg.pai.jpg");
                    String picKey = data.getPath().substring(pre + 1, post);
                    if (!TextUtils.isEmpty(picKey)) {
                        info.picKey = picKey;
                    }
                }
                infos[i] = info;
            }
            Gson gson = new Gson();
            final String photoList = gson.toJson(infos);
            // Gson renders an array, so a task with zero rows still yields "[]" and is posted.
            if (!TextUtils.isEmpty(photoList)) {
                submitPhotoList(photoList, detail, isLast);//提交信息
            } else {
                ImageTaskManager.getInstance().discardTask(true, "" + detail.userTaskId);
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the photo JSON for the task's userTaskId. Every outcome ends in onUploadResult, and
     * onRequestFinish is handled exactly like onRequestSuccess. isLast only controls the
     * completion toast, which appears whether or not the server accepted the list; a non-zero code
     * additionally toasts the server's message.
     */
    private void submitPhotoList(final String photoList, final NonSubmitStreetSnapDetail detail, final boolean isLast) {
        SubmitstreetaskBin bin = new SubmitstreetaskBin();
        bin.userTaskId = detail.userTaskId;
        bin.photoList = photoList;
        sendRequest(bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            public void onRequestSuccess(MApiRequest mApiRequest, PaipaiRes paipaiRes) {
                if (isLast) {
                    showToast("操作完成");
                }
                if (paipaiRes != null && paipaiRes.code == 0) {
                    onUploadResult(true, detail, photoList);
                } else {
                    if (paipaiRes != null) {
                        showToast(paipaiRes.msg);
                    }
                    onUploadResult(false, detail, photoList);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                onUploadResult(false, detail, photoList);
            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, PaipaiRes paipaiRes) {
                onRequestSuccess(mApiRequest, paipaiRes);
            }
        });
    }

    /**
     * Copies the price saved in SharedPreferences under each userTaskId onto its detail, changing
     * the objects in place. removeTask deletes that stored entry.
     */
    private void loadPrices(ArrayList<NonSubmitStreetSnapDetail> streetDetails) {
        if (streetDetails != null) {
            for (int i = 0; i < streetDetails.size(); i++) {
                String price = SharedPreferencesUtils.getPriceById(getContext(), "" + streetDetails.get(i).userTaskId);
                streetDetails.get(i).price = price;
            }
        }
    }

    /**
     * Success discards the manager's record with the flag false, then removes the row. The row is
     * found again by userTaskId, so if it has already left the list, the index is -1 and
     * removeTask ignores it. Failure stores the JSON in the resource map under the userTaskId, so
     * the next onSubmitClick re-posts it without uploading the images again.
     */
    private void onUploadResult(boolean success, NonSubmitStreetSnapDetail detail, String photoList) {
        updateSubmitButton();
        if (success) {
            ImageTaskManager.getInstance().discardTask(false, "" + detail.userTaskId);
            removeTask(indexOfDetail(detail));
        } else {
            ImageTaskManager.getInstance().putResource("" + detail.userTaskId, photoList);
            adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载提交状态
     *
     * @param streetDetails
     */
    private void loadCommitStatus(final ArrayList<NonSubmitStreetSnapDetail> streetDetails) {
        // The thread iterates a copy, so removeTask cannot change the list under it. The map keys
        // are positions in this copy, which are valid only while the list is unchanged; that is
        // what the generation tag guards.
        final ArrayList<NonSubmitStreetSnapDetail> snapshot = new ArrayList<NonSubmitStreetSnapDetail>(streetDetails);
        final int generation = ++commitStatusGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
                for (int i = 0; i < snapshot.size(); i++) {
                    boolean commit = SweetStreetOperate.queryCheckIsCommit(Long.valueOf(snapshot.get(i).taskId));
                    map.put(i, commit);
                }
                // what = 101 is the only message uiHandler acts on, and arg1 carries the
                // generation this query belongs to.
                Message message = uiHandler.obtainMessage();
                message.what = 101;
                message.arg1 = generation;
                message.obj = map;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 判断是否存在需要编辑的任务
     */
    private boolean allUncommitted(ArrayList<NonSubmitStreetSnapDetail> streetDetails) {
        // Collects every task id and runs one batch query. The method returns true only when that
        // query returns no rows. submitAll stops with a toast whenever it returns false.
        boolean allClick = false;
        ArrayList<Long> taskIdList = new ArrayList<>();
        for (int i = 0; i < streetDetails.size(); i++) {
            taskIdList.add(Long.valueOf(streetDetails.get(i).taskId));
        }
        List<SweetStreet> queryTaskCheckList = SweetStreetOperate.queryCheckIsCommit(taskIdList);
        if (queryTaskCheckList.size() <= 0) {
            allClick = true;
        } else {
            allClick = false;
        }
        return allClick;
    }

    /**
     * 找到对应的数据detail
     *
     * @return
     */
    private int indexOfDetail(NonSubmitStreetSnapDetail detail) {
        // Matches on userTaskId rather than object identity, so a detail captured earlier still
        // finds its current row. It returns -1 when the task is absent.
        int existIndex = -1;
        for (int i = 0; i < streetDetails.size(); i++) {
            if (streetDetails.get(i).userTaskId == detail.userTaskId) {
                existIndex = i;
                break;
            }
        }
        return existIndex;
    }

    /**
     * The position comes from a long click that was confirmed later, so it is checked against the
     * current list. The detail is captured before the asynchronous request, and on success its
     * index is found again by userTaskId. Only a response with code 0 removes the row and deletes
     * the task's local rows.
     */
    private void deleteTask(final int position) {
        if (streetDetails == null || position < 0 || position >= streetDetails.size()) {
            return;
        }
        final NonSubmitStreetSnapDetail detail = streetDetails.get(position);
        //统计
        trackDelete(detail);
        DeletetaskBin bin = new DeletetaskBin();
        bin.usertaskids = String.valueOf(detail.userTaskId);
        bin.type = 2;
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            public void onRequestSuccess(MApiRequest mApiRequest, PaipaiRes paipaiRes) {
                if (paipaiRes != null && paipaiRes.code == 0) {
                    removeTask(indexOfDetail(detail));
                    deleteListStreet(detail.taskId);
                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, PaipaiRes paipaiRes) {
                onRequestSuccess(mApiRequest, paipaiRes);
            }
        });
    }

    /**
     * Drops the stored price, removes the row and rebuilds the adapter from the list. The
     * commit-status query is restarted because every later position has shifted. An emptied list
     * switches to state 1, the same state an empty list response shows; otherwise the task count
     * text is updated.
     */
    private void removeTask(int position) {
        if (streetDetails == null || position < 0 || position >= streetDetails.size()) {
            return;
        }
        SharedPreferencesUtils.deletePriceById(getContext(), "" + streetDetails.get(position).userTaskId);
        streetDetails.remove(position);
        adapter.clear();
        adapter.appendItems(streetDetails);
        loadCommitStatus(streetDetails);
        updateSubmitButton();
        if (streetDetails.size() == 0) {
            showState(1);
        } else {
            taskNumText.setText("共 " + streetDetails.size() + " 个任务");
        }
    }

    /**
     * True when the task has no local rows. startEdit then refuses to open the editor.
     */
    private boolean hasNoPhotos(NonSubmitStreetSnapDetail detail) {
        List<SweetStreet> rawData = SweetStreetOperate.queryLove(detail.taskId);
        return (rawData == null || rawData.size() <= 0);
    }

    /**
     * Returns the code of the first selected option. The result is null for empty JSON, an empty
     * list or no selection. For example, with A unselected and B selected, the method returns B.
     */
    private String getSelectedBizStatus(String bizStatusJson) {
        if (TextUtils.isEmpty(bizStatusJson)) {
            return null;
        }
        Gson gson = new Gson();
        List<OptionsField> list = gson.fromJson(bizStatusJson, new TypeToken<List<OptionsField>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            for (OptionsField field : list) {
                if (field != null && field.isSelect) {
                    return field.code;
                }
            }
        }
        return null;
    }

    /**
     * Sends a click event whose "custom" value is a JSON object holding the taskid. trackTaskClick
     * and trackDelete do the same with different event ids.
     */
    private void trackEdit(NonSubmitStreetSnapDetail detail) {
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskid", "" + detail.taskId);
            map.put("custom", jsonObject);
            final String pageRef = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageRef, "b_pye3zrxv", map, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackTaskClick(NonSubmitStreetSnapDetail detail) {
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskid", "" + detail.taskId);
            map.put("custom", jsonObject);
            final String pageRef = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageRef, "b_0wwqftdr", map, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the codes of all selected price types in list order. If none are selected, it
     * returns null rather than an empty array, so photoType is left null. For example, with X
     * selected, Y unselected and Z selected, it returns [X, Z].
     */
    private String[] getSelectedPrices(String priceListJson) {
        if (TextUtils.isEmpty(priceListJson)) {
            return null;
        }
        List<String> priceList = new ArrayList<>();
        Gson gson = new Gson();
        List<PhotoTypePriceField> list = gson.fromJson(priceListJson, new TypeToken<List<PhotoTypePriceField>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            for (PhotoTypePriceField field : list) {
                if (field != null && field.isSelect) {
                    priceList.add(field.code);
                }
            }
        }
        if (priceList.size() == 0) {
            return null;
        }
        return priceList.toArray(new String[priceList.size()]);
    }

    /**
     * onRequestFinish is treated like onRequestSuccess. Only a response with code 0 and a non-null
     * dataList replaces the rows; any other response shows state 1, and a failed request shows
     * state 2. Every path stops the refresh spinner.
     */
    private ModelRequestHandler<NonSubmitStreetSnapListRes> listHandler = new ModelRequestHandler<NonSubmitStreetSnapListRes>() {
        @Override
        public void onRequestFinish(MApiRequest request, NonSubmitStreetSnapListRes nonSubmitStreetSnapListRes) {
            onRequestSuccess(request, nonSubmitStreetSnapListRes);
        }

        public void onRequestSuccess(MApiRequest request, NonSubmitStreetSnapListRes nonSubmitStreetSnapListRes) {
            if (nonSubmitStreetSnapListRes != null
                    && nonSubmitStreetSnapListRes.code == 0
                    && nonSubmitStreetSnapListRes.dataList != null) {
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // because removeTask later calls remove on it.
                streetDetails = new ArrayList<NonSubmitStreetSnapDetail>(Arrays.asList(nonSubmitStreetSnapListRes.dataList));
                int count = streetDetails.size();
                if (count > 0) {
                    showState(0);
                    taskNumText.setText("共 " + count + " 个任务");
                    adapter.clear();
                    adapter.appendItems(streetDetails);
                    // Prices are filled in synchronously after the rows are appended. Commit
                    // states arrive later through uiHandler.
                    loadPrices(streetDetails);
                    loadCommitStatus(streetDetails);
                } else {
                    showState(1);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                updateSubmitButton();
            } else {
                showState(1);
            }
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            refreshLayout.setRefreshing(false);
            showState(2);
        }
    };

    /**
     * Parses the broadcast's string id with Integer.valueOf, so a non-numeric id throws
     * NumberFormatException. It returns null when no row matches.
     */
    private NonSubmitStreetSnapDetail findDetailByUserTaskId(String taskId) {
        for (int i = 0; i < streetDetails.size(); i++) {
            if (streetDetails.get(i).userTaskId == Integer.valueOf(taskId)) {
                return streetDetails.get(i);
            }
        }
        return null;
    }

    private void trackDelete(NonSubmitStreetSnapDetail detail) {
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskid", "" + detail.taskId);
            map.put("custom", jsonObject);
            final String pageRef = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageRef, "b_rpp8eahg", map, "c_mbv4ohfz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same search as findDetailByUserTaskId, but matched on taskId; it is used with the id
     * returned from the editor.
     */
    private NonSubmitStreetSnapDetail findDetailByTaskId(String taskId) {
        for (int i = 0; i < streetDetails.size(); i++) {
            if (streetDetails.get(i).taskId == Integer.valueOf(taskId)) {
                return streetDetails.get(i);
            }
        }
        return null;
    }

    /**
     * The cache is disabled, so the initial load, refreshData and reloadData always reach the
     * server.
     */
    private void requestList() {
        NonsubmitstreetsnaplistBin bin = new NonsubmitstreetsnaplistBin();
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), listHandler);
    }

    /**
     * The commit-all view is enabled while at least one non-null row is unexpired. A null adapter
     * means loadData has not run yet, so the method does nothing.
     */
    private void updateSubmitButton() {
        if (adapter == null) {
            return;
        }
        boolean enable = false;
        if (streetDetails != null) {
            for (int i = 0; i < streetDetails.size(); i++) {
                NonSubmitStreetSnapDetail d = streetDetails.get(i);
                if (d != null && !d.isExpired) {
                    enable = true;
                    break;
                }
            }
        }
        commitAllView.setEnabled(enable);
    }

    /**
     * Returns a new list, so submitAll works on a fixed set even if streetDetails changes later.
     */
    private ArrayList<NonSubmitStreetSnapDetail> getUnexpiredDetails() {
        ArrayList<NonSubmitStreetSnapDetail> unexpired = new ArrayList<>();
        if (streetDetails != null) {
            for (int i = 0; i < streetDetails.size(); i++) {
                if (!streetDetails.get(i).isExpired) {
                    unexpired.add(streetDetails.get(i));
                }
            }
        }
        return unexpired;
    }

    /**
     * Submits only unexpired tasks and stops when allUncommitted is false. Tasks whose photo JSON
     * is already cached are skipped here, because onSubmitClick re-posts those. The size check
     * right after the loop sees only tasks whose callbacks have already run, and they are enqueued
     * together.
     */
    private void submitAll() {
        trackSubmitAll();
        final ArrayList<NonSubmitStreetSnapDetail> list = getUnexpiredDetails();
        boolean allChanged = allUncommitted(list);
        if (!allChanged) {
            Toast.makeText(getActivity(), "存在未编辑任务！", Toast.LENGTH_SHORT).show();
        } else if (list.size() > 0) {
            final ArrayList<ImageUpTask> tasks = new ArrayList<ImageUpTask>();
            for (int i = 0; i < list.size(); i++) {
                if (!ImageTaskManager.getInstance().getResourceMap().containsKey("" + list.get(i).userTaskId)) {
                    ImageTaskManager.getInstance().createTask(list.get(i), new OnFormatCallback() {
                        @Override
                        public void onFormatResult(int ret, ImageUpTask task) {
                            if (ret == 200 && task != null) {
                                tasks.add(task);
                            }
                        }
                    });
                }
            }
            if (tasks.size() > 0) {
                ImageTaskManager.getInstance().enqueueTasks(tasks);
            }
        } else {
            Toast.makeText(getActivity(), "没有可提交任务", Toast.LENGTH_SHORT).show();
        }
    }

    private void trackSubmitAll() {
        final String pageRef = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(pageRef, "b_vetoc6p3", null, "c_bvxi79uk");
    }

    /**
     * Both storage permissions are required. Without them, the method requests them with code 100
     * and returns, so the user must tap again. Only a task for which queryCheckIsCommit is true is
     * queued: ret 200 with a task enqueues it alone, and ret 201 shows a toast.
     */
    public void submitTask(final NonSubmitStreetSnapDetail detail) {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (SweetStreetOperate.queryCheckIsCommit(Long.valueOf(detail.taskId))) {
                ImageTaskManager.getInstance().createTask(detail, new OnFormatCallback() {
                    @Override
                    public void onFormatResult(int ret, ImageUpTask task) {
                        if (ret == 200 && task != null) {
                            trackEdit(detail);
                            ImageUpTask[] list = new ImageUpTask[1];
                            list[0] = task;
                            ImageTaskManager.getInstance().enqueueTasks(list);//添加到任务队列
                        } else if (ret == 201) {
                            showToast("任务已在队列中");
                        }
                    }
                });
            } else {
                Toast.makeText(getContext(), "编辑之后才能提交", Toast.LENGTH_SHORT).show();
            }
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the looper of the thread that created the fragment. Messages
            // from an outdated generation are ignored.
            if (msg.what == 101 && msg.arg1 == commitStatusGeneration) {
                HashMap<Integer, Boolean> map = (HashMap<Integer, Boolean>) msg.obj;
                adapter.setCheckStates(map);
            }
        }
    };

    @Override
    public void retryTask(NonSubmitStreetSnapDetail item) {
        onSubmitClick(item);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        checked = refreshing;
    }

    @Override
    public boolean isRefreshing() {
        return checked;
    }

    /**
     * There are three cases, taken in order. Cached JSON is re-posted directly with isLast true. A
     * progress entry whose state is -101 recreates the task, which is enqueued when the callback
     * gives 203 and a task. In every other case the task is cancelled.
     */
    public void onSubmitClick(final NonSubmitStreetSnapDetail detail) {
        trackTaskClick(detail);
        if (ImageTaskManager.getInstance().getResourceMap().containsKey("" + detail.userTaskId)) {
            submitPhotoList(ImageTaskManager.getInstance().getResourceMap().get("" + detail.userTaskId),
                    detail, true);
        } else {
            if (ImageTaskManager.getInstance().getAllProgress().containsKey("" + detail.userTaskId) && ImageTaskManager.getInstance().getAllProgress().get("" + detail.userTaskId).state == -101) {
                ImageTaskManager.getInstance().createTask(detail, new OnFormatCallback() {
                    @Override
                    public void onFormatResult(int ret, ImageUpTask task) {
                        if (ret == 203 && task != null) {
                            ImageUpTask[] list = new ImageUpTask[1];
                            list[0] = task;
                            ImageTaskManager.getInstance().enqueueTasks(list);
                        }
                    }
                });
            } else {
                ImageTaskManager.getInstance().cancelTask("" + detail.userTaskId);
            }
        }
    }

    /**
     * The cast throws ClassCastException for anything else. Unlike the typed overload, this path
     * goes through the permission and commit checks in submitTask.
     */
    public void onSubmitClick(Object item) {
        submitTask((NonSubmitStreetSnapDetail) item);
    }

    @Override
    public void onItemLongClick(final int position) {
        showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object item) {
                deleteTask(position);
            }
        });
    }


    /**
     * The editor receives taskid, usertaskid and tag_comefrom 1. Its result code is handled in
     * onActivityResult.
     */
    public void startEdit(NonSubmitStreetSnapDetail detail) {
        if (hasNoPhotos(detail)) {//图片已丢失，展示提示
            Toast.makeText(getContext(), "图片缺失，请确认使用拍摄任务的手机进行提交", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), SweetPicEditActivity.class);
            intent.putExtra("taskid", detail.taskId);
            intent.putExtra("usertaskid", detail.userTaskId);
            intent.putExtra("tag_comefrom", 1);
            startActivityForResult(intent, REQUEST_PIC_EDIT);
        }
    }

    @Override
    public void deleteTask(NonSubmitStreetSnapDetail item) {
        startEdit(item);
    }

    @Override
    public void doClick(View v) {
        if (v.getId() == commitAllView.getId()) {
            //全部提交
            submitAll();
        }
    }

    @Override
    public void refreshData() {
        requestList();
    }

    @Override
    protected void loadData() {
        streetDetails = new ArrayList<NonSubmitStreetSnapDetail>();
        adapter = new SubmittingStreetListAdapter(getContext(), streetDetails, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        uploadReceiver = new ImageUpTaskBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SubmittingStreetFragment.GROUP_TASK_ACTION);
        filter.addAction(SubmittingStreetFragment.SINGLE_TASK_ACTION);
        broadcastManager.registerReceiver(uploadReceiver, filter);
        adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
        requestList();
    }

    private class ImageUpTaskBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null && !TextUtils.isEmpty(data.getAction())) {
                updateSubmitButton();
                if (data.getAction().equals(SubmittingStreetFragment.GROUP_TASK_ACTION)) {
                    adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
                    adapter.notifyDataSetChanged();
                } else if (data.getAction().equals(SubmittingStreetFragment.SINGLE_TASK_ACTION)) {
                    final ProgressEntity progress = data.getParcelableExtra("progress");
                    ImageUpTask task = (ImageUpTask) data.getSerializableExtra("task");
                    boolean isLast = data.getBooleanExtra("isLast", false);
                    adapter.getProgressEntities().put(task.getTaskId(), progress);
                    adapter.refreshPoiItem(task.getTaskId());
                    if (!TextUtils.isEmpty(task.getTaskId()) && progress != null) {
                        if (progress.totalCount == progress.failCount + progress.successCount && progress.failCount == 0) {
                            Data result = task.getResultData();
                            NonSubmitStreetSnapDetail detail = findDetailByUserTaskId(task.getTaskId());
                            submitPhotos(detail, result, isLast);
                        } else if (progress.totalCount < progress.failCount + progress.successCount) {
                            showToast("任务执行出现异常，请重试！");
                        } else if (progress.totalCount == progress.failCount + progress.successCount && progress.failCount > 0) {
                            if (JobManager.getInstance().getActiveCount() == 0) {
                                showToast("操作失败");
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(getContext(), "任务执行出现异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PIC_EDIT && resultCode == 300) {
            //提交之后，刷新列表，界面改变
            long mStreetTaskId = data.getLongExtra("taskId", -1);
            if (mStreetTaskId != -1) {
                NonSubmitStreetSnapDetail detail = findDetailByTaskId(mStreetTaskId + "");
                if (detail != null) {
                    int position = indexOfDetail(detail);
                    if (position != -1) {
                        removeTask(position);
                    }
                }
            }
        } else if (requestCode == REQUEST_PIC_EDIT && resultCode == 600) {
            loadPrices(streetDetails);
            loadCommitStatus(streetDetails);
        }

    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(uploadReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        requestList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //申请权限处理
        if (requestCode == 100) {
            if (grantResults[0] == 0 && grantResults[1] == 0) {
                Toast.makeText(getContext(), "检查权限成功 请重试", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }

    }
}
