/*
 * Holds one integer frame plus the isPresent flag and converts it between the archive format, a
 * tag-prefixed Android parcel and a DPObject. It is the nested extra inside KV, which builds it
 * with the depth-taking constructor, reads it through FACTORY when decoding and embeds it with
 * writeParcelable.
 */
package com.dianping.model;

import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;

public class ModulesExtra extends BasicModel {

	public static final DecodingFactory<ModulesExtra> FACTORY = new DecodingFactory<ModulesExtra>() {

		public ModulesExtra[] createArray(int size) {
			return new ModulesExtra[size];
		}

		public ModulesExtra createInstance(int type) {
			// A type code equal to 0xe54c yields an instance marked present; any other code yields
			// one marked not present.
			return (type == 0xe54c ? new ModulesExtra() : new ModulesExtra(false));
		}
	};

	public static final Creator<ModulesExtra> CREATOR = new android.os.Parcelable.Creator() {
		public ModulesExtra[] newModelArray(int size) {
			return new ModulesExtra[size];
		}

		public ModulesExtra readModel(android.os.Parcel parcel) {
			// Because this starts from the no-argument constructor, a record without the 0xa49 tag
			// comes back present with frame 0.
			ModulesExtra model = new ModulesExtra();
			// each value follows its member hash; -1 ends the record
			for (int flag = parcel.readInt(); flag != -1; flag = parcel.readInt()) {
				switch (flag) {
				default:
					break;

				case 0xa49:
					// Only 1 reads as true, matching the 1/0 written by writeToParcel.
					model.isPresent = parcel.readInt() == 1;
					break;

				case 44223:
					model.frame = parcel.readInt();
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

	public static DPObject[] toDPObjectArray(ModulesExtra array[]) {
		// Null or empty input returns null; null entries map to null at the same index.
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

	@com.google.gson.annotations.SerializedName("frame")
	public int frame;

	public ModulesExtra() {
		isPresent = true;
		frame = 0;
	}

	public ModulesExtra(boolean isPresent) {
		this.isPresent = isPresent;
		frame = 0;
	}

	public ModulesExtra(boolean isPresent, int i) {
		i++;
		this.isPresent = isPresent;
		frame = 0;
	}

	public DPObject toDPObject() {
		return (new DPObject("ModulesExtra")).edit().put("isPresent", isPresent).put("frame", frame).build();
	}

	public void decode(com.dianping.archive.Unarchiver u) throws com.dianping.archive.ArchiveException {

		do {
			int i;
			// Reading stops at the first non-positive hash; any member other than 2633 and 44223
			// is skipped whole, so frame keeps its value when absent.
			while ((i = u.readMemberHash()) > 0) {
				switch (i) {
				default:
					u.skipAny();
					break;

				case 2633:
					isPresent = u.readBoolean();
					break;

				case 44223:
					frame = u.readInt();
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
		parcel.writeInt(44223);
		parcel.writeInt(frame);
		parcel.writeInt(-1);
	}
}
