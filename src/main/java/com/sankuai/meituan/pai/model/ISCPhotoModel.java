/*
 * Carries a photo record with a shooting time as a long, a photo URL string and two int
 * coordinates named lat and lng. It converts the record between Gson JSON, an Unarchiver stream,
 * an Android Parcel and a DPObject. Both binary formats identify each field by one integer tag,
 * for example 42473 for shootingTime and 48593 for photoUrl. writeToParcel writes tag-value pairs
 * ending with -1, and createFromParcel and decode assign by tag, so stream order does not matter.
 * Every constructor sets shootingTime, lat and lng to 0 and photoUrl to an empty string.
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

public class ISCPhotoModel extends BasicModel {

    public static final DecodingFactory<ISCPhotoModel> DECODER = new DecodingFactory<ISCPhotoModel>() {
        public ISCPhotoModel[] createArray (int size) {
            return (new ISCPhotoModel[size]);
        }

        // Type 10288 yields a default instance with isPresent true; any other type yields
        // isPresent false.
        public ISCPhotoModel createInstance (int type) {
            return (type == 10288) ? new ISCPhotoModel() :  new ISCPhotoModel(false);
        }
    };

    @SerializedName("shootingTime")
    public long shootingTime;

    @SerializedName("photoUrl")
    public String photoUrl;

    @SerializedName("lat")
    public int lat;

    @SerializedName("lng")
    public int lng;

    public static final Parcelable.Creator<ISCPhotoModel> CREATOR = new Parcelable.Creator<ISCPhotoModel>() {
        public ISCPhotoModel createFromParcel (Parcel in) {
            // Reads tags until -1 and assigns each value to the matching field. Fields never seen
            // keep the no-arg constructor defaults, for example lat 0.
            ISCPhotoModel obj = new ISCPhotoModel();
            while (true) {
                int i = in.readInt();
                if (i == -1)
                    return obj;
                switch (i) {
                case 2633:
                    obj.isPresent = in.readInt() == 1;
                    break;
                case 41374:
                    obj.lat = in.readInt();
                    break;
                case 41764:
                    obj.lng = in.readInt();
                    break;
                case 42473:
                    // shootingTime must be read with readLong because writeToParcel uses
                    // writeLong. A mismatched width would shift every following tag.
                    obj.shootingTime = in.readLong();
                    break;
                case 48593:
                    obj.photoUrl = in.readString();
                    break;
                }
            }
        }

        public ISCPhotoModel[] newArray (int size) {
            return (new ISCPhotoModel[size]);
        }
    };

    /**
     * A null or zero-length input returns null. Otherwise each non-null element is converted and
     * null elements stay null.
     */
    public static DPObject[] toDPObjectArray (ISCPhotoModel[] array) {
        DPObject[] dpObjectArray = null;
        if (array != null && array.length > 0) {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            };
        };
        return dpObjectArray;
    }

    /**
     * Loops while arc.l() returns a positive tag. lat and lng are read with arc.e(), shootingTime
     * with arc.f() and photoUrl with arc.i().
     */
    public void decode (Unarchiver arc) throws ArchiveException {
        int i;
        while ((i = arc.l()) > 0) {
            switch (i) {
            case 2633:
                isPresent = arc.d();
                break;
            case 41374:
                lat = arc.e();
                break;
            case 41764:
                lng = arc.e();
                break;
            case 42473:
                shootingTime = arc.f();
                break;
            case 48593:
                photoUrl = arc.i();
                break;
            // Unlisted tags are passed to arc.k() so that decoding carries on with the next tag.
            default:
                arc.k();
                break;
            }
        };
    }

    /**
     * photoUrl starts as an empty string rather than null, and the numeric fields start at 0.
     */
    public ISCPhotoModel() {
        isPresent = true;
        shootingTime = 0L;
        photoUrl = "";
        lat = 0;
        lng = 0;
    }

    public ISCPhotoModel(boolean isPresent) {
        this.isPresent = isPresent;
        shootingTime = 0L;
        photoUrl = "";
        lat = 0;
        lng = 0;
    }

    public ISCPhotoModel(boolean isPresent, int sizeCount) {
        this.isPresent = isPresent;
        shootingTime = 0L;
        photoUrl = "";
        lat = 0;
        lng = 0;
    }

    /**
     * Stores isPresent and the four photo fields under their JSON key names. shootingTime, the one
     * long, goes through d.
     */
    public DPObject toDPObject() {
        return new DPObject("ISCPhotoModel").c().b("isPresent", isPresent).d("shootingTime", shootingTime).b("photoUrl", photoUrl).b("lat", lat).b("lng", lng).a();
    }

    /**
     * For example, lat 10 and lng 20 are written as 41374, 10, 41764, 20 after the time and URL
     * pairs. The closing -1 ends the createFromParcel loop.
     */
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(42473);
        out.writeLong(shootingTime);
        out.writeInt(48593);
        out.writeString(photoUrl);
        out.writeInt(41374);
        out.writeInt(lat);
        out.writeInt(41764);
        out.writeInt(lng);
        out.writeInt(-1);
    }
}
