/*
 * Holds summary figures for submitted tasks: an array of TaskSubmittedCount records, per-month
 * income strings and a cumulative income string. decode, the Parcel pair and toDPObject each
 * convert the counts array through TaskSubmittedCount's DECODER, CREATOR and toDPObjectArray,
 * while the incomes stay plain strings. Constructors start with empty arrays and an empty string.
 * Reading from either source overwrites only the fields whose tag is found.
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

public class TaskSubmittedMath extends BasicModel  {

	/**
	 * If the createInstance argument differs from the one constant checked, the instance gets
	 * isPresent false.
	 */
	public static final DecodingFactory<TaskSubmittedMath> DECODER = new DecodingFactory<TaskSubmittedMath>() {

		public TaskSubmittedMath[] createArray(int i) {
			return new TaskSubmittedMath[i];
		}

		public TaskSubmittedMath createInstance(int i) {
			if (i == 5585) {
				return new TaskSubmittedMath();
			} else {
				return new TaskSubmittedMath(false);
			}
		}
	};

	/**
	 * 任务状态列表
	 */
	@SerializedName("counts")
	public TaskSubmittedCount[] counts;

	/**
	 * 月收益列表
	 */
	@SerializedName("monthIncomes")
	public String[] monthIncomes;

	/**
	 * 累计收益
	 */
	@SerializedName("sumIncome")
	public String sumIncome;

	public TaskSubmittedMath() {
		isPresent = true;
		counts = new TaskSubmittedCount[0];
		monthIncomes = new String[0];
		sumIncome = "";
	}

	public TaskSubmittedMath(boolean flag) {
		isPresent = flag;
		counts = new TaskSubmittedCount[0];
		monthIncomes = new String[0];
		sumIncome = "";
	}

	@Override
	public void decode(Unarchiver reader)
			throws ArchiveException {
		// The loop stops when l returns zero or less. sumIncome comes from i, monthIncomes from q
		// and counts from c with the nested DECODER, and each replaces its constructor default.
		do {
			int memberHash = reader.l();
			if (memberHash > 0) {
				switch (memberHash) {
				default:
					reader.k();
					break;

				case 15017:
					sumIncome = reader.i();
					break;

				case 16273:
					monthIncomes = reader.q();
					break;

				case 32262:
					counts = reader
							.c(TaskSubmittedCount.DECODER);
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
		parcel.writeInt(32262);
		// writeTypedArray and writeStringArray store the array length along with the elements, so
		// createTypedArray and createStringArray in CREATOR rebuild arrays of the same size.
		parcel.writeTypedArray(counts, flags);
		parcel.writeInt(16273);
		parcel.writeStringArray(monthIncomes);
		parcel.writeInt(15017);
		parcel.writeString(sumIncome);
		parcel.writeInt(-1);
	}

	public static final Parcelable.Creator<TaskSubmittedMath> CREATOR = new Parcelable.Creator<TaskSubmittedMath>() {
		@Override
		public TaskSubmittedMath createFromParcel(Parcel parcel) {
			TaskSubmittedMath gtaskSubmittedMath = new TaskSubmittedMath();
			boolean flag = true;
			while (true) {
				int tag = parcel.readInt();
				if (tag != -1) {
					switch (tag) {
					case 2633:
						boolean value;
						// Only a stored 1 yields true, because flag is always true.
						if (parcel.readInt() == 1) {
							value = flag;
						} else {
							value = false;
						}
						gtaskSubmittedMath.isPresent = value;
						break;

					case 15017:
						gtaskSubmittedMath.sumIncome = parcel.readString();
						break;

					case 16273:
						gtaskSubmittedMath.monthIncomes = parcel
								.createStringArray();
						break;

					case 32262:
						gtaskSubmittedMath.counts = parcel
								.createTypedArray(TaskSubmittedCount.CREATOR);
						break;

					}
					continue;
				} else {
					return gtaskSubmittedMath;
				}
			}

		}

		@Override
		public TaskSubmittedMath[] newArray(int i) {
			return new TaskSubmittedMath[i];
		}
	};

	public static DPObject[] toDPObjectArray(
			TaskSubmittedMath[] maths) {
		// Null or empty input returns null; null elements stay null in place.
		if (maths == null || maths.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[maths.length];
		int len = maths.length;
		for (int i = 0; i < len; i++) {
			if (maths[i] != null) {
				objects[i] = maths[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	public DPObject toDPObject() {
		// An empty counts array ends up as null under the counts key, because
		// TaskSubmittedCount.toDPObjectArray returns null for zero length. monthIncomes is passed
		// through a rather than b.
		return new DPObject("TaskSubmittedMath")
				.d()
				.b("isPresent", isPresent)
				.b("counts", TaskSubmittedCount.toDPObjectArray(counts))
				.a("monthIncomes", monthIncomes).b("sumIncome", sumIncome)
				.a();
	}

	/**
	 * The int argument is ignored; the defaults match the other constructors.
	 */
	public TaskSubmittedMath(boolean flag, int i) {
		isPresent = flag;
		counts = new TaskSubmittedCount[0];
		monthIncomes = new String[0];
		sumIncome = "";
	}
}
