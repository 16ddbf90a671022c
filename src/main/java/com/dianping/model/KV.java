/*
 * Represents a pair of key and value strings with an optional nested ModulesExtra, and carries it
 * through archive decoding, tag-prefixed parcels and DPObject conversion. The nested extra travels
 * as its own parcelable object inside the KV parcel and as a nested object in the archive, decoded
 * through ModulesExtra.FACTORY. An extra marked not present becomes null when the DPObject is
 * built.
 */
package com.dianping.model;

import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;

public class KV extends BasicModel {

	public static final DecodingFactory<KV> FACTORY = new DecodingFactory<KV>() {

		public KV[] createArray(int size) {
			return new KV[size];
		}

		public KV createInstance(int type) {
			// A type code equal to 0x96b yields an instance marked present; any other code yields
			// one marked not present.
			return (type == 0x96b ? new KV() : new KV(false));
		}
	};

	public static final Creator<KV> CREATOR = new android.os.Parcelable.Creator() {
		public KV[] newModelArray(int size) {
			return new KV[size];
		}

		public KV readModel(android.os.Parcel parcel) {
			KV model = new KV();
			// each value follows its member hash; -1 ends the record
			for (int flag = parcel.readInt(); flag != -1; flag = parcel.readInt()) {
				switch (flag) {
				default:
					break;

				case 0xa49:
					model.isPresent = parcel.readInt() == 1;
					break;

				case 9790:
					model.key = parcel.readString();
					break;

				case 42424:
					model.value = parcel.readString();
					break;

				case 42996:
					// The nested value was written with writeParcelable, so it is read back as one
					// parcelable object before the KV tag loop resumes.
					model.extra = (ModulesExtra) parcel.readParcelable(new SingleClassLoader(ModulesExtra.class));
					break;
				}
			}

			return model;
		}

		public Object[] newArray(int size) {
			return newModelArray(size);
		}

		public Object createFromParcel(android.os.Parcel source) {
			return readModel(source);
		}
	};

	public static DPObject[] toDPObjectArray(KV array[]) {
		if (array == null || array.length <= 0) {
			return null;
		}
		DPObject ads[] = new DPObject[array.length];
		int i = 0;
		for (int j = array.length; i < j; i++) {
			if (array[i] != null) {
				ads[i] = array[i].toDPObject();
			} else {
				ads[i] = null;
			}
		}

		return ads;
	}

	@com.google.gson.annotations.SerializedName("key")
	public String key;
	@com.google.gson.annotations.SerializedName("extra")
	public ModulesExtra extra;
	@com.google.gson.annotations.SerializedName("value")
	public String value;

	public KV() {
		isPresent = true;
		extra = new ModulesExtra(false, 0);
		key = "";
		value = "";
	}

	public KV(boolean isPresent) {
		this.isPresent = isPresent;
		extra = new ModulesExtra(false, 0);
		key = "";
		value = "";
	}

	public KV(boolean isPresent, int i) {
		// Example: a caller passing i=10 gets 11 here and still builds an extra at depth 11;
		// passing 11 gives 12, so extra is null.
		i++;
		this.isPresent = isPresent;
		// nesting depth is capped; deeper levels get no extra
		extra = (i < 12 ? new ModulesExtra(false, i) : null);
		key = "";
		value = "";
	}

	public DPObject toDPObject() {
		// An extra whose isPresent is false, as the constructors create it, is stored as null
		// under Extra.
		return (new DPObject("KV")).edit().put("isPresent", isPresent).put("Extra", extra.isPresent ? extra.toDPObject() : null).put("Key", key).put("Value", value).build();
	}

	public void decode(com.dianping.archive.Unarchiver u) throws com.dianping.archive.ArchiveException {

		do {
			int i;
			while ((i = u.readMemberHash()) > 0) {
				switch (i) {
				default:
					u.skipAny();
					break;

				case 2633:
					isPresent = u.readBoolean();
					break;

				case 42996:
					// ModulesExtra.FACTORY picks the present or not-present instance from the
					// archived type code.
					extra = u.readObject(ModulesExtra.FACTORY);
					break;

				case 9790:
					key = u.readString();
					break;

				case 42424:
					value = u.readString();
					break;
				}
			}
			break;
		} while (true);

	}

	public void writeToParcel(android.os.Parcel parcel, int flags) {
		// each value is preceded by its member hash; -1 ends the record
		parcel.writeInt(0xa49);
		parcel.writeInt(isPresent ? 1 : 0);
		// 42996 tags the nested extra, matching the case in readModel that reads it back with
		// readParcelable.
		parcel.writeInt(42996);
		parcel.writeParcelable(extra, flags);
		parcel.writeInt(9790);
		parcel.writeString(key);
		parcel.writeInt(42424);
		parcel.writeString(value);
		parcel.writeInt(-1);
	}
}
