/*
 * Holds a wallet appeal summary: whether appeal history exists, the items that can still be
 * appealed, their total amount and the appeal deadline. It converts this between an archive
 * stream, an Android Parcel and a DPObject. decode and readFromParcel assign fields by numeric
 * tag, and writeToParcel emits the same tags. toDPObject passes each field under its name, turning
 * the item list into DPObjects through WalletListItem. WalletAppealDetailRes carries one of these
 * as its data field and builds it through the two-argument constructor.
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

public class WalletAppealDetail extends BasicModel {
	/**
	 * Only the tag checked below yields a present object; any other tag gives one with isPresent
	 * false.
	 */
	public static final DecodingFactory<WalletAppealDetail> DECODER = new DecodingFactory() {

		public WalletAppealDetail[] createArray(int size) {
			return new WalletAppealDetail[size];
		}

		public WalletAppealDetail createInstance(int tag) {
			if (tag == 24334) {
				return new WalletAppealDetail();
			}
			return new WalletAppealDetail(false);
		}
	};

	public static final Parcelable.Creator<WalletAppealDetail> CREATOR = new Parcelable.Creator() {
		@Override
		public WalletAppealDetail createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public WalletAppealDetail[] newArray(int size) {
			return createArray(size);
		}

		// Fields are stored as tag/value pairs, terminated by -1.
		public WalletAppealDetail readFromParcel(Parcel parcel) {
			WalletAppealDetail walletAppealDetail = new WalletAppealDetail();
			while (true) {
				// Starts true and is reset on every pass. A stored value other than 1 makes it
				// false, so both boolean tags, isPresent and hasAppealHistory, read 1 as true and
				// anything else as false.
				boolean present = true;
				int readInt = parcel.readInt();
				if (readInt != -1) {
					switch (readInt) {
						case 2633:
							if (parcel.readInt() != 1) {
								present = false;
							}
							walletAppealDetail.isPresent = present;
							break;
						case 2940:
							// The item list is rebuilt through WalletListItem.CREATOR, pairing
							// with writeTypedArray in writeToParcel.
							walletAppealDetail.canAppealItemList = parcel.createTypedArray(WalletListItem.CREATOR);
							break;
						case 4800:
							walletAppealDetail.canAppealTotalMoney = parcel.readString();
							break;
						case 16274:
							walletAppealDetail.canAppealDeadline = parcel.readString();
							break;
						case 29946:
							if (parcel.readInt() != 1) {
								present = false;
							}
							walletAppealDetail.hasAppealHistory = present;
							break;
					}
				} else {
					// The -1 written last by writeToParcel ends the loop; fields not seen keep the
					// defaults from the no-arg constructor.
					return walletAppealDetail;
				}
			}
		}

		public WalletAppealDetail[] createArray(int size) {
			return new WalletAppealDetail[size];
		}
	};
	@SerializedName("hasAppealHistory")
	public boolean hasAppealHistory;
	@SerializedName("canAppealItemList")
	public WalletListItem[] canAppealItemList;
	@SerializedName("canAppealTotalMoney")
	public String canAppealTotalMoney;
	@SerializedName("canAppealDeadline")
	public String canAppealDeadline;

	@Override
	public void decode(Unarchiver reader) throws ArchiveException {
		while (true) {
			int field = reader.l();
			// A field value of zero or below ends decoding. Values not listed fall to the default
			// branch, leaving fields at their constructor defaults.
			if (field <= 0) {
				return;
			}
			switch (field) {
				case 2633:
					this.isPresent = reader.d();
					break;
				case 2940:
					this.canAppealItemList = reader.c(WalletListItem.DECODER);
					break;
				case 4800:
					this.canAppealTotalMoney = reader.i();
					break;
				case 16274:
					this.canAppealDeadline = reader.i();
					break;
				case 29946:
					this.hasAppealHistory = reader.d();
					break;
				default:
					reader.k();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Booleans go out as 1 or 0 ints after their tags, and -1 closes the record. The write
		// order need not match the reader, which dispatches by tag.
		parcel.writeInt(2633);
		parcel.writeInt(this.isPresent ? 1 : 0);
		parcel.writeInt(29946);
		parcel.writeInt(this.hasAppealHistory ? 1 : 0);
		parcel.writeInt(2940);
		parcel.writeTypedArray(this.canAppealItemList, flags);
		parcel.writeInt(4800);
		parcel.writeString(this.canAppealTotalMoney);
		parcel.writeInt(16274);
		parcel.writeString(this.canAppealDeadline);
		parcel.writeInt(-1);
	}

	public static DPObject[] toDPObjects(WalletAppealDetail[] items) {
		// Null or empty input gives null rather than an empty array; a null element stays null at
		// its index.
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

	public DPObject toDPObject() {
		// The item list goes through WalletListItem.toDPObjectArray; the other fields are passed
		// directly, keyed by their field names.
		return new DPObject("WalletAppealDetail").d().b("isPresent", this.isPresent).b("hasAppealHistory", this.hasAppealHistory).b(
				"canAppealItemList", WalletListItem.toDPObjectArray(this.canAppealItemList)).b("canAppealTotalMoney",
						this.canAppealTotalMoney).b("canAppealDeadline", this.canAppealDeadline).a();
	}

	/**
	 * Defaults avoid nulls: no appeal history, an empty item list and empty strings, with
	 * isPresent true.
	 */
	public WalletAppealDetail() {
		this.isPresent = true;
		this.hasAppealHistory = false;
		this.canAppealItemList = new WalletListItem[0];
		this.canAppealTotalMoney = "";
		this.canAppealDeadline = "";
	}

	/**
	 * Same defaults with the caller's isPresent; DECODER passes false for an unmatched tag.
	 */
	public WalletAppealDetail(boolean isPresent) {
		this.isPresent = isPresent;
		this.hasAppealHistory = false;
		this.canAppealItemList = new WalletListItem[0];
		this.canAppealTotalMoney = "";
		this.canAppealDeadline = "";
	}

	/**
	 * Same defaults; WalletAppealDetailRes calls this form when it builds its placeholder data
	 * field.
	 */
	public WalletAppealDetail(boolean isPresent, int depth) {
		this.isPresent = isPresent;
		this.hasAppealHistory = false;
		this.canAppealItemList = new WalletListItem[0];
		this.canAppealTotalMoney = "";
		this.canAppealDeadline = "";
	}
}
