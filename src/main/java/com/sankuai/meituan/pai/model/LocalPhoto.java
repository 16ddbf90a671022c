/*
 * Describes a photo on the device: a hash, a file path, an integer type, and latitude, longitude
 * and accuracy held as ints. It moves through the same tag-based Parcel and Unarchiver formats as
 * the other models. Readers and writer match fields by tag, not position, so writeToParcel can
 * emit lat before lng while both readers list lng first. toDPObject exports every field by name,
 * and DECODER supplies the instances that decode fills in.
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

public class LocalPhoto extends BasicModel {

    public static final Parcelable.Creator<LocalPhoto> CREATOR = new Parcelable.Creator<LocalPhoto>() {

        @Override
        public LocalPhoto createFromParcel(Parcel parcel) {
            // Starts from defaults of empty strings and zeros, so any tag missing from the parcel
            // leaves that field at its default.
            LocalPhoto model = new LocalPhoto();

            while (true) {
                int what = parcel.readInt();
                switch (what) {
                    case -1:
                        return model;
                    case 2633:
                        model.isPresent = parcel.readInt() == 1;
                        break;
                    case 50959:
                        model.photoHash = parcel.readString();
                        break;
                    case 14345:
                        model.accuracy = parcel.readInt();
                        break;
                    case 41764:
                        // lng and lat have separate tags; changing a tag on only one side would
                        // swap or drop a coordinate without any error.
                        model.lng = parcel.readInt();
                        break;
                    case 41374:
                        model.lat = parcel.readInt();
                        break;
                    case 36620:
                        model.type = parcel.readInt();
                        break;
                    case 25617:
                        model.path = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public LocalPhoto[] newArray(int size) {
            return new LocalPhoto[size];
        }
    };

    public static final DecodingFactory<LocalPhoto> DECODER = new DecodingFactory<LocalPhoto>() {

        @Override
        public LocalPhoto[] createArray(int size) {
            return new LocalPhoto[size];
        }

        @Override
        public LocalPhoto createInstance(int protocol) {
            // Any protocol other than this value gives an instance with isPresent false; all other
            // defaults are the same.
            if (protocol == 62985)
                return new LocalPhoto();
            else
                return new LocalPhoto(false);
        }
    };

    @SerializedName("photoHash")
    public String photoHash;
    @SerializedName("accuracy")
    public int accuracy;
    @SerializedName("lat")
    public int lat;
    @SerializedName("lng")
    public int lng;
    @SerializedName("path")
    public String path;
    @SerializedName("type")
    public int type;

    /**
     * All three constructors set the same defaults and differ only in isPresent.
     */
    public LocalPhoto() {
        this.isPresent = true;
        this.photoHash = "";
        this.accuracy = 0;
        this.lat = 0;
        this.lng = 0;
        this.path = "";
        this.type = 0;
    }

    public LocalPhoto(boolean isPresent) {
        this.isPresent = isPresent;
        this.photoHash = "";
        this.accuracy = 0;
        this.lat = 0;
        this.lng = 0;
        this.path = "";
        this.type = 0;
    }

    /**
     * LocalPhoto has no nested models, so depth leaves every field at the defaults above.
     */
    public LocalPhoto(boolean isPresent, int depth) {
        int childDepth = depth + 1;
        this.isPresent = isPresent;
        this.photoHash = "";
        this.accuracy = 0;
        this.lat = 0;
        this.lng = 0;
        this.path = "";
        this.type = 0;
    }

    public DPObject toDPObject() {
        // The keys are the field names, matching the SerializedName values on the fields.
        return new DPObject("LocalPhoto")
                .c()
                .b("isPresent", this.isPresent)
                .b("photoHash", this.photoHash)
                .b("accuracy", this.accuracy)
                .b("lat", this.lat)
                .b("lng", this.lng)
                .b("path", this.path)
                .b("type", this.type)
                .a();
    }

    /**
     * Null or empty input returns null, not an empty array; null items become null entries at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(LocalPhoto[] array) {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int length = array.length;

            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int id;
        // A tag of 0 or below ends the loop. Recognised tags overwrite their field, so values
        // already set survive when their tag is absent, and unknown tags are passed to
        // decoder.k().
        while ((id = decoder.l()) > 0)
            switch (id) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 50959:
                    this.photoHash = decoder.i();
                    break;
                case 14345:
                    this.accuracy = decoder.e();
                    break;
                case 41764:
                    this.lng = decoder.e();
                    break;
                case 41374:
                    this.lat = decoder.e();
                    break;
                case 36620:
                    this.type = decoder.e();
                    break;
                case 25617:
                    this.path = decoder.i();
                    break;
                default:
                    decoder.k();
            }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the readers' case order, which is harmless because every
        // value is preceded by its own tag.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(50959);
        dest.writeString(this.photoHash);
        dest.writeInt(14345);
        dest.writeInt(this.accuracy);
        dest.writeInt(41374);
        dest.writeInt(this.lat);
        dest.writeInt(41764);
        dest.writeInt(this.lng);
        dest.writeInt(25617);
        dest.writeString(this.path);
        dest.writeInt(36620);
        dest.writeInt(this.type);
        // Terminates the record; createFromParcel returns only on this value.
        dest.writeInt(-1);
    }
}
