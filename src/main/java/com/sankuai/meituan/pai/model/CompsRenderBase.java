/*
 * A model holding a component id, two prices, an optional flag, a name, a key and a task id. It
 * carries them through the tag-keyed Unarchiver stream (decode), a DPObject (toDPObject) and an
 * Android Parcel (writeToParcel and CREATOR). Each field has a fixed integer tag, and the readers
 * dispatch on those tags, so order within a stream does not matter. The parcel stream ends with
 * -1, while decode stops at a key of zero or below. CompsRender reuses these same tags for these
 * fields.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class CompsRenderBase extends BasicModel {

	public static final DecodingFactory<CompsRenderBase> DECODER = new DecodingFactory<CompsRenderBase>() {

		@Override
		public CompsRenderBase[] createArray(int size) {
			return new CompsRenderBase[size];
		}

		@Override
		public CompsRenderBase createInstance(int type) {
			// Only type 31744 yields a present instance. Any other type gives isPresent false with
			// the same defaults.
			return type == 31744 ? new CompsRenderBase()
					: new CompsRenderBase(false);
		}

	};

	@SerializedName("compId")
	public int compId;

	@SerializedName("price2")
	public double price2;

	@SerializedName("price1")
	public double price1;

	@SerializedName("optional")
	public boolean optional;

	@SerializedName("compName")
	public String compName;

	@SerializedName("compKey")
	public String compKey;

	@SerializedName("taskCompId")
	public int taskCompId;

	public static final Parcelable.Creator<CompsRenderBase> CREATOR = new Parcelable.Creator<CompsRenderBase>() {
		@Override
		public CompsRenderBase[] newArray(int size) {
			return new CompsRenderBase[size];
		}

		@Override
		public CompsRenderBase createFromParcel(Parcel in) {
			// Starts from the no-argument defaults, including isPresent true, and overwrites only
			// the fields whose tags appear before -1. Each case must read the type writeToParcel
			// wrote, because an unlisted tag consumes no value.
			CompsRenderBase object = new CompsRenderBase();
			while (true) {
				int key = in.readInt();

				if (key == -1) {
					break;
				}

				switch (key) {

				case 2633:
					// Only a written 1 gives true.
					object.isPresent = in.readInt() == 1;
					break;

				case 40885:
					object.compId = in.readInt();
					break;

				case 48543:
					object.price2 = in.readDouble();
					break;

				case 48542:
					object.price1 = in.readDouble();
					break;

				case 45098:
					object.optional = in.readInt() == 1;
					break;

				case 41485:
					object.compName = in.readString();
					break;

				case 53366:
					object.compKey = in.readString();
					break;

				case 17492:
					object.taskCompId = in.readInt();
					break;

				}
			}
			return object;
		}
	};

	/**
	 * Defaults: isPresent true, numbers zero, strings empty. A missing tag in either reader leaves
	 * these values.
	 */
	public CompsRenderBase() {
		this.isPresent = true;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
	}

	public CompsRenderBase(boolean isPresent) {
		this.isPresent = isPresent;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
	}

	/**
	 * The depth argument affects no field; the result equals CompsRenderBase(isPresent).
	 */
	public CompsRenderBase(boolean isPresent, int depth) {
		int nextDepth = depth + 1;
		this.isPresent = isPresent;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
	}

	/**
	 * Null or empty input gives null. Null elements map to null at the same index, so the output
	 * length equals the input length.
	 */
	public static DPObject[] toDPObjectArray(CompsRenderBase[] array) {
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
			case 2633:
				this.isPresent = decoder.d();
				break;
			case 40885:
				this.compId = decoder.e();
				break;
			case 48543:
				this.price2 = decoder.g();
				break;
			case 48542:
				this.price1 = decoder.g();
				break;
			case 45098:
				this.optional = decoder.d();
				break;
			case 41485:
				this.compName = decoder.i();
				break;
			case 53366:
				this.compKey = decoder.i();
				break;
			case 17492:
				this.taskCompId = decoder.e();
				break;
			default:
				decoder.k();
			}
		}
	}

	/**
	 * Adds all eight fields under their own names to a DPObject named after this class.
	 */
	public DPObject toDPObject() {
		return new DPObject("CompsRenderBase").c()
				.b("isPresent", this.isPresent).b("compId", this.compId)
				.b("price2", this.price2).b("price1", this.price1)
				.b("optional", this.optional).b("compName", this.compName)
				.b("compKey", this.compKey)
				.b("taskCompId", this.taskCompId).a();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(2633 /* isPresent */);
		out.writeInt(this.isPresent ? 1 : 0);
		out.writeInt(40885 /* compId */);
		out.writeInt(this.compId);
		out.writeInt(48543 /* price2 */);
		out.writeDouble(this.price2);
		out.writeInt(48542 /* price1 */);
		out.writeDouble(this.price1);
		out.writeInt(45098 /* optional */);
		out.writeInt(this.optional ? 1 : 0);
		out.writeInt(41485 /* compName */);
		out.writeString(this.compName);
		out.writeInt(53366 /* compKey */);
		out.writeString(this.compKey);
		out.writeInt(17492 /* taskCompId */);
		out.writeInt(this.taskCompId);
		out.writeInt(-1); // end of object
	}
}
