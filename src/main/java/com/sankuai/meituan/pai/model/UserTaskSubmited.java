/*
 * Holds one submitted task with its audit outcome: detail link, audit status, submit time, audit
 * reason and settle price, on top of the task fields it inherits. It converts that data between an
 * archive stream, an Android Parcel and a DPObject. decode fills the object by matching numeric
 * field tags. writeToParcel writes tag/value pairs that the CREATOR's readFromParcel reads back by
 * the same tags, and toDPObject passes every field under its name. A field's tag is repeated in
 * decode, writeToParcel and readFromParcel, so changing it in one place means changing it in all
 * three.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UserTaskSubmited extends UserTask {
	/**
	 * createInstance returns a fully present object only when the tag equals the value checked
	 * below. Any other tag yields an instance whose isPresent is false, with every other field at
	 * its constructor default.
	 */
	public static final DecodingFactory<UserTaskSubmited> DECODER = new DecodingFactory() {

		public UserTaskSubmited[] createArray(int size) {
			return new UserTaskSubmited[size];
		}

		public UserTaskSubmited createInstance(int tag) {
			if (tag == 54253) {
				return new UserTaskSubmited();
			}
			return new UserTaskSubmited(false);
		}
	};

	public static final Parcelable.Creator<UserTaskSubmited> CREATOR = new Parcelable.Creator() {
		@Override
		public UserTaskSubmited createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public UserTaskSubmited[] newArray(int size) {
			return createArray(size);
		}

		// Fields are stored as tag/value pairs, terminated by -1.
		public UserTaskSubmited readFromParcel(Parcel parcel) {
			// Starting from the no-arg constructor means a field whose tag never appears in the
			// parcel keeps its default: an empty string, zero, an empty TaskTag array, or true for
			// isPresent.
			UserTaskSubmited userTaskSubmited = new UserTaskSubmited();
			while (true) {
				// Declared inside the loop, so each pass starts from false and a boolean read for
				// one tag cannot carry into the next. Only a stored 1 turns it true; 0 or any
				// other value gives false.
				boolean present = false;
				// Each pass reads one tag, then reads its value with the same type writeToParcel
				// used for that tag: readInt for int fields, readString for strings, and
				// createTypedArray for the tag list.
				int readInt = parcel.readInt();
				if (readInt != -1) {
					switch (readInt) {
						case 2514:
							userTaskSubmited.taskType = parcel.readInt();
							break;
						case 2633:
							if (parcel.readInt() == 1) {
								present = true;
							}
							userTaskSubmited.isPresent = present;
							break;
						case 15102:
							userTaskSubmited.taskId = parcel.readInt();
							break;
						case 15930:
							userTaskSubmited.taskName = parcel.readString();
							break;
						case 16489:
							userTaskSubmited.settlePrice = parcel.readString();
							break;
						case 29875:
							userTaskSubmited.taskTags = parcel.createTypedArray(TaskTag.CREATOR);
							break;
						case 36155:
							userTaskSubmited.detailUrl = parcel.readString();
							break;
						case 43443:
							userTaskSubmited.auditReason = parcel.readString();
							break;
						case 46870:
							userTaskSubmited.price = parcel.readString();
							break;
						case 48947:
							userTaskSubmited.submitTime = parcel.readString();
							break;
						case 51835:
							userTaskSubmited.endTime = parcel.readString();
							break;
						case 55413:
							userTaskSubmited.createTime = parcel.readString();
							break;
						case 55972:
							userTaskSubmited.userTaskId = parcel.readInt();
							break;
						case 58745:
							userTaskSubmited.auditStatus = parcel.readInt();
							break;
					}
				} else {
					// -1 ends the record, matching the final writeInt(-1) in writeToParcel. No
					// field uses it as a tag.
					return userTaskSubmited;
				}
			}
		}

		public UserTaskSubmited[] createArray(int size) {
			return new UserTaskSubmited[size];
		}
	};
	@SerializedName("detailUrl")
	public String detailUrl;
	@SerializedName("auditStatus")
	public int auditStatus;
	@SerializedName("submitTime")
	public String submitTime;
	@SerializedName("auditReason")
	public String auditReason;
	@SerializedName("settlePrice")
	public String settlePrice;

	@Override
	public void decode(Unarchiver reader) throws ArchiveException {
		while (true) {
			int field = reader.l();
			// A field value of zero or below ends the loop. Each positive value picks one field by
			// the same tags the parcel code uses, and values not listed fall to the default
			// branch, leaving those fields unchanged.
			if (field <= 0) {
				return;
			}
			switch (field) {
				case 2514:
					this.taskType = reader.e();
					break;
				case 2633:
					this.isPresent = reader.d();
					break;
				case 15102:
					this.taskId = reader.e();
					break;
				case 15930:
					this.taskName = reader.i();
					break;
				case 16489:
					this.settlePrice = reader.i();
					break;
				case 29875:
					this.taskTags = reader.c(TaskTag.DECODER);
					break;
				case 36155:
					this.detailUrl = reader.i();
					break;
				case 43443:
					this.auditReason = reader.i();
					break;
				case 46870:
					this.price = reader.i();
					break;
				case 48947:
					this.submitTime = reader.i();
					break;
				case 51835:
					this.endTime = reader.i();
					break;
				case 55413:
					this.createTime = reader.i();
					break;
				case 55972:
					this.userTaskId = reader.e();
					break;
				case 58745:
					this.auditStatus = reader.e();
					break;
				default:
					reader.k();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Fields are written in a different order from the reader's switch. This works because
		// readFromParcel dispatches by tag, not by position. isPresent is stored as 1 or 0, the
		// same encoding readFromParcel checks for.
		parcel.writeInt(2633);
		parcel.writeInt(this.isPresent ? 1 : 0);
		parcel.writeInt(51835);
		parcel.writeString(this.endTime);
		parcel.writeInt(55413);
		parcel.writeString(this.createTime);
		parcel.writeInt(46870);
		parcel.writeString(this.price);
		parcel.writeInt(15102);
		parcel.writeInt(this.taskId);
		parcel.writeInt(15930);
		parcel.writeString(this.taskName);
		parcel.writeInt(29875);
		// writeTypedArray pairs with createTypedArray(TaskTag.CREATOR) on the read side, so each
		// TaskTag goes out and comes back through its own parcel code.
		parcel.writeTypedArray(this.taskTags, flags);
		parcel.writeInt(2514);
		parcel.writeInt(this.taskType);
		parcel.writeInt(55972);
		parcel.writeInt(this.userTaskId);
		parcel.writeInt(16489);
		parcel.writeString(this.settlePrice);
		parcel.writeInt(43443);
		parcel.writeString(this.auditReason);
		parcel.writeInt(36155);
		parcel.writeString(this.detailUrl);
		parcel.writeInt(58745);
		parcel.writeInt(this.auditStatus);
		parcel.writeInt(48947);
		parcel.writeString(this.submitTime);
		// Terminator that stops the readFromParcel loop; fields written after it would never be
		// read.
		parcel.writeInt(-1);
	}

	public static DPObject[] toDPObjects(UserTaskSubmited[] items) {
		// Returns null, not an empty array, for null or zero-length input. Null entries stay null
		// at the same index, so [a, null] becomes [a.toDPObject(), null].
		if (items == null || items.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[items.length];
		int length = items.length;
		for (int i = 0; i < length; i++) {
			if (items[i] != null) {
				objects[i] = items[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	@Override
	public DPObject toDPObject() {
		// Each field is passed with its own name as the key string, in the same order
		// writeToParcel uses. The TaskTag array is first turned into DPObjects through
		// TaskTag.toDPObjectArray.
		return new DPObject("UserTaskSubmited").d().b("isPresent", this.isPresent).b("endTime", this.endTime).b("createTime", this.createTime).b(
				"price", this.price).b("taskId", this.taskId).b("taskName", this.taskName).b("taskTags", TaskTag.toDPObjectArray(this.taskTags)).b(
				"taskType", this.taskType).b("userTaskId", this.userTaskId).b("settlePrice", this.settlePrice).b("auditReason", this.auditReason).b(
				"detailUrl", this.detailUrl).b("auditStatus", this.auditStatus).b("submitTime", this.submitTime).a();
	}

	/**
	 * Sets isPresent to true and every field to an empty string, zero or an empty array, so a
	 * freshly built object holds no null fields. decode and readFromParcel both rely on this for
	 * fields the input omits.
	 */
	public UserTaskSubmited() {
		this.isPresent = true;
		this.endTime = "";
		this.createTime = "";
		this.price = "";
		this.taskId = 0;
		this.taskName = "";
		this.taskTags = new TaskTag[0];
		this.taskType = 0;
		this.userTaskId = 0;
		this.settlePrice = "";
		this.auditReason = "";
		this.detailUrl = "";
		this.auditStatus = 0;
		this.submitTime = "";
	}

	/**
	 * Same defaults as the no-arg constructor, but with the caller's isPresent. DECODER calls it
	 * with false for an unmatched tag.
	 */
	public UserTaskSubmited(boolean isPresent) {
		this.isPresent = isPresent;
		this.endTime = "";
		this.createTime = "";
		this.price = "";
		this.taskId = 0;
		this.taskName = "";
		this.taskTags = new TaskTag[0];
		this.taskType = 0;
		this.userTaskId = 0;
		this.settlePrice = "";
		this.auditReason = "";
		this.detailUrl = "";
		this.auditStatus = 0;
		this.submitTime = "";
	}

	/**
	 * Same defaults as the single-argument constructor, taking the caller's isPresent.
	 */
	public UserTaskSubmited(boolean isPresent, int depth) {
		this.isPresent = isPresent;
		this.endTime = "";
		this.createTime = "";
		this.price = "";
		this.taskId = 0;
		this.taskName = "";
		this.taskTags = new TaskTag[0];
		this.taskType = 0;
		this.userTaskId = 0;
		this.settlePrice = "";
		this.auditReason = "";
		this.detailUrl = "";
		this.auditStatus = 0;
		this.submitTime = "";
	}
}
