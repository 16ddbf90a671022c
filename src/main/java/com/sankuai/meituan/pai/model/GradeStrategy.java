/*
 * Holds a title, a rule text, a url and a description for that url, and moves them between an
 * Unarchiver stream, an Android Parcel and a DPObject. decode and the parcel reader both dispatch
 * on the same integer tags: 7539 for urlDesc, 9420 for title, 38601 for rule, 50542 for url and
 * 2633 for the inherited isPresent flag. writeToParcel writes each field as a tag followed by its
 * string and ends with -1. A field added to the class must get a tag in decode, in both parcel
 * methods and in toDPObject.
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

public class GradeStrategy extends BasicModel {

    public static final DecodingFactory<GradeStrategy> DECODER = new DecodingFactory<GradeStrategy>() {
        @Override
        public GradeStrategy[] createArray(int size) {
            return new GradeStrategy[size];
        }

        // Only the type code 26750 gives a present instance. Any other code gives an instance with
        // isPresent false and the same empty-string defaults.
        @Override
        public GradeStrategy createInstance(int type) {
            return type == 26750 ? new GradeStrategy() : new GradeStrategy(false);
        }
    };

    public static final Parcelable.Creator<GradeStrategy> CREATOR = new Parcelable.Creator<GradeStrategy>() {
        @Override
        public GradeStrategy createFromParcel(Parcel in) {
            GradeStrategy obj = new GradeStrategy();
            // Reads tag/value pairs until the -1 terminator. The switch has no default, so the
            // stream must hold only tags that writeToParcel emits. readString gives back null when
            // null was written, so a string field that was null on the sending side is null here
            // too.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 7539:
                        obj.urlDesc = in.readString();
                        break;
                    case 9420:
                        obj.title = in.readString();
                        break;
                    case 38601:
                        obj.rule = in.readString();
                        break;
                    case 50542:
                        obj.url = in.readString();
                        break;
                }
            }
        }

        @Override
        public GradeStrategy[] newArray(int size) {
            return new GradeStrategy[size];
        }
    };

    @SerializedName("urlDesc")
    public String urlDesc;

    @SerializedName("url")
    public String url;

    @SerializedName("rule")
    public String rule;

    @SerializedName("title")
    public String title;

    /**
     * DECODER uses this for type codes that do not match. All four strings start as "" rather than
     * null.
     */
    public GradeStrategy(boolean isPresent) {
        this.isPresent = isPresent;
        this.urlDesc = "";
        this.url = "";
        this.rule = "";
        this.title = "";
    }

    public GradeStrategy(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.urlDesc = "";
        this.url = "";
        this.rule = "";
        this.title = "";
    }

    /**
     * Null or empty input returns null rather than an empty array. A null element maps to null at
     * the same position, so the output length always equals the input length.
     */
    public static DPObject[] toDPObjectArray(GradeStrategy[] strategies) {
        DPObject[] objects = null;
        if (!(strategies == null || strategies.length <= 0)) {
            objects = new DPObject[strategies.length];
            int length = strategies.length;
            for (int i = 0; i < length; i++) {
                if (strategies[i] != null) {
                    objects[i] = strategies[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Keys greater than zero select a field. The first key that is zero or below ends
        // decoding. Keys with no case fall to the default branch, so older or newer streams with
        // extra keys still decode the known fields.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 7539:
                        this.urlDesc = unarchiver.i();
                        break;
                    case 9420:
                        this.title = unarchiver.i();
                        break;
                    case 38601:
                        this.rule = unarchiver.i();
                        break;
                    case 50542:
                        this.url = unarchiver.i();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Every field is written under its own name, including isPresent, so a non-present
        // strategy still produces a full DPObject.
        return new DPObject("GradeStrategy").c().b("isPresent", this.isPresent).b("urlDesc", this.urlDesc).b("url", this.url).b("rule", this.rule).b("title", this.title).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // isPresent is written as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(7539);
        out.writeString(this.urlDesc);
        out.writeInt(50542);
        out.writeString(this.url);
        out.writeInt(38601);
        out.writeString(this.rule);
        out.writeInt(9420);
        out.writeString(this.title);
        out.writeInt(-1);
    }

    public GradeStrategy() {
        this.isPresent = true;
        this.urlDesc = "";
        this.url = "";
        this.rule = "";
        this.title = "";
    }

}
