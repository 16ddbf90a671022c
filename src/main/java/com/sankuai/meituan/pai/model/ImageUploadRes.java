/*
 * Holds the result of an image upload: the shared response fields isPresent, timestamp, msg and
 * code, plus one PaiImageInfo payload in data. The object converts to and from three forms.
 * DECODER and decode rebuild it from an Unarchiver stream. CREATOR and writeToParcel carry it
 * through an Android Parcel. toDPObject and toDPObjectArray produce DPObject values. The parcel
 * and archive paths use the same integer tag for each field, for example 2633 for isPresent and
 * 61316 for data. Both readers dispatch on the tag, so the order of fields in a stream does not
 * affect the result.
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

public class ImageUploadRes extends PaipaiRes {
    /**
     * Archive factory: createInstance returns a fully present default only when the type argument
     * equals 38214; any other value gets a default whose isPresent is false.
     */
    public static final DecodingFactory<ImageUploadRes> DECODER = new DecodingFactory<ImageUploadRes>() {
        @Override
        public ImageUploadRes[] createArray(int i) {
            return new ImageUploadRes[i];
        }

        @Override
        public ImageUploadRes createInstance(int i) {
            return i == 38214 ? new ImageUploadRes() : new ImageUploadRes(false);
        }
    };
    public static final Parcelable.Creator<ImageUploadRes> CREATOR = new Parcelable.Creator<ImageUploadRes>() {
        @Override
        public ImageUploadRes createFromParcel(Parcel parcel) {
            // Reading starts from the no-argument defaults, so a tag missing from the parcel
            // leaves its field as constructed; for example, msg stays the empty string.
            ImageUploadRes imageUploadRes = new ImageUploadRes();
            // Reads a tag, then the value that tag expects, until the -1 marker that writeToParcel
            // puts last. An unlisted tag consumes no value, so only tags that writeToParcel emits
            // can be read back in step.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return imageUploadRes;
                }
                switch (readInt) {
                    case 2633:
                        imageUploadRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        imageUploadRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        imageUploadRes.msg = parcel.readString();
                        break;
                    case 44483:
                        imageUploadRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // The payload is read with a SingleClassLoader built for PaiImageInfo, and
                        // the result is cast to that type.
                        imageUploadRes.data = (PaiImageInfo) parcel.readParcelable(new SingleClassLoader(PaiImageInfo.class));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public ImageUploadRes[] newArray(int i) {
            return new ImageUploadRes[i];
        }
    };
    @SerializedName("data")
    public PaiImageInfo data;

    /**
     * Default response: marked present, with zero timestamp and code, an empty msg, and a
     * PaiImageInfo constructed with (false, 0).
     */
    public ImageUploadRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new PaiImageInfo(false, 0);
    }

    public ImageUploadRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new PaiImageInfo(false, 0);
    }

    /**
     * Depth-limited constructor. The level is raised by one first, and a nested PaiImageInfo is
     * created only while the result is below 12. Passing 10 gives 11 and a nested object at level
     * 11. Passing 11 gives 12, so data is null.
     */
    public ImageUploadRes(boolean isPresent, int MIN_LEVEL) {
        MIN_LEVEL++;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        PaiImageInfo nestedData;
        if(MIN_LEVEL < 12) {
            nestedData = new PaiImageInfo(false, MIN_LEVEL);
        } else {
            nestedData = null;
        }

        this.data = nestedData;
    }

    /**
     * Converts element by element and keeps positions, so {a, null} becomes {a.toDPObject(),
     * null}. A null or zero-length input returns null rather than an empty array.
     */
    public static DPObject[] toDPObjectArray(ImageUploadRes[] ar) {
        DPObject[] array = null;
        if(ar != null && ar.length > 0) {
            array = new DPObject[ar.length];

            for(int i = 0; i < ar.length; ++i) {
                if(ar[i] != null) {
                    array[i] = ar[i].toDPObject();
                } else {
                    array[i] = null;
                }
            }

            return array;
        } else {
            return array;
        }
    }

    @Override
    public void decode(com.dianping.archive.Unarchiver unarchiver) throws com.dianping.archive.ArchiveException {
        // Takes keys from unarchiver.l() until one is zero or negative. Each known key overwrites
        // its field, and any other key is passed to k() before the loop continues.
        while(true) {
            int what = unarchiver.l();
            if(what <= 0) {
                return;
            }

            switch(what) {
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 10847:
                    this.timestamp = unarchiver.f();
                    break;
                case 42880:
                    this.msg = unarchiver.i();
                    break;
                case 44483:
                    this.code = unarchiver.e();
                    break;
                case 61316:
                    this.data = unarchiver.a(PaiImageInfo.DECODER);
                    break;
                default:
                    unarchiver.k();
            }
        }
    }

    @Override
    public com.dianping.archive.DPObject toDPObject() {
        // The data entry gets the payload's DPObject only when data is non-null and its isPresent
        // flag is set; otherwise it gets null.
        return (new com.dianping.archive.DPObject("ImageUploadRes"))
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data != null && this.data.isPresent?this.data.toDPObject():null)
                .a();
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Each field goes out as its tag followed by its value, matching the cases in CREATOR. The
        // closing -1 is what ends the read loop, so it must stay last.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ?1 :0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(-1);
    }
}
