/*
 * Carries only the response header (present flag, timestamp, message and code) with no payload,
 * and converts it among the archive stream, an Android Parcel and a DPObject. DECODER creates the
 * instance that decode then fills, writeToParcel and CREATOR exchange tag/value pairs ended by -1,
 * and toDPObject copies all four fields. Every constructor sets the same empty defaults apart from
 * isPresent.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GenFaceCertificationUrlRes extends PaipaiRes {
    /**
     * Supplies arrays and blank instances that the archive reader then fills with decode.
     */
    public static final DecodingFactory<GenFaceCertificationUrlRes> DECODER = new DecodingFactory<GenFaceCertificationUrlRes>() {
        @Override
        public GenFaceCertificationUrlRes[] createArray(int size) {
            return new GenFaceCertificationUrlRes[size];
        }

        @Override
        public GenFaceCertificationUrlRes createInstance(int type) {
            // Only the matching type code gives a present instance; any other gives one with
            // isPresent false.
            if (type == 0x311F) {
                return new GenFaceCertificationUrlRes();
            }
            return new GenFaceCertificationUrlRes(false);
        }
    };

    public static final Parcelable.Creator<GenFaceCertificationUrlRes> CREATOR = new Parcelable.Creator<GenFaceCertificationUrlRes>() {

        @Override
        public GenFaceCertificationUrlRes[] newArray(int size) {
            return new GenFaceCertificationUrlRes[size];
        }

        @Override
        public GenFaceCertificationUrlRes createFromParcel(Parcel source) {
            // Fields whose tags are absent from the parcel keep their zero or empty defaults.
            GenFaceCertificationUrlRes obj = new GenFaceCertificationUrlRes();
            // Reads tag/value pairs until -1; each tag's value type must match what writeToParcel
            // wrote after it.
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 0xA780:
                        obj.msg = source.readString();
                        break;
                    case 0x2A5F:
                        obj.timestamp = source.readLong();
                        break;
                    case 0xADC3:
                        obj.code = source.readInt();
                        break;
                    case 0xA49:
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }
            return obj;
        }
    };

    public GenFaceCertificationUrlRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
    }

    public GenFaceCertificationUrlRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
    }

    /**
     * Depth is ignored because there is no nested model to build.
     */
    public GenFaceCertificationUrlRes(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A hash of zero or less ends the object; the order of members does not matter.
            int i = decoder.readMemberHash();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 0xA780:
                    this.msg = decoder.readString();
                    break;
                case 0x2A5F:
                    this.timestamp = decoder.readLong();
                    break;
                case 0xADC3:
                    this.code = decoder.readInt();
                    break;
                case 0xA49:
                    this.isPresent = decoder.readBoolean();
                    break;
                default:
                    // Members with no case, such as a payload, are skipped so the reader stays
                    // aligned.
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag then value for each field, closed by the -1 marker that createFromParcel stops on.
        dest.writeInt(0xA49);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(0x2A5F);
        dest.writeLong(this.timestamp);
        dest.writeInt(0xA780);
        dest.writeString(this.msg);
        dest.writeInt(0xADC3);
        dest.writeInt(this.code);
        dest.writeInt(-1);
    }

    public static DPObject[] toDPObjects(GenFaceCertificationUrlRes[] resList) {
        // Null or empty input returns null rather than an empty array.
        if (resList == null || resList.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[resList.length];
        int i = 0;
        // Null elements become null at the same index, so {a, null} maps to {a.toDPObject(),
        // null}.
        for (GenFaceCertificationUrlRes res : resList) {
            if (res != null)
                result[i] = res.toDPObject();
            else
                result[i] = null;
            i++;
        }
        return result;
    }

    @Override
    public DPObject toDPObject() {
        // With no payload, the DPObject holds only the four header fields.
        DPObject.Editor b = new DPObject("GenFaceCertificationUrlRes").edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code);
        return b.build();
    }
}
