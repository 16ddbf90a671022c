/*
 * Holds a list of appeal history items plus the presence flag, and converts it between an archive
 * stream, an Android Parcel and a DPObject. decode and readFromParcel fill the list through
 * WalletAppealHistoryItem's DECODER and CREATOR. writeToParcel writes the list with
 * writeTypedArray under the same tag, and toDPObject converts it through
 * WalletAppealHistoryItem.toDpObjects.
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

public class WalletAppealHistory extends BasicModel {
	public static final DecodingFactory<WalletAppealHistory> DECODER = new DecodingFactory() {

		public WalletAppealHistory[] createArray(int size) {
			return new WalletAppealHistory[size];
		}

		// The checked tag gives a present object; any other tag gives one with isPresent false and
		// an empty list.
		public WalletAppealHistory createInstance(int tag) {
			if (tag == 43703) {
				return new WalletAppealHistory();
			}
			return new WalletAppealHistory(false);
		}
	};

	public static final Parcelable.Creator<WalletAppealHistory> CREATOR = new Parcelable.Creator() {
		@Override
		public WalletAppealHistory createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public WalletAppealHistory[] newArray(int size) {
			return createArray(size);
		}

		// Fields are stored as tag/value pairs, terminated by -1.
		public WalletAppealHistory readFromParcel(Parcel parcel) {
			// Fields missing from the parcel keep the constructor defaults: isPresent true and an
			// empty list. Reading stops at the -1 tag that writeToParcel appends.
			WalletAppealHistory walletAppealHistory = new WalletAppealHistory();
			while (true) {
				// Declared inside the loop, so each tag starts from true; a stored value other
				// than 1 sets isPresent false.
				boolean present = true;
				int readInt = parcel.readInt();
				if (readInt != -1) {
					switch (readInt) {
						case 2633:
							if (parcel.readInt() != 1) {
								present = false;
							}
							walletAppealHistory.isPresent = present;
							break;
						case 31206:
							walletAppealHistory.appealHistoryList = parcel
									.createTypedArray(WalletAppealHistoryItem.CREATOR);
							break;
					}
				} else {
					return walletAppealHistory;
				}
			}
		}

		public WalletAppealHistory[] createArray(int size) {
			return new WalletAppealHistory[size];
		}
	};
	@SerializedName("appealHistoryList")
	public WalletAppealHistoryItem[] appealHistoryList;

	@Override
	public void decode(Unarchiver reader) throws ArchiveException {
		while (true) {
			int field = reader.l();
			// Zero or below ends decoding, and unlisted values fall to the default branch.
			if (field <= 0) {
				return;
			}
			switch (field) {
				case 2633:
					this.isPresent = reader.d();
					break;
				case 31206:
					this.appealHistoryList = reader.c(WalletAppealHistoryItem.DECODER);
					break;
				default:
					reader.k();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes isPresent as 1 or 0 and the list as a typed array, each after its tag, then -1 to
		// end the record.
		parcel.writeInt(2633);
		parcel.writeInt(this.isPresent ? 1 : 0);
		parcel.writeInt(31206);
		parcel.writeTypedArray(this.appealHistoryList, flags);
		parcel.writeInt(-1);
	}

	public static DPObject[] toDPObjects(WalletAppealHistory[] items) {
		// Null or zero-length input returns null; null elements map to null in place.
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
		return new DPObject("WalletAppealHistory").d().b("isPresent", this.isPresent).b("appealHistoryList",
				WalletAppealHistoryItem.toDpObjects(this.appealHistoryList)).a();
	}

	/**
	 * Starts with an empty list rather than null, and with isPresent true.
	 */
	public WalletAppealHistory() {
		this.isPresent = true;
		this.appealHistoryList = new WalletAppealHistoryItem[0];
	}

	public WalletAppealHistory(boolean isPresent) {
		this.isPresent = isPresent;
		this.appealHistoryList = new WalletAppealHistoryItem[0];
	}

	public WalletAppealHistory(boolean isPresent, int depth) {
		this.isPresent = isPresent;
		this.appealHistoryList = new WalletAppealHistoryItem[0];
	}
}
