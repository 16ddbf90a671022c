/*
 * Carries one record of ints, strings, two flags, a nested TaskTag and a LocalPhoto array, and
 * converts it between three forms: decode reads it from an Unarchiver, toDPObject writes it out as
 * a DPObject, and writeToParcel with CREATOR round-trips it through an Android Parcel. DECODER
 * supplies instances and arrays during archive decoding, for example when NonSubmitPoiListRes
 * decodes its dataList. Both the archive and Parcel paths tag every field with the same integer
 * key, so the keys in decode, createFromParcel and writeToParcel must stay in step. Most fields,
 * including isPresent and tag, come from the superclass; this class adds localPhotoList and
 * rawPoiId.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class NonSubmitPoiDetail extends NonSubmitDetail {
    /**
     * createInstance gives a present default (isPresent true) only when its argument equals 3325;
     * any other argument gives the same empty field values with isPresent false.
     */
    public static final DecodingFactory<NonSubmitPoiDetail> DECODER = new DecodingFactory<NonSubmitPoiDetail>() {
        @Override
        public NonSubmitPoiDetail[] createArray(int n) {
            return new NonSubmitPoiDetail[n];
        }

        @Override
        public NonSubmitPoiDetail createInstance(int n) {
            if (n == 3325) {
                return new NonSubmitPoiDetail();
            }
            return new NonSubmitPoiDetail(false);
        }
    };
    /**
     * Assigned once in the static block below rather than inline.
     */
    public static final Parcelable.Creator<NonSubmitPoiDetail> CREATOR;
    @SerializedName("localPhotoList")
    public LocalPhoto[] localPhotoList;
    @SerializedName("rawPoiId")
    public int rawPoiId;

    static {
        // Starts from the no-argument constructor, so any field whose key is absent from the
        // parcel keeps its default. Values are read as key/value pairs until the -1 terminator;
        // because each case reads its own value, the order of pairs in the parcel does not matter,
        // but every key written by writeToParcel needs a case here.
        CREATOR = new Parcelable.Creator<NonSubmitPoiDetail>() {
            @Override
            public NonSubmitPoiDetail createFromParcel(final Parcel parcel) {
                final NonSubmitPoiDetail nonSubmitPoiDetail = new NonSubmitPoiDetail();
                while (true) {
                    final int key = parcel.readInt();
                    if (key == -1) {
                        break;
                    }
                    switch (key) {
                        case 2633: {
                            // Booleans travel as ints; only 1 reads back as true, so 0 or any
                            // other value gives false.
                            nonSubmitPoiDetail.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 13310: {
                            nonSubmitPoiDetail.categoryId = parcel.readInt();
                            continue;
                        }
                        case 57453: {
                            nonSubmitPoiDetail.userId = parcel.readInt();
                            continue;
                        }
                        case 48947: {
                            nonSubmitPoiDetail.submitTime = parcel.readInt();
                            continue;
                        }
                        case 49051: {
                            // The loader passed to readParcelable is the one used to resolve the
                            // stored TaskTag class.
                            nonSubmitPoiDetail.tag = (TaskTag) parcel.readParcelable(new SingleClassLoader(TaskTag.class));
                            continue;
                        }
                        case 25084: {
                            nonSubmitPoiDetail.isExpired = (parcel.readInt() == 1);
                            continue;
                        }
                        case 53939: {
                            nonSubmitPoiDetail.expireTime = parcel.readInt();
                            continue;
                        }
                        case 40083: {
                            nonSubmitPoiDetail.rawPoiId = parcel.readInt();
                            continue;
                        }
                        case 3679: {
                            // Reads the array written by writeTypedArray, building each element
                            // with LocalPhoto.CREATOR.
                            nonSubmitPoiDetail.localPhotoList = parcel.<LocalPhoto>createTypedArray(LocalPhoto.CREATOR);
                            continue;
                        }
                        case 46870: {
                            nonSubmitPoiDetail.price = parcel.readString();
                            continue;
                        }
                        case 8291: {
                            nonSubmitPoiDetail.address = parcel.readString();
                            continue;
                        }
                        case 33765: {
                            nonSubmitPoiDetail.poiName = parcel.readString();
                            continue;
                        }
                    }
                }
                return nonSubmitPoiDetail;
            }

            @Override
            public NonSubmitPoiDetail[] newArray(final int n) {
                return new NonSubmitPoiDetail[n];
            }
        };
    }

    /**
     * Present default; note that price starts as "0" here, not as an empty string.
     */
    public NonSubmitPoiDetail() {
        this.isPresent = true;
        this.tag = new TaskTag(false, 0);
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
        this.localPhotoList = new LocalPhoto[0];
        this.rawPoiId = 0;
    }

    /**
     * Same defaults as the no-argument constructor, but the caller picks isPresent; DECODER uses
     * this with false.
     */
    public NonSubmitPoiDetail(final boolean isPresent) {
        this.isPresent = isPresent;
        this.tag = new TaskTag(false, 0);
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
        this.localPhotoList = new LocalPhoto[0];
        this.rawPoiId = 0;
    }

    /**
     * The depth n + 1 is passed on to the nested TaskTag, and once it reaches 12 tag is left null,
     * which bounds how deep nested defaults are built. For example n = 10 gives depth 11 and
     * TaskTag(false, 11); n = 11 gives depth 12 and tag = null.
     */
    public NonSubmitPoiDetail(final boolean isPresent, final int n) {
        final int depth = n + 1;
        this.isPresent = isPresent;
        TaskTag tag;
        if (depth < 12) {
            tag = new TaskTag(false, depth);
        } else {
            tag = null;
        }
        this.tag = tag;
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
        this.localPhotoList = new LocalPhoto[0];
        this.rawPoiId = 0;
    }

    /**
     * A null or empty input returns null, not an empty array; otherwise the output has the same
     * length and a null element stays null at its index. For example [a, null] becomes
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(final NonSubmitPoiDetail[] array) {
        DPObject[] objects;
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        } else {
            objects = null;
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    default: {
                        unarchiver.k();
                        continue;
                    }
                    case 2633: {
                        this.isPresent = unarchiver.d();
                        continue;
                    }
                    case 13310: {
                        this.categoryId = unarchiver.e();
                        continue;
                    }
                    case 57453: {
                        this.userId = unarchiver.e();
                        continue;
                    }
                    case 48947: {
                        this.submitTime = unarchiver.e();
                        continue;
                    }
                    case 49051: {
                        // The nested tag is built through TaskTag.DECODER and replaces the default
                        // tag set by the constructor.
                        this.tag = unarchiver.a(TaskTag.DECODER);
                        continue;
                    }
                    case 25084: {
                        this.isExpired = unarchiver.d();
                        continue;
                    }
                    case 53939: {
                        this.expireTime = unarchiver.e();
                        continue;
                    }
                    case 40083: {
                        this.rawPoiId = unarchiver.e();
                        continue;
                    }
                    case 3679: {
                        this.localPhotoList = unarchiver.c(LocalPhoto.DECODER);
                        continue;
                    }
                    case 46870: {
                        this.price = unarchiver.i();
                        continue;
                    }
                    case 8291: {
                        this.address = unarchiver.i();
                        continue;
                    }
                    // No continue is needed: after this case the switch ends and the loop reads
                    // the next key.
                    case 33765: {
                        this.poiName = unarchiver.i();
                    }
                }
            }
            else {
                break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // Builds a DPObject named after the class, passing each field under its own name; tag is
        // passed only when its isPresent flag is true and as null otherwise, and the photo array
        // goes through LocalPhoto.toDPObjectArray.
        return new DPObject("NonSubmitPoiDetail").c().b("isPresent", this.isPresent).b("tag", this.tag.isPresent ? this.tag.toDPObject() : null).b("userId", this.userId).b("isExpired", this.isExpired).b("expireTime", this.expireTime).b("submitTime", this.submitTime).b("categoryId", this.categoryId).b("price", this.price).b("address", this.address).b("poiName", this.poiName).b("localPhotoList", LocalPhoto.toDPObjectArray(this.localPhotoList)).b("rawPoiId", this.rawPoiId).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(49051);
        // Written with writeParcelable so createFromParcel can read it back with readParcelable.
        parcel.writeParcelable(this.tag, n);
        parcel.writeInt(57453);
        parcel.writeInt(this.userId);
        parcel.writeInt(25084);
        parcel.writeInt(this.isExpired ? 1 : 0);
        parcel.writeInt(53939);
        parcel.writeInt(this.expireTime);
        parcel.writeInt(48947);
        parcel.writeInt(this.submitTime);
        parcel.writeInt(13310);
        parcel.writeInt(this.categoryId);
        parcel.writeInt(46870);
        parcel.writeString(this.price);
        parcel.writeInt(8291);
        parcel.writeString(this.address);
        parcel.writeInt(33765);
        parcel.writeString(this.poiName);
        parcel.writeInt(3679);
        // Paired with createTypedArray in createFromParcel; the element type's own writeToParcel
        // runs for each photo.
        parcel.writeTypedArray(this.localPhotoList, n);
        parcel.writeInt(40083);
        parcel.writeInt(this.rawPoiId);
        // Terminator; without it createFromParcel would keep reading past this record.
        parcel.writeInt(-1);
    }
}
