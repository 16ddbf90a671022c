/*
 * Wraps one page of submitted-task history (TaskSubmittedData) together with timestamp, msg and
 * code inherited from PaipaiRes. It converts the whole response between an Unarchiver stream, an
 * Android Parcel and a DPObject. The nested data goes through TaskSubmittedData's own DECODER,
 * parcel methods and toDPObject, so any change to that class's format carries through here.
 * Constructors start data as an absent placeholder, which toDPObject writes as a null entry.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class TaskSubmittedListRes extends PaipaiRes  {

	public static final DecodingFactory<TaskSubmittedListRes> DECODER = new DecodingFactory<TaskSubmittedListRes>() {

		public TaskSubmittedListRes[] createArray(int i) {
			return new TaskSubmittedListRes[i];
		}

		public TaskSubmittedListRes createInstance(int i) {
			if (i == 26668) {
				return new TaskSubmittedListRes();
			} else {
				return new TaskSubmittedListRes(false);
			}
		}
	};

	/**
	 * Starts non-null but with isPresent false, and stays that way unless decoding or a parcel
	 * supplies the data tag.
	 */
	@SerializedName("data")
	public TaskSubmittedData data;

	public TaskSubmittedListRes() {
		isPresent = true;
		timestamp = 0L;
		msg = "";
		code = 0x0;
		data = new TaskSubmittedData(false, 0x0);
	}

	public TaskSubmittedListRes(boolean flag) {
		isPresent = flag;
		timestamp = 0L;
		msg = "";
		code = 0x0;
		data = new TaskSubmittedData(false, 0x0);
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

				case 44483:
					code = reader.e();
					break;

				case 42880:
					msg = reader.i();
					break;

				case 10847:
					timestamp = reader.f();
					break;

				case 61316:
					// The result of a with TaskSubmittedData.DECODER replaces the placeholder
					// built by the constructor.
					data = reader.a(TaskSubmittedData.DECODER);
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
		parcel.writeInt(10847);
		parcel.writeLong(timestamp);
		parcel.writeInt(42880);
		parcel.writeString(msg);
		parcel.writeInt(44483);
		parcel.writeInt(code);
		parcel.writeInt(61316);
		// writeParcelable stores the nested object's class name and then its fields through
		// TaskSubmittedData.writeToParcel. That nested output ends with its own -1, and the -1
		// below then closes this outer object.
		parcel.writeParcelable(data, flags);
		parcel.writeInt(-1);
	}

	public static final Parcelable.Creator<TaskSubmittedListRes> CREATOR = new Parcelable.Creator<TaskSubmittedListRes>() {
		@Override
		public TaskSubmittedListRes createFromParcel(Parcel parcel) {
			TaskSubmittedListRes gtaskSubmittedListRes = new TaskSubmittedListRes();
			boolean flag = true;
			while (true) {
				int tag = parcel.readInt();
				if (tag != -1) {
					switch (tag) {
					case 2633:
						boolean value;
						// flag never changes, so only a stored 1 makes isPresent true.
						if (parcel.readInt() == 1) {
							value = flag;
						} else {
							value = false;
						}
						gtaskSubmittedListRes.isPresent = value;
						break;

					case 10847:
						gtaskSubmittedListRes.timestamp = parcel.readLong();
						break;

					case 42880:
						gtaskSubmittedListRes.msg = parcel.readString();
						break;

					case 44483:
						gtaskSubmittedListRes.code = parcel.readInt();
						break;

					case 61316:
						gtaskSubmittedListRes.data = (TaskSubmittedData) parcel
								.readParcelable(new SingleClassLoader(TaskSubmittedData.class));
						break;

					}
					continue;
				} else {
					return gtaskSubmittedListRes;
				}
			}

		}

		@Override
		public TaskSubmittedListRes[] newArray(int i) {
			return new TaskSubmittedListRes[i];
		}
	};

	public static DPObject[] toDPObjectArray(
			TaskSubmittedListRes[] ress) {
		// Null or empty input gives null; a null element stays null at its index.
		if (ress == null || ress.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[ress.length];
		int len = ress.length;
		for (int i = 0; i < len; i++) {
			if (ress[i] != null) {
				objects[i] = ress[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	@Override
    public DPObject toDPObject() {
        // data is written only when its isPresent is true, so the constructors' placeholder, which
        // has isPresent false, is passed as null. The long timestamp goes through d, while the
        // other fields go through b.
        return new DPObject("TaskSubmittedListRes")
        		.d()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data.isPresent ? data.toDPObject() : null)
                .a();
    }

	/**
	 * Example: i = 0 builds data with depth 1 and i = 10 with depth 11, while i = 11 gives 12,
	 * which reaches the limit and leaves data null.
	 */
	public TaskSubmittedListRes(boolean flag, int i) {
		isPresent = flag;
		timestamp = 0L;
		msg = "";
		code = 0x0;
		// nesting depth limit for default child objects
		data = i + 1 >= 12 ? null : new TaskSubmittedData(false, i + 1);
	}
}
