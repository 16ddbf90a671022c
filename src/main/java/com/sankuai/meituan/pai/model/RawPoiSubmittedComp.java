/*
 * Holds a submitted record with an audit status, a status reason and an array of CompSubmitData,
 * plus the inherited isPresent, price, demo and type fields. decode, toDPObject and the
 * writeToParcel/CREATOR pair each cover all seven values, and the submitData elements are handled
 * by CompSubmitData's DECODER, CREATOR and toDPObjectArray. In this class price is a double, so it
 * is parceled with writeDouble/readDouble, while PointProductDetail uses the same key for an int
 * price.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class RawPoiSubmittedComp extends PoiRender {
	public static final DecodingFactory<RawPoiSubmittedComp> DECODER = new DecodingFactory<RawPoiSubmittedComp>() {
		@Override
		public RawPoiSubmittedComp[] createArray(int i) {
			return new RawPoiSubmittedComp[i];
		}

		@Override
		public RawPoiSubmittedComp createInstance(int i) {
			// Only the checked type code gives a present instance; other codes give one with
			// isPresent false.
			if (i == 19149) {
				return new RawPoiSubmittedComp();
			}
			return new RawPoiSubmittedComp(false);
		}
	};
	public static final Parcelable.Creator<RawPoiSubmittedComp> CREATOR = new Parcelable.Creator<RawPoiSubmittedComp>() {
		@Override
		public RawPoiSubmittedComp[] newArray(int i) {
			return new RawPoiSubmittedComp[i];
		}

		@Override
		public RawPoiSubmittedComp createFromParcel(Parcel parcel) {
			RawPoiSubmittedComp rawPoiSubmittedComp = new RawPoiSubmittedComp();
			while (true) {
				int readInt = parcel.readInt();
				if (readInt != -1) {
					// Switch dispatch reads one value for each known key; an unknown key assigns
					// nothing and the next int is read as a key.
					switch (readInt) {
					case 2633:
						rawPoiSubmittedComp.isPresent = parcel.readInt() == 1;
						break;
					case 21452:
						// Elements are built by CompSubmitData.CREATOR from the length-prefixed
						// block that writeTypedArray produced.
						rawPoiSubmittedComp.submitData = parcel.createTypedArray(CompSubmitData.CREATOR);
						break;
					case 27283:
						rawPoiSubmittedComp.statusReason = parcel.readString();
						break;
					case 36620:
						rawPoiSubmittedComp.type = parcel.readInt();
						break;
					case 46870:
						// Read as a double to match writeDouble in writeToParcel; reading a
						// narrower type would misalign every later key.
						rawPoiSubmittedComp.price = parcel.readDouble();
						break;
					case 58745:
						rawPoiSubmittedComp.auditStatus = parcel.readInt();
						break;
					case 64973:
						rawPoiSubmittedComp.demo = parcel.readString();
						break;
					default:
						break;
					}
				} else {
					return rawPoiSubmittedComp;
				}
			}
		}
	};
	@SerializedName("auditStatus")
	public int auditStatus;
	@SerializedName("statusReason")
	public String statusReason;
	@SerializedName("submitData")
	public CompSubmitData[] submitData;

	/**
	 * Defaults leave no null string or array: price 0.0, strings empty, type and auditStatus 0,
	 * and submitData an empty array.
	 */
	public RawPoiSubmittedComp() {
		this.isPresent = true;
		this.price = 0.0d;
		this.demo = "";
		this.type = 0;
		this.statusReason = "";
		this.auditStatus = 0;
		this.submitData = new CompSubmitData[0];
	}

	public RawPoiSubmittedComp(boolean isPresent) {
		this.isPresent = isPresent;
		this.price = 0.0d;
		this.demo = "";
		this.type = 0;
		this.statusReason = "";
		this.auditStatus = 0;
		this.submitData = new CompSubmitData[0];
	}

	public RawPoiSubmittedComp(boolean isPresent, int i) {
		i++;
		this.isPresent = isPresent;
		this.price = 0.0d;
		this.demo = "";
		this.type = 0;
		this.statusReason = "";
		this.auditStatus = 0;
		this.submitData = new CompSubmitData[0];
	}

	/**
	 * Null or empty input gives null; null entries stay null at the same index.
	 */
	public static DPObject[] toDPObjectArray(RawPoiSubmittedComp[] comps) {
		if (comps == null || comps.length <= 0) {
			return null;
		}
		DPObject[] objects = new DPObject[comps.length];
		int length = comps.length;
		for (int i = 0; i < length; i++) {
			if (comps[i] != null) {
				objects[i] = comps[i].toDPObject();
			} else {
				objects[i] = null;
			}
		}
		return objects;
	}

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			int memberHash = unarchiver.l();
			if (memberHash > 0) {
				switch (memberHash) {
				case 2633:
					this.isPresent = unarchiver.d();
					break;
				case 21452:
					// Decoded through CompSubmitData.DECODER, replacing the empty default array.
					this.submitData = unarchiver.c(CompSubmitData.DECODER);
					break;
				case 27283:
					this.statusReason = unarchiver.i();
					break;
				case 36620:
					this.type = unarchiver.e();
					break;
				case 46870:
					// price uses a different unarchiver call from the int fields, in keeping with
					// its double type.
					this.price = unarchiver.g();
					break;
				case 58745:
					this.auditStatus = unarchiver.e();
					break;
				case 64973:
					this.demo = unarchiver.i();
					break;
				default:
					unarchiver.k();
					break;
				}
			} else {
				return;
			}
		}
	}

	@Override
	public DPObject toDPObject() {
		// submitData is converted element by element through CompSubmitData.toDPObjectArray before
		// being stored.
		return new DPObject("RawPoiSubmittedComp").c().b("isPresent", this.isPresent).b("price", this.price).b("demo", this.demo).b("type", this.type).b("statusReason", this.statusReason).b("auditStatus", this.auditStatus).b("submitData", CompSubmitData.toDPObjectArray(this.submitData)).a();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(2633);
		parcel.writeInt(this.isPresent ? 1 : 0);
		parcel.writeInt(46870);
		parcel.writeDouble(this.price);
		parcel.writeInt(64973);
		parcel.writeString(this.demo);
		parcel.writeInt(36620);
		parcel.writeInt(this.type);
		parcel.writeInt(27283);
		parcel.writeString(this.statusReason);
		parcel.writeInt(58745);
		parcel.writeInt(this.auditStatus);
		parcel.writeInt(21452);
		parcel.writeTypedArray(this.submitData, i);
		// Terminator that ends the CREATOR read loop.
		parcel.writeInt(-1);
	}
}
