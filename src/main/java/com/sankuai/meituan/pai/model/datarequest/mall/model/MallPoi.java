package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A mall as the mall lists and the save answers' similar places give it: latitude and longitude
 * in microdegrees, distance in metres. The mall screen gets it as an intent extra.
 */
@JsonBean
public class MallPoi implements Serializable {

	private long poiId;
	private String pointName;
	private String address;
	private String phone;
	private int distance;
	private int latitude;
	private int longitude;
	private int childCount;

	/**
	 * Sorts the list in place, nearest first, and returns it.
	 */
	public static List<MallPoi> sortPoiWithDistance(List<MallPoi> pois) {
		Collections.sort(pois, new Comparator<MallPoi>() {
			@Override
			public int compare(MallPoi a, MallPoi b) {
				return Integer.compare(a.distance, b.distance);
			}
		});
		return pois;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
