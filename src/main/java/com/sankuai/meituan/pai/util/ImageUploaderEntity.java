/*
 * Holds one image upload response, made of a code, a message, a timestamp and PaiImageInfo data,
 * and lets it travel in a Parcel. The defaults (code -1, empty msg, timestamp 0) stay until set or
 * read from a parcel.
 */
package com.sankuai.meituan.pai.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.pai.model.PaiImageInfo;

public class ImageUploaderEntity implements Parcelable{

	private int code = -1;
	private String msg = "";
	private long timestamp = 0;
	private PaiImageInfo data;

	public int describeContents() {
		return 0;
	}

	public ImageUploaderEntity() {}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one order without
	 * the other misreads every later field.
	 */
	protected ImageUploaderEntity(Parcel source) {
		code = source.readInt();
		msg = source.readString();
		timestamp = source.readLong();
		data = source.readParcelable(PaiImageInfo.class.getClassLoader());
	}

	public int getCode() {
		return code;
	}

	public PaiImageInfo getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(PaiImageInfo data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(msg);
		dest.writeLong(timestamp);
		dest.writeParcelable(data, flags);
	}

	/**
	 * Android looks this field up by name to rebuild instances from a Parcel, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<ImageUploaderEntity> CREATOR = new Parcelable.Creator<ImageUploaderEntity>() {

		@Override
		public ImageUploaderEntity createFromParcel(Parcel source) {
			return new ImageUploaderEntity(source);
		}

		@Override
		public ImageUploaderEntity[] newArray(int size) {
			return new ImageUploaderEntity[size];
		}

	};
}
