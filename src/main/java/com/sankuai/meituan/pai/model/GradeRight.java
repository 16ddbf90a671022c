/*
 * Models one grade right: name, text, rule, image URL, right id and a showReceive value, with the
 * inherited isPresent flag. Its fields are matched by fixed integer tags in three paths. decode
 * reads them from an Unarchiver via DECODER, writeToParcel writes them to an Android Parcel and
 * CREATOR reads them back, and toDPObject builds a DPObject named "GradeRight". Readers begin from
 * the no-argument constructor, so a field whose tag is missing stays "" or 0. imgUrl, text, name
 * and rightId use the same tags as in GradeMedal.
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

public class GradeRight extends BasicModel {
    public static final Parcelable.Creator<GradeRight> CREATOR;
    public static final DecodingFactory<GradeRight> DECODER;
    @SerializedName(value = "imgUrl")
    public String imgUrl;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "rightId")
    public int rightId;
    @SerializedName(value = "rule")
    public String rule;
    @SerializedName(value = "showReceive")
    public int showReceive;
    @SerializedName(value = "text")
    public String text;

    /**
     * Returns null for a null or empty input. Otherwise the result has one slot per element, null
     * where the element is null.
     */
    public static DPObject[] toDPObjectArray(final GradeRight[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        final DPObject[] objects = new DPObject[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        int i;
        // Dispatch runs while l() returns a positive value. rule, imgUrl, name and text are all
        // read with i() and differ only by tag. Any unknown value is passed to k() before the loop
        // continues.
        while ((i = unarchiver.l()) > 0) {
            switch (i) {
                default: {
                    unarchiver.k();
                    continue;
                }
                case 2633: {
                    this.isPresent = unarchiver.d();
                    continue;
                }
                case 17392: {
                    this.imgUrl = unarchiver.i();
                    continue;
                }
                case 31416: {
                    this.name = unarchiver.i();
                    continue;
                }
                case 17691: {
                    this.text = unarchiver.i();
                    continue;
                }
                case 7811: {
                    this.showReceive = unarchiver.e();
                    continue;
                }
                case 62424: {
                    this.rightId = unarchiver.e();
                    continue;
                }
                case 38601: {
                    this.rule = unarchiver.i();
                    continue;
                }
            }
        }
    }

    public DPObject toDPObject() {
        // All seven values, isPresent included, are stored directly under their field names; there
        // is no nested model to convert.
        return new DPObject("GradeRight").c().b("isPresent", this.isPresent).b("rule", this.rule).b("showReceive", this.showReceive).b("text", this.text).b("imgUrl", this.imgUrl).b("name", this.name).b("rightId", this.rightId).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Each field is written as a tag then its value, and the record is closed by -1. The order
        // differs from both decode and CREATOR, which is harmless because the readers switch on
        // the tag. A default right writes 2633, 1, 38601, "", 7811, 0, 17691, "", 17392, "",
        // 31416, "", 62424, 0, -1.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(38601);
        parcel.writeString(this.rule);
        parcel.writeInt(7811);
        parcel.writeInt(this.showReceive);
        parcel.writeInt(17691);
        parcel.writeString(this.text);
        parcel.writeInt(17392);
        parcel.writeString(this.imgUrl);
        parcel.writeInt(31416);
        parcel.writeString(this.name);
        parcel.writeInt(62424);
        parcel.writeInt(this.rightId);
        parcel.writeInt(-1);
    }

    static {
        DECODER = new DecodingFactory<GradeRight>() {
            public GradeRight[] createArray(int length) {
                return new GradeRight[length];
            }

            public GradeRight createInstance(int type) {
                // Type 17026 gives a present right; every other type gives one with isPresent
                // false.
                if (type == 17026) {
                    return new GradeRight();
                }
                return new GradeRight(false);
            }
        };
        CREATOR = new Parcelable.Creator<GradeRight>() {
            public GradeRight createFromParcel(final Parcel parcel) {
                // A parcel lacking the rule tag, for example, leaves rule as "".
                final GradeRight gradeRight = new GradeRight();
                while (true) {
                    final int tag = parcel.readInt();
                    // -1 is the terminator appended by writeToParcel; reaching it ends the loop.
                    if (tag == -1) {
                        break;
                    }
                    switch (tag) {
                        case 2633: {
                            gradeRight.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 17392: {
                            gradeRight.imgUrl = parcel.readString();
                            continue;
                        }
                        case 38601: {
                            gradeRight.rule = parcel.readString();
                            continue;
                        }
                        case 17691: {
                            gradeRight.text = parcel.readString();
                            continue;
                        }
                        case 7811: {
                            gradeRight.showReceive = parcel.readInt();
                            continue;
                        }
                        case 62424: {
                            gradeRight.rightId = parcel.readInt();
                            continue;
                        }
                        case 31416: {
                            gradeRight.name = parcel.readString();
                            continue;
                        }
                    }
                }
                return gradeRight;
            }

            public GradeRight[] newArray(final int size) {
                return new GradeRight[size];
            }
        };
    }

    /**
     * String fields default to "" and ints to 0, so a read that never sees a field's tag still
     * leaves that string non-null.
     */
    public GradeRight() {
        this.isPresent = true;
        this.rule = "";
        this.showReceive = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
        this.rightId = 0;
    }

    public GradeRight(final boolean isPresent) {
        this.isPresent = isPresent;
        this.rule = "";
        this.showReceive = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
        this.rightId = 0;
    }

    /**
     * Sets the same defaults as the other two constructors; GradeRight has no nested model whose
     * depth would need limiting.
     */
    public GradeRight(final boolean isPresent, final int depth) {
        final int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.rule = "";
        this.showReceive = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
        this.rightId = 0;
    }
}
