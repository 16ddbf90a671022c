/*
 * Shows the new POIs that have not been submitted yet, uploads their photos and submits each POI
 * to the server. A server request loads the list into poiDetails and the adapter, and every later
 * step reads and rewrites them. Submitting a POI creates an image upload task in the
 * ImageTaskManager singleton, and progress comes back as local broadcasts. Once all of a task's
 * photos succeed, the uploaded URLs become a JSON photo list that is sent with the POI's rawPoiId.
 * A rejected submission keeps that photo list in the manager, keyed by rawPoiId, so a later retry
 * resubmits it without uploading again. loadData must run before broadcasts arrive, and onDestroy
 * unregisters the receiver.
 */
package com.sankuai.meituan.pai.mine;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.apimodel.DeletepoiBin;
import com.sankuai.meituan.pai.apimodel.NonsubmitpoilistBin;
import com.sankuai.meituan.pai.apimodel.SubmitpoiBin;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.mine.adapter.SubmittingNewPoiListAdapter;
import com.sankuai.meituan.pai.mine.loader.SubmittingBaseListListener;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.JobManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageTaskManager;
import com.sankuai.meituan.pai.mine.loader.task.ImageUpTask;
import com.sankuai.meituan.pai.mine.loader.task.OnFormatCallback;
import com.sankuai.meituan.pai.mine.loader.task.ProgressEntity;
import com.sankuai.meituan.pai.model.LocalPhoto;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitPoiListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmittingNewPoiFragment extends SubmittingBaseFragment implements IWaitSubmitCommon, SubmittingBaseListListener<NonSubmitPoiDetail> {
  /**
   * Broadcast action that refreshes every item's progress; the receiver rereads the whole progress
   * map from ImageTaskManager.
   */
  public static final String groupTaskAction = "INFO_TASK_UI_GROUP1";
  /**
   * Broadcast action for one task's update, carrying the extras "progress", "task" and "isLast"; a
   * finished task here triggers the POI submission.
   */
  public static final String singleTaskAction = "INFO_TASK_UI_SINGLE1";

  public static SubmittingNewPoiFragment newInstance(Bundle bundle) {
    // A null bundle is replaced by an empty one, so the fragment always gets non-null arguments.
    if (bundle == null) {
      bundle = new Bundle();
    }
    SubmittingNewPoiFragment fragment = new SubmittingNewPoiFragment();

    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Turns one finished upload task into the JSON photo list and submits it. For each local photo,
   * data maps the photo's path to its uploaded URL, and path+"_width"/"_height" to its size. A
   * missing entry gives size 0 and an empty URL. A null detail, as from findPoiByRawId with an
   * unknown id, does nothing.
   */
  private void buildPhotoListAndSubmit(NonSubmitPoiDetail detail, Data data, boolean showSuccess) {
    if (detail != null) {
      List<Map<String, Object>> photos = new ArrayList<>();
      for (int i = 0; i < detail.localPhotoList.length; i++) {
        LocalPhoto mLocalPhoto = detail.localPhotoList[i];
        Map<String, Object> map = new HashMap<>();
        map.put("type", mLocalPhoto.type);
        String url = "";
        if (data.getValues().containsKey(mLocalPhoto.path)) {
          url = data.getString(mLocalPhoto.path);
          map.put("width", data.getInt(mLocalPhoto.path + "_width", 0));
          map.put("height", data.getInt(mLocalPhoto.path + "_height", 0));
        } else {
          map.put("width", 0);
          map.put("height", 0);
          Log.e("error", "mLocalPhoto.path" + mLocalPhoto.path);
          Log.e("error", "url为空");
        }

        // Example: for the path /sdcard/pai/abc.jpg.pai.jpg, firstIndex is the last separator and
        // lastIndex is where the suffix starts, so picKey is abc. With no separator firstIndex is
        // -1 and the key starts at 0.
        if (mLocalPhoto.path.endsWith(".jpg.pai.jpg")) {
          int firstIndex = mLocalPhoto.path.lastIndexOf(File.separator);
          int lastIndex = mLocalPhoto.path.lastIndexOf(".jpg.pai.jpg");
          String picKey = mLocalPhoto.path.substring(firstIndex + 1, lastIndex);
          if (!TextUtils.isEmpty(picKey)) {
            map.put("picKey", picKey);
          }
        }
        // This return leaves the whole method, so one photo with a path but no URL means nothing
        // is sent for this POI.
        if (!TextUtils.isEmpty(mLocalPhoto.path) && TextUtils.isEmpty(url)) {
          return;
        }
        map.put("url", url);
        photos.add(map);
      }
      // Each entry serialises to an object with type, width, height, url and, when one was
      // derived, picKey.
      String photolist = new Gson().toJson(photos);
      if (!TextUtils.isEmpty(photolist)) {
        submitPoi(photolist, detail, showSuccess);
      }
    }
  }

  /**
   * Sends the photo list with the POI's rawPoiId, bypassing the cache, and routes both outcomes to
   * onPoiUploadFinished. showSuccess comes from the broadcast's isLast flag, or is true for a
   * manual retry.
   */
  private void submitPoi(final String photolist, final NonSubmitPoiDetail detail, final boolean showSuccess) {
    SubmitpoiBin bin = new SubmitpoiBin();
    bin.photolist = photolist;
    bin.rawid = detail.rawPoiId;
    bin.cacheType = CacheType.DISABLED;
    com.sankuai.meituan.pai.util.MApiUtils.getInstance(getActivity()).mApiService.exec(bin.getRequest(), new ModelRequestHandler() {
      @Override
      public void onRequestFinish(MApiRequest mApiRequest, Object o) {
        onPaipaiResult(mApiRequest, (PaipaiRes) o);
      }

      @Override
      public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
        // The failure toast appears only when JobManager reports no active jobs, so failures while
        // other jobs are still running stay silent.
        if (JobManager.getInstance().getActiveCount() <= 0) {
          showToast("操作完成");
        }

        onPoiUploadFinished(false, detail, photolist);
      }

      public void onPaipaiResult(MApiRequest request, PaipaiRes bookedPoiList) {

        // The completion toast is shown whenever showSuccess is set, before the result code is
        // checked, so it also appears for a rejected submission.
        if (showSuccess) {
          showToast("操作完成");
        }
        // Only code 0 counts as accepted; a non-null rejection also shows the server's msg.
        if (bookedPoiList != null && bookedPoiList.code == 0) {
          onPoiUploadFinished(true, detail, photolist);
        } else {
          if (bookedPoiList != null) {
            showToast(bookedPoiList.msg);
          }
          onPoiUploadFinished(false, detail, photolist);
        }
      }
    });
  }


  /**
   * Shared end of every submission. The POI is found again by rawPoiId because the list can be
   * reloaded or shortened while the request runs. An index of -1 means the POI is gone, and
   * nothing is removed.
   */
  private void onPoiUploadFinished(boolean success, NonSubmitPoiDetail detail, String photolist) {
    updateSubmitButtonState();
    int index = indexOfPoi(detail);
    if (success) {
      // On success the task is dropped from ImageTaskManager and the row from the list.
      ImageTaskManager.getInstance().discardTask(false, detail.rawPoiId + "");
      if (index >= 0) {
        removeItemAt(index);
      }
    } else {
      //将协商失败的数据进行内存临时存放
      //key是详情页面rawpoiID value是上传图片的具体值
      ImageTaskManager.getInstance().putResource(detail.rawPoiId + "", photolist);
      // The whole progress map is reread so the row shows its failed state; handleItemClick later
      // finds the stored list and resubmits it directly.
      adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Linear search by rawPoiId; returns the first match, or -1.
   */
  private int indexOfPoi(NonSubmitPoiDetail poiDetail) {
    int index = -1;
    for (int i = 0; i < poiDetails.size(); i++) {
      if (poiDetails.get(i).rawPoiId == poiDetail.rawPoiId) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * The position is checked against the current list. The same POI is looked up again and removed
   * once the server confirms the delete.
   */
  private void deletePoi(final int position) {
    if (poiDetails == null || position < 0 || position >= poiDetails.size())
      return;

    final NonSubmitPoiDetail detail = poiDetails.get(position);
    // The delete click is reported before the request, so it is recorded whether or not the server
    // accepts it.
    reportDeleteClick(detail);

    DeletepoiBin model = new DeletepoiBin();
    model.rawids = String.valueOf(detail.rawPoiId);
    model.cacheType = CacheType.DISABLED;

    sendRequest(model.getRequest(), new ModelRequestHandler() {
      @Override
      public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequest mApiRequest, Object o) {
        onDeleteResult(mApiRequest, (PaipaiRes) o);
      }

      @Override
      public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequest mApiRequest, com.dianping.model.SimpleMsg simpleMsg) {
        Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
      }

      public void onDeleteResult(com.dianping.dataservice.mapi.MApiRequest request, PaipaiRes bookedPoiList) {
        if (bookedPoiList != null && bookedPoiList.code == 0) {
          int index = indexOfPoi(detail);
          if (index >= 0) {
            removeItemAt(index);
          }
          Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Writes a submit click event with the POI's rawPoiId as a string in the custom JSON; a
   * JSONException while building it is only printed.
   */
  private void reportSubmitClick(NonSubmitPoiDetail detail) {
    try {
      //b_xn54er05   c_mbv4ohfz  raw_poi_id
      Map<String, Object> map = new HashMap<>();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("raw_poi_id", detail.rawPoiId + "");
      map.put("custom", jsonObject);
      String pageInfoKey = AppUtil.generatePageInfoKey(SubmittingNewPoiFragment.this);
      Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_xn54er05", map, "c_mbv4ohfz");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes one row and rebuilds the adapter from the whole list. Example: with 3 items, removing
   * one shows 共 2 个任务; removing the last one switches to state 1.
   */
  private void removeItemAt(int index) {
    poiDetails.remove(index);
    adapter.clear();//刷新适配数据
    adapter.appendItems(poiDetails);
    updateSubmitButtonState();
    if (poiDetails.size() == 0)
      showState(1);
    else {
      taskNumText.setText("共 " + poiDetails.size() + " 个任务");
    }
  }

  /**
   * Same event shape as reportSubmitClick, written when an item is tapped or retried.
   */
  private void reportCheckClick(NonSubmitPoiDetail detail) {
    try {
      //b_6233zfdw   c_mbv4ohfz raw_poi_id
      Map<String, Object> map = new HashMap<>();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("raw_poi_id", detail.rawPoiId + "");
      map.put("custom", jsonObject);
      String pageInfoKey = AppUtil.generatePageInfoKey(SubmittingNewPoiFragment.this);
      Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_6233zfdw", map, "c_mbv4ohfz");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * rawId must parse as an integer, or Integer.valueOf throws; an id with no matching POI returns
   * null.
   */
  private NonSubmitPoiDetail findPoiByRawId(String rawId) {
    NonSubmitPoiDetail tempDetail = null;
    for (int i = 0; i < poiDetails.size(); i++) {
      if (poiDetails.get(i).rawPoiId == Integer.valueOf(rawId)) {
        tempDetail = poiDetails.get(i);
        break;
      }
    }
    return tempDetail;
  }

  /**
   * Same event shape, written for each delete attempt.
   */
  private void reportDeleteClick(NonSubmitPoiDetail detail) {
    try {
      //b_jkch3ytf   c_mbv4ohfzraw_poi_id
      Map<String, Object> map = new HashMap<>();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("raw_poi_id", detail.rawPoiId + "");
      map.put("custom", jsonObject);
      String pageInfoKey = AppUtil.generatePageInfoKey(SubmittingNewPoiFragment.this);
      Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_jkch3ytf", map, "c_mbv4ohfz");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Requests the server's list of unsubmitted POIs with caching disabled; poiListHandler fills the
   * list.
   */
  private void loadNonSubmitList() {
    NonsubmitpoilistBin bin = new NonsubmitpoilistBin();
    bin.cacheType = CacheType.DISABLED;
    sendRequest(bin.getRequest(), poiListHandler);
  }

  /**
   * loadData creates both empty; each successful list response replaces poiDetails and refills the
   * adapter.
   */
  private SubmittingNewPoiListAdapter adapter;
  private ArrayList<NonSubmitPoiDetail> poiDetails;

  private LocalBroadcastManager localBroadcastManager;
  /**
   * Registered in loadData and unregistered in onDestroy.
   */
  private ImageUpTaskBroadCast imageUpTaskReceiver;

  /**
   * Handles upload progress from the local broadcasts. Every broadcast that has an action first
   * re-evaluates the submit-all button.
   */
  private class ImageUpTaskBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null || TextUtils.isEmpty(intent.getAction())) {
        Toast.makeText(getContext(), "任务执行出现异常，请重试！", Toast.LENGTH_SHORT).show();
        return;
      }
      updateSubmitButtonState();

      if (intent.getAction().equals(groupTaskAction)) {//更新整个列表数据
        adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
        adapter.notifyDataSetChanged();
      } else if (intent.getAction().equals(singleTaskAction)) {
        // The task id keys the adapter's progress map and is also looked up as the POI's rawPoiId
        // string.
        ProgressEntity progressEntity = intent.getParcelableExtra("progress");
        ImageUpTask imageUpTask = (ImageUpTask) intent.getSerializableExtra("task");
        boolean isLast = intent.getBooleanExtra("isLast", false);
        adapter.getProgressEntities().put(imageUpTask.getTaskId(), progressEntity);

        adapter.refreshPoiItem(imageUpTask.getTaskId());
        //此处开始进行提交

        if (!TextUtils.isEmpty(imageUpTask.getTaskId()) && progressEntity != null) {
          // The counts decide the outcome. Example: total 3, success 3, fail 0 submits. Total 3,
          // success 2, fail 1 reports failure only when no jobs remain. Success+fail above total
          // is reported as an error, and below total nothing happens yet.
          if (progressEntity.totalCount == (progressEntity.failCount + progressEntity.successCount) && progressEntity.failCount == 0) {//走正常逻辑
            Data data = imageUpTask.getResultData();
            NonSubmitPoiDetail detail = findPoiByRawId(imageUpTask.getTaskId());
            // isLast decides whether the completion toast is shown for this submission.
            buildPhotoListAndSubmit(detail, data, isLast);
          } else if (progressEntity.totalCount < (progressEntity.failCount + progressEntity.successCount)) {
            showToast("任务执行出现异常，请重试！");
          } else if (progressEntity.totalCount == (progressEntity.failCount + progressEntity.successCount) && progressEntity.failCount > 0 && JobManager.getInstance().getActiveCount() == 0) {
            showToast("操作失败");//如果队列中失败，则告诉客人操作失败
          }
        }
      }
    }
  }

  /**
   * Plain flag behind setRefreshing/isRefreshing; it starts true and is only stored and returned
   * here.
   */
  public boolean checked = true;

  @Override
  public void setRefreshing(boolean en) {
    checked = en;
  }

  @Override
  public boolean isRefreshing() {
    return checked;
  }

  @Override
  public void retryTask(NonSubmitPoiDetail data) {
    handleItemClick(data);
  }

  /**
   * Picks one of three actions by the POI's state in ImageTaskManager. A stored photo list from a
   * rejected submission is resubmitted without uploading again. A progress entry with state -101
   * gets a new task, enqueued when the callback reports 203. Otherwise the POI's task is
   * cancelled.
   */
  public void handleItemClick(NonSubmitPoiDetail data) {
    reportCheckClick(data);
    if (ImageTaskManager.getInstance().getResourceMap().containsKey(data.rawPoiId + "")) {
      submitPoi(ImageTaskManager.getInstance().getResourceMap().get(data.rawPoiId + ""), data, true);
    } else if (ImageTaskManager.getInstance().getAllProgress().containsKey(data.rawPoiId + "") && ImageTaskManager.getInstance().getAllProgress().get(data.rawPoiId + "").state == -101) {
      ImageTaskManager.getInstance().createTask(data, new OnFormatCallback() {
        @Override
        public void onFormatResult(int errCode, ImageUpTask imageInfoTask) {
          if (errCode == 203 && imageInfoTask != null) {//修改后重新执行
            ImageTaskManager.getInstance().enqueueTasks(new ImageUpTask[]{imageInfoTask});
          }
        }
      });
    } else {
      ImageTaskManager.getInstance().cancelTask(data.rawPoiId + "");
    }
  }

  @Override
  public void submitTask(NonSubmitPoiDetail detail) {
    uploadPoi(detail);
  }

  @Override
  public void onItemLongClick(final int position) {
    //显示确认框
    showConfirm("提示", "确定删除任务？", new ObjectItemInterface() {
      @Override
      public void onObjectItemReceived(Object data) {
        deletePoi(position);
      }
    });

  }

  /**
   * Needs both storage permissions before creating a task. Without them it requests them with code
   * 100 and queues nothing, so the user must tap again. A 201 result means the task is already
   * queued; only 200 with a task reports the click and enqueues it.
   */
  public void uploadPoi(final NonSubmitPoiDetail detail) {
    if (
        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
      //开始走后续逻辑
      ImageTaskManager.getInstance().createTask(detail, new OnFormatCallback() {
        @Override
        public void onFormatResult(int errCode, ImageUpTask imageInfoTask) {
          if (errCode == 201) {
            showToast("任务已存在队列中");
          } else if (errCode == 200 && imageInfoTask != null) {
            //开始提交
            reportSubmitClick(detail);
            ImageTaskManager.getInstance().enqueueTasks(new ImageUpTask[]{imageInfoTask});
          }
        }
      });
    } else {
      requestPermissions(new String[]{
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, 100);
    }
  }

  @Override
  public void doClick(View view) {
    // Only the submit-all view is handled; other clicks are ignored.
    if (view.getId() == commitAllView.getId()) {
      submitAll();
    }
  }

  @Override
  public void refreshData() {
    loadNonSubmitList();
  }

  /**
   * Handler for the list request: on failure it stops the refresh spinner and shows state 2.
   */
  private ModelRequestHandler<NonSubmitPoiListRes> poiListHandler = new ModelRequestHandler() {
    @Override
    public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequest mApiRequest, Object o) {
      onPoiListReceived(mApiRequest, (NonSubmitPoiListRes) o);
    }

    @Override
    public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequest mApiRequest, com.dianping.model.SimpleMsg simpleMsg) {
      refreshLayout.setRefreshing(false);
      showState(2);
    }

    public void onPoiListReceived(com.dianping.dataservice.mapi.MApiRequest<NonSubmitPoiListRes> request, NonSubmitPoiListRes bookedPoiList) {

      // A null response, a non-zero code or a null dataList shows state 1 and keeps the previous
      // poiDetails.
      if (bookedPoiList != null && bookedPoiList.code == 0 && bookedPoiList.dataList != null) {
        // Copied into a new ArrayList so later removals work on a growable list separate from the
        // response array.
        poiDetails = new ArrayList<>(Arrays.asList(bookedPoiList.dataList));
        int num = poiDetails.size();
        if (num > 0) {
          showState(0);
          taskNumText.setText("共 " + num + " 个任务");
          adapter.clear();//刷新适配数据
          adapter.appendItems(poiDetails);
        } else {
          showState(1);
          adapter.clear();//刷新适配数据
          adapter.notifyDataSetChanged();
        }
        updateSubmitButtonState();
      } else {
        showState(1);
      }
      refreshLayout.setRefreshing(false);
    }

  };

  @Override
  protected void loadData() {
    poiDetails = new ArrayList<>();
    adapter = new SubmittingNewPoiListAdapter(getContext(), poiDetails, this);
    recyclerView.setAdapter(adapter);
    recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return false;
      }
    });
    //接收上传广播
    localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    imageUpTaskReceiver = new ImageUpTaskBroadCast();
    IntentFilter filter = new IntentFilter();
    filter.addAction(groupTaskAction);
    filter.addAction(singleTaskAction);
    localBroadcastManager.registerReceiver(imageUpTaskReceiver, filter);

    loadNonSubmitList();
    // The list request is asynchronous, so the adapter gets the current progress map before the
    // rows arrive.
    adapter.setProgressEntities(ImageTaskManager.getInstance().getAllProgress());
  }

  @Override
  protected void reloadData() {
    loadNonSubmitList();
  }

  @Override
  public void onDestroy() {
    // Requires loadData to have run, since the manager and receiver are set there.
    localBroadcastManager.unregisterReceiver(imageUpTaskReceiver);
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only request code 100, from uploadPoi, is handled; both results are read, matching the two
    // requested permissions. When both are granted, the user is asked to retry, because the upload
    // is not resumed.
    if (requestCode == 100) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED
          && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getContext(), "检查权限成功 请重试", Toast.LENGTH_SHORT).show();
      } else {
        ActivityCompat.requestPermissions(this.getActivity(), new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 100);
      }
    }

  }

  //提交所有任务
  private void submitAll() {
    // Queues a task for every unexpired POI except those with a stored photo list, which are
    // resubmitted through the item retry instead. Tasks are gathered in the callback, so only
    // those whose callbacks have run by the size check are enqueued, as one batch.
    reportSubmitAllClick();
    ArrayList<NonSubmitPoiDetail> subDetails = getUnexpiredPois();
    if (subDetails != null && subDetails.size() > 0) {
      final ArrayList<ImageUpTask> tasks = new ArrayList<>();
      for (int i = 0; i < subDetails.size(); i++) {
        if (ImageTaskManager.getInstance().getResourceMap().containsKey(subDetails.get(i).rawPoiId + ""))
          continue;
        ImageTaskManager.getInstance().createTask(subDetails.get(i), new OnFormatCallback() {
          @Override
          public void onFormatResult(int errCode, ImageUpTask imageInfoTask) {
            if (errCode == 200 && imageInfoTask != null)
              tasks.add(imageInfoTask);
          }
        });
      }
      if (tasks.size() > 0) {
        ImageTaskManager.getInstance().enqueueTasks(tasks);
      }
    } else {
      Toast.makeText(getActivity(), "没有可提交任务", Toast.LENGTH_SHORT).show();
    }
  }

  //提交所有按钮的统计
  private void reportSubmitAllClick() {
    // Same statistics channel as the item reports, with no custom data.
    String pageInfoKey = AppUtil.generatePageInfoKey(SubmittingNewPoiFragment.this);
    Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_vetoc6p3", null, "c_bvxi79uk");
  }

  //更新提交全部按钮点击状态
  private void updateSubmitButtonState() {
    // Does nothing before loadData creates the adapter. The button is enabled if any non-null POI
    // is unexpired; an empty or null list disables it.
    if (adapter != null) {
      boolean isEnable = false;
      if (poiDetails != null) {
        for (int i = 0; i < poiDetails.size(); i++) {
          NonSubmitPoiDetail poi = poiDetails.get(i);
          if (poi != null && !poi.isExpired) {
            isEnable = true;
            break;
          }
        }
      }

      commitAllView.setEnabled(isEnable);
    }
  }

  //筛选出没有过期的数据
  private ArrayList<NonSubmitPoiDetail> getUnexpiredPois() {
    // Never returns null; a list that has not loaded gives an empty result.
    ArrayList<NonSubmitPoiDetail> pois = new ArrayList<>();
    if (poiDetails != null) {
      for (int i = 0; i < poiDetails.size(); i++) {
        if (!poiDetails.get(i).isExpired)
          pois.add(poiDetails.get(i));
      }
    }

    return pois;
  }

}
