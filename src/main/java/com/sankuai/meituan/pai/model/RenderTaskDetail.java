/*
 * Holds a render task's component requirements, namely an array of RequiredCompDependency, a
 * required count, a user task signature and an array of CompsRender, and converts them between an
 * Unarchiver stream, DPObject values and an Android Parcel. Every field is keyed by an integer tag
 * shared by decode, createFromParcel and writeToParcel, so adding or changing a field means
 * updating all three with the same tag and a matching value type. Nested arrays are handed to the
 * element classes' DECODER, CREATOR and toDPObjectArray. Constructors fill non-null defaults that
 * remain for any tag the input leaves out.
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

public class RenderTaskDetail extends BasicModel {
    @SerializedName("requiredCompDepend")
    public RequiredCompDependency[] requiredCompDepend;
    @SerializedName("requiredCompCount")
    public int requiredCompCount;
    @SerializedName("userTaskSig")
    public String userTaskSig;
    @SerializedName("compsRender")
    public CompsRender[] compsRender;

    /**
     * Returns null for a null or zero-length input rather than an empty array; otherwise index i
     * holds details[i].toDPObject(), or null where details[i] is null.
     */
    public static DPObject[] toDPObjectArray(RenderTaskDetail[] details) {
        DPObject[] objects = null;
        if (details != null && details.length > 0) {
            objects = new DPObject[details.length];
            int length = details.length;

            for(int i = 0; i < length; ++i) {
                if (details[i] != null) {
                    objects[i] = details[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }

        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until a tag of zero or less; tags not listed fall to the default branch and
        // decoding continues, while fields whose tag never appears keep their defaults.
        while(true) {
            int tag = unarchiver.l();
            if (tag <= 0) {
                return;
            }

            switch(tag) {
                // requiredCompCount is read as its own int and is not derived here from the length
                // of requiredCompDepend, so the two can differ.
                case 419:
                    this.requiredCompCount = unarchiver.e();
                    break;
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 27380:
                    // Both nested arrays are decoded element by element through their classes'
                    // DECODER factories.
                    this.requiredCompDepend = unarchiver.c(RequiredCompDependency.DECODER);
                    break;
                case 46326:
                    this.compsRender = unarchiver.c(CompsRender.DECODER);
                    break;
                case 54432:
                    this.userTaskSig = unarchiver.i();
                    break;
                default:
                    unarchiver.k();
            }
        }
    }

    public DPObject toDPObject() {
        // Builds a DPObject named RenderTaskDetail; the two nested arrays are converted with their
        // element classes' toDPObjectArray before they are added under their keys.
        return (new DPObject("RenderTaskDetail")).c().b("isPresent", this.isPresent).b("requiredCompDepend", RequiredCompDependency.toDPObjectArray(this.requiredCompDepend)).b("requiredCompCount", this.requiredCompCount).b("userTaskSig", this.userTaskSig).b("compsRender", CompsRender.toDPObjectArray(this.compsRender)).a();
    }

    /**
     * Present by default, with empty arrays and "", so no field is null before decoding.
     */
    public RenderTaskDetail() {
        this.isPresent = true;
        this.requiredCompDepend = new RequiredCompDependency[0];
        this.requiredCompCount = 0;
        this.userTaskSig = "";
        this.compsRender = new CompsRender[0];
    }

    /**
     * DECODER uses this form with false when the hash does not match.
     */
    public RenderTaskDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.requiredCompDepend = new RequiredCompDependency[0];
        this.requiredCompCount = 0;
        this.userTaskSig = "";
        this.compsRender = new CompsRender[0];
    }

    // depth counts the nesting level of default-constructed models
    public RenderTaskDetail(boolean isPresent, int depth) {
        ++depth;
        // Defaults match the other constructors; RenderTaskDetailRes calls this form for its
        // placeholder data.
        this.isPresent = isPresent;
        this.requiredCompDepend = new RequiredCompDependency[0];
        this.requiredCompCount = 0;
        this.userTaskSig = "";
        this.compsRender = new CompsRender[0];
    }

    public static final Parcelable.Creator<RenderTaskDetail> CREATOR = new Parcelable.Creator<RenderTaskDetail>() {
        @Override
        public RenderTaskDetail[] newArray(int size) {
            return new RenderTaskDetail[size];
        }

        @Override
        public RenderTaskDetail createFromParcel(Parcel parcel) {
            // Starts from the default instance, so tags missing from the parcel leave their fields
            // at the defaults.
            RenderTaskDetail detail = new RenderTaskDetail();

            while(true) {
                int tag;
                do {
                    // -1 is the end marker written last by writeToParcel; other zero or negative
                    // values are read past.
                    tag = parcel.readInt();
                    if (tag == -1) {
                        return detail;
                    }
                } while(tag <= 0);

                switch(tag) {
                    case 419:
                        detail.requiredCompCount = parcel.readInt();
                        break;
                    case 2633:
                        // Only 1 counts as true, matching the 1 or 0 that writeToParcel writes.
                        detail.isPresent = parcel.readInt() == 1;
                        break;
                    case 27380:
                        // createTypedArray mirrors writeTypedArray in writeToParcel and rebuilds
                        // elements with each class's CREATOR.
                        detail.requiredCompDepend = parcel.createTypedArray(RequiredCompDependency.CREATOR);
                        break;
                    case 46326:
                        detail.compsRender = parcel.createTypedArray(CompsRender.CREATOR);
                        break;
                    case 54432:
                        detail.userTaskSig = parcel.readString();
                }
            }
        }
    };
    public static final DecodingFactory<RenderTaskDetail> DECODER = new DecodingFactory<RenderTaskDetail>() {
        @Override
        public RenderTaskDetail[] createArray(int size) {
            return new RenderTaskDetail[size];
        }

        @Override
        public RenderTaskDetail createInstance(int hash) {
            // Only a hash of 63847 gives a present default; other hashes give isPresent false.
            return hash == 63847 ? new RenderTaskDetail() : new RenderTaskDetail(false);
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value follows its tag, and -1 closes the record; the order may differ from the
        // reader's switch as long as each tag's value type matches its read.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(27380);
        parcel.writeTypedArray(this.requiredCompDepend, flags);
        parcel.writeInt(419);
        parcel.writeInt(this.requiredCompCount);
        parcel.writeInt(54432);
        parcel.writeString(this.userTaskSig);
        parcel.writeInt(46326);
        parcel.writeTypedArray(this.compsRender, flags);
        parcel.writeInt(-1);
    }
}
