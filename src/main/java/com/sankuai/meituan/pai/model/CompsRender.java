/*
 * A model that adds text, count, option, label and flag settings to the fields of CompsRenderBase.
 * It carries all of them through three formats: the tag-keyed Unarchiver stream read by decode, a
 * DPObject built by toDPObject, and an Android Parcel written by writeToParcel and read back by
 * CREATOR. Every field is keyed by an integer tag. The parcel stream ends with -1, while decode
 * stops at any key of zero or below. All three constructors set the same defaults, so a stream
 * that leaves out a tag leaves that field at its default. The inherited fields are read and
 * written here directly, under the same tags CompsRenderBase uses, rather than through the base
 * class methods.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class CompsRender extends CompsRenderBase {

	/**
	 * Builds instances and arrays for the decoding library. The instance's isPresent depends on
	 * the type value passed to createInstance.
	 */
	public static final DecodingFactory<CompsRender> DECODER = new DecodingFactory<CompsRender>() {

		@Override
		public CompsRender[] createArray(int size) {
			return new CompsRender[size];
		}

		@Override
		public CompsRender createInstance(int type) {
			// Only type 18860 gives an instance with isPresent true. Any other type gives one with
			// isPresent false but the same field defaults.
			return type == 18860 ? new CompsRender() : new CompsRender(false);
		}

	};

	@SerializedName("correctable")
	public boolean correctable;

	@SerializedName("maxCount")
	public int maxCount;

	@SerializedName("placeholder")
	public String placeholder;

	@SerializedName("checkDistance")
	public boolean checkDistance;

	@SerializedName("txtCount")
	public int txtCount;

	@SerializedName("txtLabel")
	public String txtLabel;

	@SerializedName("bizType")
	public int bizType;

	@SerializedName("defaultValue")
	public String defaultValue;

	/**
	 * Starts as a zero-length array in every constructor. A parcel that carried a null array
	 * restores null here, since Parcel.createTypedArray returns null for a written null, so code
	 * reading this field should not assume it is non-null.
	 */
	@SerializedName("options")
	public Options[] options;

	@SerializedName("label")
	public String label;

	@SerializedName("demoUrl")
	public String demoUrl;

	@SerializedName("flagOptions")
	public FlagOption[] flagOptions;

	@SerializedName("flagLabel")
	public String flagLabel;

	@SerializedName("localPicLabel")
	public String localPicLabel;

	@SerializedName("takePicLabel")
	public String takePicLabel;

	@SerializedName("descInfo")
	public String descInfo;

	@SerializedName("title")
	public String title;

	/**
	 * Rebuilds an object from the tag/value stream that writeToParcel produces. It starts from the
	 * no-argument constructor, so isPresent is true and every other field keeps its default unless
	 * its tag appears.
	 */
	public static final Parcelable.Creator<CompsRender> CREATOR = new Parcelable.Creator<CompsRender>() {
		@Override
		public CompsRender[] newArray(int size) {
			return new CompsRender[size];
		}

		@Override
		public CompsRender createFromParcel(Parcel in) {
			CompsRender object = new CompsRender();
			// Each pass reads one tag, then exactly one value of the type that tag carries.
			// Because of this, tags may arrive in any order, and the -1 sentinel ends the object.
			while (true) {
				int key = in.readInt();
				if (key == -1) {
					break;
				}
				// Each case must read the same type that writeToParcel wrote for that tag. A tag
				// with no case here consumes no value, so its value would then be read as the next
				// tag.
				switch (key) {
				case 13080:
					object.options = in.createTypedArray(Options.CREATOR);
					break;
				case 27853:
					object.maxCount = in.readInt();
					break;
				case 2633:
					// Booleans travel as ints and only 1 counts as true. For example, a written 0
					// (or any other value) gives false.
					object.isPresent = in.readInt() == 1;
					break;
				case 949:
					object.txtCount = in.readInt();
					break;
				case 30955:
					object.label = in.readString();
					break;
				case 17492:
					object.taskCompId = in.readInt();
					break;
				case 45098:
					object.optional = in.readInt() == 1;
					break;
				case 63351:
					object.flagLabel = in.readString();
					break;
				case 17603:
					object.bizType = in.readInt();
					break;
				case 13248:
					object.takePicLabel = in.readString();
					break;
				case 23027:
					object.flagOptions = in.createTypedArray(FlagOption.CREATOR);
					break;
				case 6721:
					object.descInfo = in.readString();
					break;
				case 60419:
					object.checkDistance = in.readInt() == 1;
					break;
				case 48542:
					object.price1 = in.readDouble();
					break;
				case 21254:
					object.defaultValue = in.readString();
					break;
				case 48543:
					object.price2 = in.readDouble();
					break;
				case 40885:
					object.compId = in.readInt();
					break;
				case 31270:
					object.txtLabel = in.readString();
					break;
				case 15600:
					object.demoUrl = in.readString();
					break;
				case 37020:
					object.localPicLabel = in.readString();
					break;
				case 42715:
					object.placeholder = in.readString();
					break;
				case 41485:
					object.compName = in.readString();
					break;
				case 9420:
					object.title = in.readString();
					break;
				case 53366:
					object.compKey = in.readString();
					break;
				case 44953:
					object.correctable = in.readInt() == 1;
					break;
				}
			}
			return object;
		}
	};

	/**
	 * Sets the defaults: isPresent true, txtCount 1 (the only non-zero number), empty strings and
	 * zero-length arrays. CREATOR relies on these defaults for any tag missing from a parcel.
	 */
	public CompsRender() {
		this.isPresent = true;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
		this.correctable = false;
		this.maxCount = 0;
		this.placeholder = "";
		this.checkDistance = false;
		this.txtCount = 1;
		this.txtLabel = "";
		this.bizType = 0;
		this.defaultValue = "";
		this.options = new Options[0];
		this.label = "";
		this.demoUrl = "";
		this.flagOptions = new FlagOption[0];
		this.flagLabel = "";
		this.localPicLabel = "";
		this.takePicLabel = "";
		this.descInfo = "";
		this.title = "";
	}

	/**
	 * Same defaults as the no-argument constructor, except that isPresent comes from the argument.
	 * DECODER uses this form with false.
	 */
	public CompsRender(boolean isPresent) {
		this.isPresent = isPresent;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
		this.correctable = false;
		this.maxCount = 0;
		this.placeholder = "";
		this.checkDistance = false;
		this.txtCount = 1;
		this.txtLabel = "";
		this.bizType = 0;
		this.defaultValue = "";
		this.options = new Options[0];
		this.label = "";
		this.demoUrl = "";
		this.flagOptions = new FlagOption[0];
		this.flagLabel = "";
		this.localPicLabel = "";
		this.takePicLabel = "";
		this.descInfo = "";
		this.title = "";
	}

	/**
	 * The depth argument changes no field, so the result matches CompsRender(isPresent).
	 */
	public CompsRender(boolean isPresent, int depth) {
		int nextDepth = depth + 1;
		this.isPresent = isPresent;
		this.compId = 0;
		this.price2 = 0.0;
		this.price1 = 0.0;
		this.optional = false;
		this.compName = "";
		this.compKey = "";
		this.taskCompId = 0;
		this.correctable = false;
		this.maxCount = 0;
		this.placeholder = "";
		this.checkDistance = false;
		this.txtCount = 1;
		this.txtLabel = "";
		this.bizType = 0;
		this.defaultValue = "";
		this.options = new Options[0];
		this.label = "";
		this.demoUrl = "";
		this.flagOptions = new FlagOption[0];
		this.flagLabel = "";
		this.localPicLabel = "";
		this.takePicLabel = "";
		this.descInfo = "";
		this.title = "";
	}

	/**
	 * A null or empty input gives null, not an empty array. Null elements stay null at the same
	 * index. For example, [a, null] becomes [a.toDPObject(), null].
	 */
	public static DPObject[] toDPObjectArray(CompsRender[] array) {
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
			int key = decoder.l();
			if (key > 0) {
				switch (key) {
				case 13080:
					this.options = decoder.c(Options.DECODER);
					break;
				case 27853:
					this.maxCount = decoder.e();
					break;
				case 2633:
					this.isPresent = decoder.d();
					break;
				case 949:
					this.txtCount = decoder.e();
					break;
				case 30955:
					this.label = decoder.i();
					break;
				case 17492:
					this.taskCompId = decoder.e();
					break;
				case 45098:
					this.optional = decoder.d();
					break;
				case 63351:
					this.flagLabel = decoder.i();
					break;
				case 17603:
					this.bizType = decoder.e();
					break;
				case 13248:
					this.takePicLabel = decoder.i();
					break;
				case 23027:
					this.flagOptions = decoder.c(FlagOption.DECODER);
					break;
				case 6721:
					this.descInfo = decoder.i();
					break;
				case 60419:
					this.checkDistance = decoder.d();
					break;
				case 48542:
					this.price1 = decoder.g();
					break;
				case 21254:
					this.defaultValue = decoder.i();
					break;
				case 48543:
					this.price2 = decoder.g();
					break;
				case 40885:
					this.compId = decoder.e();
					break;
				case 31270:
					this.txtLabel = decoder.i();
					break;
				case 15600:
					this.demoUrl = decoder.i();
					break;
				case 37020:
					this.localPicLabel = decoder.i();
					break;
				case 42715:
					this.placeholder = decoder.i();
					break;
				case 41485:
					this.compName = decoder.i();
					break;
				case 9420:
					this.title = decoder.i();
					break;
				case 53366:
					this.compKey = decoder.i();
					break;
				case 44953:
					this.correctable = decoder.d();
					break;
				// Any other positive key is handed to decoder.k() and the loop goes on to the next
				// key, so an unknown tag does not end decoding.
				default:
					decoder.k();
					continue;
				}
			} else {
				return;
			}
		}
	}

	@Override
	public DPObject toDPObject() {
		return new DPObject("CompsRender")
				.c()
				.b("isPresent", this.isPresent)
				.b("compId", this.compId)
				.b("price2", this.price2)
				.b("price1", this.price1)
				.b("optional", this.optional)
				.b("compName", this.compName)
				.b("compKey", this.compKey)
				.b("taskCompId", this.taskCompId)
				.b("correctable", this.correctable)
				.b("maxCount", this.maxCount)
				.b("placeholder", this.placeholder)
				.b("checkDistance", this.checkDistance)
				.b("txtCount", this.txtCount)
				.b("txtLabel", this.txtLabel)
				.b("bizType", this.bizType)
				.b("defaultValue", this.defaultValue)
				.b("options", Options.toDPObjectArray(this.options))
				.b("label", this.label)
				.b("demoUrl", this.demoUrl)
				.b("flagOptions", FlagOption.toDPObjectArray(this.flagOptions))
				.b("flagLabel", this.flagLabel)
				.b("localPicLabel", this.localPicLabel)
				.b("takePicLabel", this.takePicLabel)
				.b("descInfo", this.descInfo).b("title", this.title).a();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(2633);
		out.writeInt(this.isPresent ? 1 : 0);
		out.writeInt(40885);
		out.writeInt(this.compId);
		out.writeInt(48543);
		out.writeDouble(this.price2);
		out.writeInt(48542);
		out.writeDouble(this.price1);
		out.writeInt(45098);
		out.writeInt(this.optional ? 1 : 0);
		out.writeInt(41485);
		out.writeString(this.compName);
		out.writeInt(53366);
		out.writeString(this.compKey);
		out.writeInt(17492);
		out.writeInt(this.taskCompId);
		out.writeInt(44953);
		out.writeInt(this.correctable ? 1 : 0);
		out.writeInt(27853);
		out.writeInt(this.maxCount);
		out.writeInt(42715);
		out.writeString(this.placeholder);
		out.writeInt(60419);
		out.writeInt(this.checkDistance ? 1 : 0);
		out.writeInt(949);
		out.writeInt(this.txtCount);
		out.writeInt(31270);
		out.writeString(this.txtLabel);
		out.writeInt(17603);
		out.writeInt(this.bizType);
		out.writeInt(21254);
		out.writeString(this.defaultValue);
		out.writeInt(13080);
		out.writeTypedArray(this.options, flags);
		out.writeInt(30955);
		out.writeString(this.label);
		out.writeInt(15600);
		out.writeString(this.demoUrl);
		out.writeInt(23027);
		out.writeTypedArray(this.flagOptions, flags);
		out.writeInt(63351);
		out.writeString(this.flagLabel);
		out.writeInt(37020);
		out.writeString(this.localPicLabel);
		out.writeInt(13248);
		out.writeString(this.takePicLabel);
		out.writeInt(6721);
		out.writeString(this.descInfo);
		out.writeInt(9420);
		out.writeString(this.title);
		out.writeInt(-1);
	}

}
