/*
 * Holds one page of submitted-task history: an array of UserTaskSubmited entries and a hasNext
 * flag for whether another page exists. Each conversion hands the list to UserTaskSubmited. decode
 * uses its DECODER, the Parcel pair uses typed arrays with its CREATOR, and toDPObject calls
 * UserTaskSubmited.toDPObjects. Constructors start with an empty, non-null list and hasNext false,
 * and TaskSubmittedListRes holds this object as its data field.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class TaskSubmittedData extends BasicModel {

	public static final DecodingFactory<TaskSubmittedData> DECODER = new DecodingFactory<TaskSubmittedData>() {

		public TaskSubmittedData[] createArray(int i) {
			return new TaskSubmittedData[i];
		}

		public TaskSubmittedData createInstance(int i) {
			if (i == 60554) {
				return new TaskSubmittedData();
			} else {
				return new TaskSubmittedData(false);
			}
		}
	};

	/**
	 * 任务历史记录列表
	 */
	@SerializedName("submittedList")
	public UserTaskSubmited[] submittedList;

	/**
	 * 是否有下一页 ,bool.
	 */
	@SerializedName("hasNext")
	public boolean hasNext;

	/**
	 * The list starts as a zero-length array, not null. decode or a parcel replaces it only when
	 * the list tag appears.
	 */
	public TaskSubmittedData() {
		isPresent = true;
		submittedList = new UserTaskSubmited[0];
		hasNext = false;
	}

	public TaskSubmittedData(boolean flag) {
		isPresent = flag;
		submittedList = new UserTaskSubmited[0];
		hasNext = false;
	}

	@Override
	public void decode(Unarchiver reader)
			throws ArchiveException {
		do {
			int memberHash = reader.l();
			if (memberHash > 0) {
				switch (memberHash) {
				default:
					reader.k();
					break;

				case 41072:
					// The whole array is replaced, not appended to, so if the key repeats only the
					// last list is kept.
					submittedList = reader
							.c(UserTaskSubmited.DECODER);
					break;

				case 40234:
					hasNext = reader.d();
					break;

				case 2633: {

					isPresent = reader.d();
					break;
				}
				}
			} else {
				return;
			}
		} while (true);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(2633);
		parcel.writeInt(isPresent ? 1 : 0);
		parcel.writeInt(41072);
		// writeTypedArray writes each element through its own writeToParcel, and CREATOR reads
		// them back with UserTaskSubmited.CREATOR, so both sides must use the same element type.
		parcel.writeTypedArray(submittedList, flags);
		parcel.writeInt(40234);
		parcel.writeInt(hasNext ? 1 : 0);
		parcel.writeInt(-1);
	}

	public static final Parcelable.Creator<TaskSubmittedData> CREATOR = new Parcelable.Creator<TaskSubmittedData>() {
		@Override
		public TaskSubmittedData createFromParcel(Parcel parcel) {
			TaskSubmittedData gtaskSubmittedData = new TaskSubmittedData();
			boolean flag = true;
			while (true) {
				int tag = parcel.readInt();
				if (tag != -1) {
					// value is shared by both boolean cases and each case assigns it before use.
					// Because flag is always true, a stored 1 gives true and anything else gives
					// false; for example, hasNext written as 1 reads back true.
					boolean value;
					switch (tag) {
					case 2633:
						if (parcel.readInt() == 1) {
							value = flag;
						} else {
							value = false;
						}
						gtaskSubmittedData.isPresent = value;
						break;

					case 41072:
						gtaskSubmittedData.submittedList = parcel
								.createTypedArray(UserTaskSubmited.CREATOR);
						break;

					case 40234:
						if (parcel.readInt() == 1) {
							value = flag;
						} else {
							value = false;
						}
						gtaskSubmittedData.hasNext = value;
						break;

					}
					continue;
				} else {
					return gtaskSubmittedData;
				}
			}

		}

		@Override
		public TaskSubmittedData[] newArray(int i) {
			return new TaskSubmittedData[i];
		}
	};

	public static DPObject[] toDPObjectArray(
			TaskSubmittedData[] datas) {
		// Null or empty input returns null instead of an empty array; null elements stay null in
		// their positions.
		if (datas == null || datas.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[datas.length];
		int len = datas.length;
		for (int i = 0; i < len; i++) {
			if (datas[i] != null) {
				objects[i] = datas[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	public DPObject toDPObject() {
		return new DPObject("TaskSubmittedData")
				.d()
				.b("isPresent", isPresent)
				.b("submittedList", UserTaskSubmited.toDPObjects(submittedList))
				.b("hasNext", hasNext).a();
	}

	/**
	 * The int argument is not used. TaskSubmittedListRes passes its depth here, but this class
	 * builds no nested default objects that it would limit.
	 */
	public TaskSubmittedData(boolean flag, int i) {
		isPresent = flag;
		submittedList = new UserTaskSubmited[0];
		hasNext = false;
	}
}
