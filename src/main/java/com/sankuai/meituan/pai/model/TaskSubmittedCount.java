/*
 * Holds four review-outcome counters for submitted tasks (not passed, partly passed, passed,
 * pending) and converts them between an Unarchiver stream, an Android Parcel and a DPObject.
 * decode and CREATOR both start from zeroed counters and overwrite only those whose tag they meet,
 * so a counter missing from the input reads as 0. writeToParcel writes every counter with its tag
 * and ends with -1, which is where CREATOR stops. TaskSubmittedMath reads arrays of these through
 * DECODER and CREATOR.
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

public class TaskSubmittedCount extends BasicModel {
	
	/**
	 * If the createInstance argument differs from the one constant checked here, the instance is
	 * marked absent with isPresent false.
	 */
	public static final DecodingFactory<TaskSubmittedCount> DECODER = new DecodingFactory<TaskSubmittedCount>() {

		public TaskSubmittedCount[] createArray(int i) {
			return new TaskSubmittedCount[i];
		}

		public TaskSubmittedCount createInstance(int i) {
			if (i == 1522) {
				return new TaskSubmittedCount();
			} else {
				return new TaskSubmittedCount(false);
			}
		}
	};

	/**
	 * 未通过
	 */
	@SerializedName("unpassCount")
	public int unpassCount;

	/**
	 * 部分通过
	 */
	@SerializedName("partialPassCount")
	public int partialPassCount;

	/**
	 * 已通过
	 */
	@SerializedName("passCount")
	public int passCount;

	/**
	 * 待审核
	 */
	@SerializedName("pendingCount")
	public int pendingCount;

	public TaskSubmittedCount() {
		isPresent = true;
		unpassCount = 0x0;
		partialPassCount = 0x0;
		passCount = 0x0;
		pendingCount = 0x0;
	}

	public TaskSubmittedCount(boolean flag) {
		isPresent = flag;
		unpassCount = 0x0;
		partialPassCount = 0x0;
		passCount = 0x0;
		pendingCount = 0x0;
	}

	@Override
	public void decode(Unarchiver reader)
			throws ArchiveException {
		// Each matched case overwrites one counter. Any other positive value goes to k in the
		// default branch and leaves the counters untouched, and a value of zero or less returns.
		do {
			int memberHash = reader.l();
			if (memberHash > 0) {
				switch (memberHash) {
				default:
					reader.k();
					break;

				case 58592:
					unpassCount = reader.e();
					break;

				case 5159:
					partialPassCount = reader.e();
					break;

				case 6830:
					passCount = reader.e();
					break;

				case 13717:
					pendingCount = reader.e();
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
		// The tags are written in a different order from CREATOR's cases. That works because
		// CREATOR matches by tag, but each value must still directly follow its own tag.
		parcel.writeInt(2633);
		parcel.writeInt(isPresent ? 1 : 0);
		parcel.writeInt(58592);
		parcel.writeInt(unpassCount);
		parcel.writeInt(5159);
		parcel.writeInt(partialPassCount);
		parcel.writeInt(6830);
		parcel.writeInt(passCount);
		parcel.writeInt(13717);
		parcel.writeInt(pendingCount);
		parcel.writeInt(-1);
	}

	public static final Parcelable.Creator<TaskSubmittedCount> CREATOR = new Parcelable.Creator<TaskSubmittedCount>() {
		@Override
		public TaskSubmittedCount createFromParcel(Parcel parcel) {
			TaskSubmittedCount gtaskSubmittedCount = new TaskSubmittedCount();
			boolean flag = true;
			while (true) {
				int tag = parcel.readInt();
				if (tag != -1) {
					switch (tag) {
					case 2633:
						boolean value;
						// flag is always true, so isPresent ends true only when the stored int is
						// 1.
						if (parcel.readInt() == 1) {
							value = flag;
						} else {
							value = false;
						}
						gtaskSubmittedCount.isPresent = value;
						break;

					case 58592:
						gtaskSubmittedCount.unpassCount = parcel.readInt();
						break;

					case 5159:
						gtaskSubmittedCount.partialPassCount = parcel.readInt();
						break;

					case 13717:
						gtaskSubmittedCount.pendingCount = parcel.readInt();
						break;

					case 6830:
						gtaskSubmittedCount.passCount = parcel.readInt();
						break;

					}
					continue;
				} else {
					return gtaskSubmittedCount;
				}
			}

		}

		@Override
		public TaskSubmittedCount[] newArray(int i) {
			return new TaskSubmittedCount[i];
		}
	};

	public static DPObject[] toDPObjectArray(
			TaskSubmittedCount[] counts) {
		// Null or empty input gives null; null elements map to null at the same index.
		if (counts == null || counts.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[counts.length];
		int len = counts.length;
		for (int i = 0; i < len; i++) {
			if (counts[i] != null) {
				objects[i] = counts[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	public DPObject toDPObject() {
		// Every field, including isPresent, is passed under a key equal to its Java field name.
		return new DPObject("TaskSubmittedCount").d().b("isPresent", isPresent)
				.b("unpassCount", unpassCount)
				.b("partialPassCount", partialPassCount).b("passCount", passCount)
				.b("pendingCount", pendingCount).a();
	}

	/**
	 * The int argument is unused; the result is the same as TaskSubmittedCount(flag).
	 */
	public TaskSubmittedCount(boolean flag, int i) {
		isPresent = flag;
		unpassCount = 0x0;
		partialPassCount = 0x0;
		passCount = 0x0;
		pendingCount = 0x0;
	}
}
