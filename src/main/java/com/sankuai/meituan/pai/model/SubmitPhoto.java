/*
 * Holds one photo entry, with height and width kept as strings, a url and an integer type, and
 * converts it between archive data, Android parcels and a DPObject. decode and the two parcel
 * methods key each field by the same integer tags, while toDPObject labels fields by name. The
 * depth-taking constructor sets the same field defaults as the other two constructors.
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

public class SubmitPhoto extends BasicModel {
    public static final DecodingFactory<SubmitPhoto> DECODER = new DecodingFactory<SubmitPhoto>() {
        @Override
        public SubmitPhoto[] createArray(int size) {
            return new SubmitPhoto[size];
        }

        @Override
        public SubmitPhoto createInstance(int classId) {
            // A classId equal to this class's own id yields an instance with isPresent true; any
            // other id yields a SubmitPhoto with isPresent false.
            if (classId == 24856) {
                return new SubmitPhoto();
            }
            return new SubmitPhoto(false);
        }
    };
    public static final Parcelable.Creator<SubmitPhoto> CREATOR = new Parcelable.Creator<SubmitPhoto>() {
        @Override
        public SubmitPhoto createFromParcel(Parcel parcel) {
            // Starts from the default constructor, so a tag missing from the parcel leaves that
            // string empty or type at 0.
            SubmitPhoto photo = new SubmitPhoto();

            // Fields are written as (tag, value) pairs, terminated by -1
            while (true) {
                // Matching is by tag value, so the case order here need not follow the write order
                // of height, width, url, then type; reading ends at the -1 written last.
                switch (parcel.readInt()) {
                    case -1:
                        return photo;
                    case 2633:
                        photo.isPresent = (parcel.readInt() == 1);
                        break;
                    case 9759:
                        photo.height = parcel.readString();
                        break;
                    case 36620:
                        photo.type = parcel.readInt();
                        break;
                    case 50542:
                        photo.url = parcel.readString();
                        break;
                    case 11128:
                        photo.width = parcel.readString();
                        break;
                }
            }
        }

        @Override
        public SubmitPhoto[] newArray(int size) {
            return new SubmitPhoto[size];
        }
    };

    /**
     * 图片高度
     **/
    @SerializedName("height")
    public String height;

    /**
     * 图片地址
     **/
    @SerializedName("url")
    public String url;

    /**
     * 图片宽度
     **/
    @SerializedName("width")
    public String width;

    @SerializedName("type")
    public int type;

    /**
     * Every string field starts empty rather than null, so callers reading a fresh object get
     * empty text.
     */
    public SubmitPhoto() {
        this.isPresent = true;
        this.height = "";
        this.width = "";
        this.url = "";
        this.type = 0;
    }

    public SubmitPhoto(boolean isPresent) {
        this.isPresent = isPresent;
        this.height = "";
        this.width = "";
        this.url = "";
        this.type = 0;
    }

    public SubmitPhoto(boolean isPresent, int depth) {
        int i = depth + 1;
        this.isPresent = isPresent;
        this.height = "";
        this.width = "";
        this.url = "";
        this.type = 0;
    }

    /**
     * Returns null for a null or empty input; otherwise each non-null photo is converted in place
     * and each null entry stays null, so [p, null, q] becomes [p.toDPObject(), null,
     * q.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(SubmitPhoto[] photos) {
        DPObject[] objects;
        if ((photos == null) || (photos.length <= 0)) {
            objects = null;
        } else {
            objects = new DPObject[photos.length];
            int i = photos.length;
            for (int j = 0; j < i; j++) {
                if (photos[j] != null) {
                    objects[j] = photos[j].toDPObject();
                } else {
                    objects[j] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            // A zero or negative value ends the loop; fields whose tags did not appear keep their
            // existing values.
            if (i <= 0) {
                break;
            }
            switch (i) {
                // A value matching no case leads to a call to unarchiver.k() and the loop
                // continues, so an unrecognized tag does not end decoding.
                default:
                    unarchiver.k();
                    break;
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 9759:
                    this.height = unarchiver.i();
                    break;
                case 11128:
                    this.width = unarchiver.i();
                    break;
                case 36620:
                    this.type = unarchiver.e();
                    break;
                case 50542:
                    this.url = unarchiver.i();
                    break;
            }
        }
    }

    public DPObject toDPObject()
    {
        // Height and width go in under their names as strings, just as they are stored, with no
        // conversion to numbers.
        return new DPObject("SubmitPhoto").c().b("isPresent", this.isPresent).b("height", this.height).b("width", this.width).b("url", this.url).b("type", this.type).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The tag written before each value must match the case in createFromParcel, and the
        // trailing -1 ends the read loop there.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(9759);
        parcel.writeString(this.height);
        parcel.writeInt(11128);
        parcel.writeString(this.width);
        parcel.writeInt(50542);
        parcel.writeString(this.url);
        parcel.writeInt(36620);
        parcel.writeInt(this.type);
        parcel.writeInt(-1);
    }
}
