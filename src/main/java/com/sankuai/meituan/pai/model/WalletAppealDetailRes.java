/*
 * Wraps a WalletAppealDetail in a response envelope with a timestamp, message and code, plus the
 * presence flag. It converts the whole response between an archive stream, an Android Parcel and a
 * DPObject. Each format reaches the nested detail through that class's own hooks: its DECODER in
 * decode, its CREATOR via readParcelable, and its toDPObject. The constructors pre-build an absent
 * detail, with isPresent false, as data. The depth constructor instead leaves data null once the
 * depth limit is reached.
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

public class WalletAppealDetailRes extends PaipaiRes {
	public static final DecodingFactory<WalletAppealDetailRes> DECODER = new DecodingFactory() {

		public WalletAppealDetailRes[] createArray(int size) {
			return new WalletAppealDetailRes[size];
		}

		// Only the checked tag gives a present response. Any other tag gives one with isPresent
		// false, still holding a placeholder detail.
		public WalletAppealDetailRes createInstance(int tag) {
			if (tag == 1566) {
				return new WalletAppealDetailRes();
			}
			return new WalletAppealDetailRes(false);
		}
	};

	public static final Parcelable.Creator<WalletAppealDetailRes> CREATOR = new Parcelable.Creator() {
		@Override
		public WalletAppealDetailRes createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public WalletAppealDetailRes[] newArray(int size) {
			return createArray(size);
		}

		// Fields are stored as tag/value pairs, terminated by -1.
		public WalletAppealDetailRes readFromParcel(Parcel parcel) {
			WalletAppealDetailRes walletAppealDetailRes = new WalletAppealDetailRes();
			while (true) {
				boolean present = true;
				int readInt = parcel.readInt();
				if (readInt != -1) {
					switch (readInt) {
						case 2633:
							if (parcel.readInt() != 1) {
								present = false;
							}
							walletAppealDetailRes.isPresent = present;
							break;
						case 10847:
							// timestamp is a long on both sides (writeLong and readLong). The
							// value must be read at the width it was written so that the next tag
							// lines up.
							walletAppealDetailRes.timestamp = parcel.readLong();
							break;
						case 42880:
							walletAppealDetailRes.msg = parcel.readString();
							break;
						case 44483:
							walletAppealDetailRes.code = parcel.readInt();
							break;
						case 61316:
							// writeParcelable records the object's class along with its contents,
							// so readParcelable needs a loader that can resolve
							// WalletAppealDetail. A null data written that way reads back as null.
							walletAppealDetailRes.data = (WalletAppealDetail) parcel
									.readParcelable(new SingleClassLoader(WalletAppealDetail.class));
							break;
					}
				} else {
					return walletAppealDetailRes;
				}
			}
		}

		public WalletAppealDetailRes[] createArray(int size) {
			return new WalletAppealDetailRes[size];
		}
	};
	@SerializedName("data")
	public WalletAppealDetail data;

	@Override
	public void decode(Unarchiver reader) throws ArchiveException {
		while (true) {
			int field = reader.l();
			// Zero or below ends decoding. The nested detail is decoded through
			// WalletAppealDetail.DECODER, and unlisted values fall to the default branch.
			if (field <= 0) {
				return;
			}
			switch (field) {
				case 2633:
					this.isPresent = reader.d();
					break;
				case 10847:
					this.timestamp = reader.f();
					break;
				case 42880:
					this.msg = reader.i();
					break;
				case 44483:
					this.code = reader.e();
					break;
				case 61316:
					this.data = reader.a(WalletAppealDetail.DECODER);
					break;
				default:
					reader.k();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(2633);
		parcel.writeInt(this.isPresent ? 1 : 0);
		parcel.writeInt(10847);
		parcel.writeLong(this.timestamp);
		parcel.writeInt(42880);
		parcel.writeString(this.msg);
		parcel.writeInt(44483);
		parcel.writeInt(this.code);
		parcel.writeInt(61316);
		// The nested detail is written whole inside this record, between the tag above and the
		// closing -1 below.
		parcel.writeParcelable(this.data, flags);
		parcel.writeInt(-1);
	}

	/**
	 * Null or empty input returns null; null entries map to null at the same index.
	 */
	public static DPObject[] toDPObjects(WalletAppealDetailRes[] items) {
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
		// data is included only when it exists and its isPresent is true. A constructor
		// placeholder, with isPresent false, is passed as null instead.
		return new DPObject("WalletAppealDetailRes").d().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg)
				.b("code", this.code).b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
	}

	/**
	 * data starts as an absent WalletAppealDetail rather than null, so the field holds an object
	 * even before any decoding.
	 */
	public WalletAppealDetailRes() {
		this.isPresent = true;
		this.timestamp = 0;
		this.msg = "";
		this.code = 0;
		this.data = new WalletAppealDetail(false, 0);
	}

	public WalletAppealDetailRes(boolean isPresent) {
		this.isPresent = isPresent;
		this.timestamp = 0;
		this.msg = "";
		this.code = 0;
		this.data = new WalletAppealDetail(false, 0);
	}

	public WalletAppealDetailRes(boolean isPresent, int depth) {
		// Each nesting level adds one. Depth 0 gives nextDepth 1 and a placeholder detail built at
		// depth 1. Depth 11 gives nextDepth 12, which fails the < 12 check and leaves data null.
		int nextDepth = depth + 1;
		this.isPresent = isPresent;
		this.timestamp = 0;
		this.msg = "";
		this.code = 0;
		this.data = nextDepth < 12 ? new WalletAppealDetail(false, nextDepth) : null;
	}
}
