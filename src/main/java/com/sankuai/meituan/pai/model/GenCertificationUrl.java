/*
 * Holds a request id and a URL together with the isPresent flag, and converts them among three
 * forms: the archive stream (DECODER and decode), an Android Parcel (writeToParcel and CREATOR)
 * and a DPObject. It has no nested models, so none of its constructors build children, and
 * defaults are 0 and the empty string. Both the parcel and archive readers start from defaults and
 * overwrite only the fields they meet.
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

public class GenCertificationUrl extends BasicModel {

    public static final DecodingFactory<GenCertificationUrl> DECODER = new DecodingFactory<GenCertificationUrl>() {

        @Override
        public GenCertificationUrl[] createArray(int size) {
            return new GenCertificationUrl[size];
        }

        @Override
        public GenCertificationUrl createInstance(int type) {
            // Only the matching type code gives a present instance; any other code gives one with
            // isPresent false.
            if (type == 0x76C4) {
                return new GenCertificationUrl();
            }
            return new GenCertificationUrl(false);
        }
    };

    public static final Parcelable.Creator<GenCertificationUrl> CREATOR = new Parcelable.Creator<GenCertificationUrl>() {

        @Override
        public GenCertificationUrl[] newArray(int size) {
            return new GenCertificationUrl[size];
        }

        @Override
        public GenCertificationUrl createFromParcel(Parcel source) {
            // Fields not found in the parcel keep the constructor defaults of 0 and the empty
            // string.
            GenCertificationUrl obj = new GenCertificationUrl();
            // Loops until the -1 marker; each tag must be followed by a value of the type its case
            // reads, matching writeToParcel.
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 0xBD56:
                        obj.requestId = source.readLong();
                        break;
                    case 0xC56E:
                        obj.url = source.readString();
                        break;
                    case 0xA49:
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }
            return obj;
        }
    };
    @SerializedName("requestId")
    public long requestId;
    @SerializedName("url")
    public String url;

    public GenCertificationUrl() {
        this.isPresent = true;
        this.requestId = 0L;
        this.url = "";
    }

    public GenCertificationUrl(boolean isPresent) {
        this.isPresent = isPresent;
        this.requestId = 0L;
        this.url = "";
    }

    /**
     * Depth is not read here because there are no nested models whose creation it could limit.
     */
    public GenCertificationUrl(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        this.requestId = 0L;
        this.url = "";
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at a hash of zero or less; members may come in any order since each is matched
            // by its hash.
            int i = decoder.readMemberHash();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 0xBD56:
                    this.requestId = decoder.readLong();
                    break;
                case 0xC56E:
                    this.url = decoder.readString();
                    break;
                case 0xA49:
                    this.isPresent = decoder.readBoolean();
                    break;
                default:
                    // Skipping members with no case keeps the reader aligned on the next member
                    // hash.
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes tag/value pairs in a fixed order and closes them with -1, the marker
        // createFromParcel stops on.
        dest.writeInt(0xA49);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(0xBD56);
        dest.writeLong(this.requestId);
        dest.writeInt(0xC56E);
        dest.writeString(this.url);
        dest.writeInt(-1);
    }

    public static DPObject[] toDPObjects(GenCertificationUrl[] resList) {
        // Null or empty input returns null, and a null element maps to null at the same index.
        if (resList == null || resList.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[resList.length];
        int i = 0;
        for (GenCertificationUrl res : resList) {
            if (res != null)
                result[i] = res.toDPObject();
            else
                result[i] = null;
            i++;
        }
        return result;
    }

    public DPObject toDPObject() {
        // Stores every field as is, including the isPresent flag itself.
        DPObject.Editor b = new DPObject("GenCertificationUrl").edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("requestId", this.requestId)
                .putString("url", this.url);
        return b.build();
    }
}
