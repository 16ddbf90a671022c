/*
 * Builds the JSON photo list for a street-snap task from the records stored under its task id and
 * the upload results keyed by local path.
 */
package com.sankuai.meituan.pai.util;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;

import java.util.HashMap;
import java.util.List;

public class SweetStreetOpeUtils {

	/**
	 * Produces one PhotoInfo per stored record in query order; a record with no upload result, or
	 * a result without data, gets an empty photoUrl instead of stopping the list.
	 */
	public static String getphotoListJson(HashMap<String, ImageUploadRes> imageEntityMap, long taskId) {
		List<SweetStreet> photoList = SweetStreetOperate.queryLove(taskId);
		PhotoInfo[] items = new PhotoInfo[photoList.size()];

		for (int i = 0; i < photoList.size(); i++) {
			SweetStreet snap = photoList.get(i);
			ImageUploadRes uploadEntity = imageEntityMap.get(snap.getPath());
			String imagUrl = uploadEntity != null && uploadEntity.data != null ? uploadEntity.data.url : "";
			final PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.photoUrl = imagUrl;
			photoInfo.poiName = snap.getPoiName();
			// Coordinates are stored as whole millionths, and the cast truncates: a lat of
			// 31.2304567 becomes 31230456.
			photoInfo.lng = (int)(snap.getLng() * 1E6);
			photoInfo.lat = (int)(snap.getLat() * 1E6);
			photoInfo.shootingTime = snap.getTime();
			photoInfo.notFrontImage = snap.getNotFrontImage();
			items[i] = photoInfo;
		}
		Gson gson = new Gson();
		String json = gson.toJson(items);
		return json;
	}
}
