/*
 * A response model that adds two rule arrays and a check flag. It carries them through the
 * tag-keyed Unarchiver stream (decode), a DPObject (toDPObject) and an Android Parcel
 * (writeToParcel and CREATOR). Encoding of the arrays' elements is delegated to RoadTaskRule and
 * OutingTaskDistanceRule through their own DECODER, CREATOR and toDPObjectArray. The parcel stream
 * ends with -1, while decode stops at a key of zero or below. Tags may arrive in any order,
 * because both readers switch on the tag.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * The inherited fields isPresent, timestamp, msg and code are written and read here under their
 * own tags, alongside roadTaskRule, outingTaskDistanceRule and enableNativeMd5Check.
 */
public class ConfigRes extends PaipaiRes {

	public static final DecodingFactory<ConfigRes> DECODER = new DecodingFactory<ConfigRes>() {

		@Override
		public ConfigRes[] createArray(int size) {
			return new ConfigRes[size];
		}

		@Override
		public ConfigRes createInstance(int type) {
			// Only type 47776 gives isPresent true. Any other type gives false with the same
			// defaults.
			return type == 47776 ? new ConfigRes() : new ConfigRes(false);
		}

	};

	@SerializedName("roadTaskRule")
	public RoadTaskRule[] roadTaskRule;

	@SerializedName("outingTaskDistanceRule")
	public OutingTaskDistanceRule[] outingTaskDistanceRule;

	/**
	 * No constructor assigns this, so it starts false by Java's field default until a tag sets it.
	 */
	@SerializedName("enableNativeMd5Check")
	public boolean enableNativeMd5Check;

	public static final Parcelable.Creator<ConfigRes> CREATOR = new Parcelable.Creator<ConfigRes>() {
		@Override
		public ConfigRes[] newArray(int size) {
			return new ConfigRes[size];
		}

		@Override
		public ConfigRes createFromParcel(Parcel in) {
			// Starts from the defaults, with isPresent true and empty rule arrays, then reads
			// tag/value pairs until -1. A tag without a case consumes no value, so tags and types
			// must match writeToParcel.
			ConfigRes object = new ConfigRes();
			while (true) {
				int key = in.readInt();

				if (key == -1) {
					break;
				}

				switch (key) {
				case 56154:
					object.roadTaskRule = in
							.createTypedArray(RoadTaskRule.CREATOR);
					break;
				case 20417:
					object.outingTaskDistanceRule = in
							.createTypedArray(OutingTaskDistanceRule.CREATOR);
					break;
				case 37142:
					object.enableNativeMd5Check = in.readInt() == 1;
					break;
				case 2633:
					object.isPresent = in.readInt() == 1;
					break;
				case 42880:
					object.msg = in.readString();
					break;
				case 10847:
					// The timestamp is read as a long to match writeLong. Reading it as an int
					// would leave the remaining bytes to be taken as the next tag.
					object.timestamp = in.readLong();
					break;
				case 44483:
					object.code = in.readInt();
					break;
				}
			}
			return object;
		}
	};

	/**
	 * Defaults: isPresent true, timestamp 0, empty msg, code 0 and zero-length rule arrays.
	 */
	public ConfigRes() {
		this.isPresent = true;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
		this.roadTaskRule = new RoadTaskRule[0];
		this.outingTaskDistanceRule = new OutingTaskDistanceRule[0];
	}

	public ConfigRes(boolean isPresent) {
		this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
		this.roadTaskRule = new RoadTaskRule[0];
		this.outingTaskDistanceRule = new OutingTaskDistanceRule[0];
	}

	public ConfigRes(boolean isPresent, int depth) {
		int nextDepth = depth + 1;
		this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
		this.roadTaskRule = new RoadTaskRule[0];
		this.outingTaskDistanceRule = new OutingTaskDistanceRule[0];
	}

	/**
	 * Null or empty input gives null. Null elements stay null, so [a, null] becomes
	 * [a.toDPObject(), null].
	 */
	public static DPObject[] toDPObjectArray(ConfigRes[] array) {
		DPObject[] result = null;
		if (array != null && array.length > 0) {
			result = new DPObject[array.length];
			int length = array.length;
			for (int i = 0; i < length; i++) {
				if (array[i] != null) {
					result[i] = array[i].toDPObject();
				} else {
					result[i] = null;
				}
			}
		}
		return result;
	}

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int key;
			key = decoder.l();
			if (key <= 0) // end of object
				break;

			switch (key) {
			case 56154:
				this.roadTaskRule = decoder.c(RoadTaskRule.DECODER);
				break;
			case 20417:
				this.outingTaskDistanceRule = decoder.c(OutingTaskDistanceRule.DECODER);
				break;
			case 37142:
				this.enableNativeMd5Check = decoder.d();
				break;
			case 2633:
				this.isPresent = decoder.d();
				break;
			case 42880:
				this.msg = decoder.i();
				break;
			case 10847:
				this.timestamp = decoder.f();
				break;
			case 44483:
				this.code = decoder.e();
				break;
			default:
				decoder.k();
			}
		}
	}

	@Override
	public DPObject toDPObject() {
		// The rule arrays pass through toDPObjectArray, so a zero-length array is stored as null
		// rather than as an empty array.
		return new DPObject("ConfigRes").c()
				.b("isPresent", this.isPresent)
				.d("timestamp", this.timestamp).b("msg", this.msg)
				.b("code", this.code)
				.b("roadTaskRule", RoadTaskRule.toDPObjectArray(this.roadTaskRule))
				.b("outingTaskDistanceRule", OutingTaskDistanceRule.toDPObjectArray(this.outingTaskDistanceRule))
				.b("enableNativeMd5Check", this.enableNativeMd5Check).a();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(2633 /* isPresent */);
		out.writeInt(this.isPresent ? 1 : 0);
		out.writeInt(10847 /* timestamp */);
		out.writeLong(this.timestamp);
		out.writeInt(42880 /* msg */);
		out.writeString(this.msg);
		out.writeInt(44483 /* code */);
		out.writeInt(this.code);
		out.writeInt(56154 /* roadTaskRule */);
		out.writeTypedArray(this.roadTaskRule, flags);
		out.writeInt(20417 /* outingTaskDistanceRule */);
		out.writeTypedArray(this.outingTaskDistanceRule, flags);
		out.writeInt(37142 /* enableNativeMd5Check */);
		out.writeInt(this.enableNativeMd5Check ? 1 : 0);
		out.writeInt(-1); // end of object
	}
}
