/*
 * Uploads the photos of a locally saved task and reports the outcome through local broadcasts.
 * onHandleIntent reads the task model and a token from the intent and picks the handler for the
 * model's type. That handler collects local photo paths and passes them to uploadPhotos.
 * uploadPhotos checks that each file exists, hands the list to FileUploader and relays each
 * progress step. When the upload finishes, it builds a JSON payload with buildUploadJson from the
 * returned path-to-result map. The final status goes out with the model attached: 0 with the JSON,
 * 1 on an incomplete upload or missing URL, and 2 when a file is absent.
 */
package com.sankuai.meituan.pai.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.model.BasicModel;
import com.google.gson.Gson;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.model.CompTemp;
import com.sankuai.meituan.pai.model.LocalPhoto;
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.SweetStreetOpeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyIntentService extends IntentService {

	private LocalBroadcastManager broadcastManager;
	/**
	 * Overwritten by every handled intent and read when uploadImages is called in uploadPhotos, so
	 * each upload is given the token of the intent that started it.
	 */
	private String taskToken;

	public MyIntentService() {
		super("MyIntentService");
	}

	/**
	 * Builds the payload for the model's type: one map per component for a normal task, and one
	 * map per local photo with its size for a POI task. Street-snap tasks are delegated to
	 * SweetStreetOpeUtils. It returns an empty string when an entry with a photo path got no URL,
	 * which uploadPhotos reports as status 1. A model of any other type yields the JSON of an
	 * empty list, "[]".
	 */
	private String buildUploadJson(BasicModel model, HashMap<String, ImageUploadRes> imageEntityMap) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		if (model instanceof NonSubmitTaskDetail) {
			final NonSubmitTaskDetail taskDetail = ((NonSubmitTaskDetail)model);
			for (int i = 0; i < taskDetail.compsTemps.length; i++) {
				CompTemp mCompTemp = taskDetail.compsTemps[i];
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("taskCompId", mCompTemp.taskCompId);
				params.put("compName", mCompTemp.compName);
				params.put("lat", mCompTemp.latitude);
				params.put("lng", mCompTemp.longitude);
				String url = "";
				// Results are looked up by local photo path, the same string collectTaskPhotos put
				// into the upload list.
				if (imageEntityMap.containsKey(mCompTemp.photoPath) && imageEntityMap.get(mCompTemp.photoPath) != null && imageEntityMap.get(mCompTemp.photoPath).data != null) {
					url = imageEntityMap.get(mCompTemp.photoPath).data.url;
				} else {
					Log.e("error", "mCompTemp.photoPath" + mCompTemp.photoPath);
					Log.e("error", "url为空");
				}
				// A component with no photo is kept with an empty photo_url; only a component
				// whose photo produced no URL aborts the whole payload.
				if (!TextUtils.isEmpty(mCompTemp.photoPath)) {
					if (TextUtils.isEmpty(url)) {
						return "";
					}
				}
				params.put("photo_url", url);
				params.put("txtValue", mCompTemp.txtValue);
				params.put("value", mCompTemp.value);
				params.put("option_value", mCompTemp.optionValue);
				params.put("compType", mCompTemp.compType);
				maps.add(params);
			}
		} else if (model instanceof NonSubmitPoiDetail) {
			final NonSubmitPoiDetail taskDetail = ((NonSubmitPoiDetail)model);
			for (int i = 0; i < taskDetail.localPhotoList.length; i++) {
				final LocalPhoto mLocalPhoto = taskDetail.localPhotoList[i];
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("type", mLocalPhoto.type);
				String url = "";
				// When a photo is missing from the results, its width and height are recorded as
				// 0, and the empty-URL check below then rejects it if it had a path.
				if (imageEntityMap.containsKey(mLocalPhoto.path)) {
					url = imageEntityMap.get(mLocalPhoto.path).data.url;

					params.put("width", imageEntityMap.get(mLocalPhoto.path).data.width);
					params.put("height", imageEntityMap.get(mLocalPhoto.path).data.height);
				} else {
					params.put("width", 0);
					params.put("height", 0);
					Log.e("error", "mLocalPhoto.path" + mLocalPhoto.path);
					Log.e("error", "url为空");
				}
				if (!TextUtils.isEmpty(mLocalPhoto.path)) {
					if (TextUtils.isEmpty(url)) {
						return "";
					}
				}
				params.put("url", url);
				maps.add(params);
			}
		} else if (model instanceof NonSubmitStreetSnapDetail) {
			NonSubmitStreetSnapDetail taskDetail = ((NonSubmitStreetSnapDetail)model);
			// The map built from this upload is passed on, but the photo list itself is rebuilt
			// from the records stored under taskId.
			String json = SweetStreetOpeUtils.getphotoListJson(imageEntityMap, taskDetail.taskId);
			return json;
		}
		String json = new Gson().toJson(maps);
		return json;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because both broadcast helpers send through
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing model, or a model of any other type, is ignored, so no status broadcast is
			// sent for that intent.
			Parcelable model = intent.getParcelableExtra("taskmodel");
			taskToken = intent.getStringExtra("type_task_token");
			if (model instanceof NonSubmitTaskDetail) {
				handleNormalTask((NonSubmitTaskDetail)model);
			} else if (model instanceof NonSubmitPoiDetail) {
				handlePoiTask((NonSubmitPoiDetail)model);
			}else if (model instanceof NonSubmitStreetSnapDetail) {
				handleStreetSnapTask((NonSubmitStreetSnapDetail)model);
			}
		}
	}

	/**
	 * Progress goes out under the action "action.type.progress", keyed by the task id the handler
	 * chose (rawPoiId for POI tasks, userTaskId otherwise).
	 */
	private void sendProgress(int taskId, ProgressEntity progress) {
		Intent intent = new Intent("action.type.progress");
		intent.putExtra("curtask_id", taskId);
		intent.putExtra("curtask_progress", progress);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Status, JSON and the model travel together so a receiver can tell which task finished.
	 */
	private void sendUploadStatus(int status, String updateData, BasicModel model) {
		Intent intent = new Intent("action.type.service");
		intent.putExtra("uploading_status", status);
		intent.putExtra("uploading_json", updateData);
		intent.putExtra("finish_type_task", model);
		broadcastManager.sendBroadcast(intent);
	}

	private void uploadPhotos(final int taskId, ArrayList<String> photoList, final BasicModel model) {

		// This runs before any network work; a single empty path or absent file stops the whole
		// task with status 2.
		if (!allPhotosExist(photoList)) {
			sendUploadStatus(2, "", model);
		} else {
			new FileUploader().uploadImages(photoList, new FileUploader.UploadImageListener() {
				@Override
				public void onProgress(int total, int index) {
					Log.e("ceshi", "当前上传进度curIndex =" + index + "/" + total);
					ProgressEntity entity = new ProgressEntity();
					entity.curProgress = index;
					entity.totalProgress = total;
					entity.state = 0;
					sendProgress(taskId, entity);
				}

				@Override
				public void onUpLoaderFinish(int total, int index, HashMap<String, ImageUploadRes> result) {
					// Only when index reaches total is a payload built. Any shortfall, such as
					// index 3 of total 5, discards the partial results and reports status 1.
					if (total == index) {
						final String json = buildUploadJson(model, result);
						Log.e("ceshi", "json" + json);
						if (TextUtils.isEmpty(json)) {
							sendUploadStatus(1, "", model);
						} else {
							sendUploadStatus(0, json, model);
						}
					} else {
						sendUploadStatus(1, "", model);
						Log.e("ceshi", "图片上传失败，请重试！");
						Log.e("ceshi", "sucees =" + index + "/" + total);
					}

				}
			}, taskToken, FileUploader.TYPE_NORMAL);
		}

	}

	private boolean allPhotosExist(ArrayList<String> photoList) {
		boolean flag = true;
		for (int i = 0; i < photoList.size(); i++) {
			String path = photoList.get(i);
			if (path.contains("dplocalresource://")) {
				String[] strs = path.split("dplocalresource://");
				if (strs.length > 1) {
					path = strs[1];
					Log.e("ceshi", path);
				}
			}
			if (TextUtils.isEmpty(path)) {
				flag = false;
				break;
			} else {
				File file = new File(path);
				if (file.exists()) {
					flag = true;
				} else {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Keeps component order and skips components without a photo; a null task or no components
	 * gives an empty list.
	 */
	private ArrayList<String> collectTaskPhotos(NonSubmitTaskDetail taskDetail) {
		final ArrayList<String> photoList = new ArrayList<String>();
		if (taskDetail == null) {
			return photoList;
		}
		if (taskDetail.compsTemps.length == 0) {
			return photoList;
		}
		for (int i = 0; i < taskDetail.compsTemps.length; i++) {
			final CompTemp mCompTemp = taskDetail.compsTemps[i];
			if (!TextUtils.isEmpty(mCompTemp.photoPath)) {
				photoList.add(mCompTemp.photoPath);
			}
		}
		return photoList;
	}

	public void handlePoiTask(NonSubmitPoiDetail taskDetail) {
		Log.e("service", "新增poi任务开始");
		final ArrayList<String> photoList = collectPoiPhotos(taskDetail);
		uploadPhotos(taskDetail.rawPoiId, photoList, taskDetail);
	}

	public void handleStreetSnapTask(NonSubmitStreetSnapDetail taskDetail) {
		Log.e("service", "新增poi任务开始");
		final ArrayList<String> photoList = collectStreetPhotos(taskDetail);
		uploadPhotos(taskDetail.userTaskId, photoList, taskDetail);
	}

	public void handleNormalTask(NonSubmitTaskDetail taskDetail) {
		Log.e("service", "普通拍店任务开始");
		final ArrayList<String> photoList = collectTaskPhotos(taskDetail);
		uploadPhotos(taskDetail.userTaskId, photoList, taskDetail);
	}

	public ArrayList<String> collectPoiPhotos(NonSubmitPoiDetail taskDetail) {
		final ArrayList<String> photoList = new ArrayList<String>();
		if (taskDetail == null) {
			return photoList;
		}
		if (taskDetail.localPhotoList.length == 0) {
			return photoList;
		}
		for (int i = 0; i < taskDetail.localPhotoList.length; i++) {
			final LocalPhoto mLocalPhoto = taskDetail.localPhotoList[i];
			if (!TextUtils.isEmpty(mLocalPhoto.path)) {
				photoList.add(mLocalPhoto.path);
			}
		}
		return photoList;
	}

	/**
	 * Paths come from the records stored under taskDetail.taskId rather than from the model, and
	 * getphotoListJson repeats the same query to build the payload.
	 */
	public ArrayList<String> collectStreetPhotos(NonSubmitStreetSnapDetail taskDetail) {
		List<SweetStreet> loves = SweetStreetOperate.queryLove(taskDetail.taskId);
		final ArrayList<String> photoList = new ArrayList<String>();
		if (taskDetail == null) {
			return photoList;
		}
		if (loves == null || loves.size() == 0) {
			return photoList;
		}
		for (int i = 0; i < loves.size(); i++) {
			final SweetStreet mLocalPhoto = loves.get(i);
			if (!TextUtils.isEmpty(mLocalPhoto.getPath())) {
				photoList.add(mLocalPhoto.getPath());
			}
		}
		return photoList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
