/*
 * Base response holding a msg, an int code and a long timestamp plus the isPresent flag,
 * convertible between an Unarchiver stream, a DPObject and an Android Parcel. PaiAdRes extends it
 * and reuses its keys 42880, 10847, 44483 and 2633 in its own decode, createFromParcel and
 * writeToParcel. Changing a key or a value type here therefore has to be matched there.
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

public class PaipaiRes extends BasicModel {

    public static final DecodingFactory<PaipaiRes> DECODER = new DecodingFactory<PaipaiRes>() {
        @Override
        public PaipaiRes[] createArray(int size) {
            return new PaipaiRes[size];
        }

        @Override
        public PaipaiRes createInstance(int type) {
            // Type 36777 gives a default instance; any other type yields isPresent false.
            return type == 36777?
            new PaipaiRes():new PaipaiRes(false);
        }
    };//end DECODER
    /**
     * Read and written as a long in every format: readLong and writeLong in the Parcel, and
     * decoder.f() in decode.
     */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("msg")
    public String msg;
    @SerializedName("code")
    public int code;
    public static final Parcelable.Creator<PaipaiRes> CREATOR = new Parcelable.Creator<PaipaiRes>() {


        @Override
        public PaipaiRes createFromParcel(android.os.Parcel source) {
			PaipaiRes obj = new PaipaiRes();

			// Tag-driven loop ending at -1; a tag such as 10847 must be followed by a long, and
			// 44483 by an int.
			while (true) {
				int i = source.readInt();
				if (i == -1) break;
				switch (i) {

					case 42880:
							obj.msg = source.readString();
							break;
					case 10847:
							obj.timestamp = source.readLong();
							break;
					case 44483:
							obj.code = source.readInt();
							break;
					case 2633:
							obj.isPresent = source.readInt() == 1;
							break;

				}
			}

			return obj;

    	}

        @Override
        public PaipaiRes[] newArray(int size) {
            return new PaipaiRes[size];
        }

    };


    public DPObject toDPObject() {

		// timestamp is passed to d(...), while the other three fields go to b(...).
		return new DPObject("PaipaiRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp)
				.b("msg", this.msg).b("code", this.code).a();
	}
    
    
    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {

		// The loop ends when decoder.l() returns zero or less; unknown keys take the default
		// branch.
		while (true) {
			int i = decoder.l();
			if (i <= 0)
				break;
			switch (i) {

				case 42880:
					msg = decoder.i();
					break;
				case 10847:
					timestamp = decoder.f();
					break;
				case 2633:
					isPresent = decoder.d();
					break;
				case 44483:
					code = decoder.e();
					break;
				default:
					decoder.k();
					break;
			}
		}
		
	}
    public PaipaiRes (){
        this.isPresent = true;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
    }

    public PaipaiRes (boolean isPresent){
        this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
    }


    public PaipaiRes (boolean isPresent, int nothing){
        this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
    }
    
    /**
     * Returns null for null or empty input; otherwise it returns one DPObject per element, with
     * nulls kept in place.
     */
    public static DPObject[] toDPObjectArray(PaipaiRes[] paipaiRess){
        DPObject[] result = null;
        if (paipaiRess != null && paipaiRess.length > 0) {
	        result = new DPObject[paipaiRess.length];
	        for (int i = 0, size = paipaiRess.length; i < size; i++) {
                if (paipaiRess[i] != null) {
                    result[i] = paipaiRess[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // isPresent is sent as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);

		dest.writeInt(10847);
		dest.writeLong(this.timestamp);

		dest.writeInt(42880);
		dest.writeString(this.msg);

		dest.writeInt(44483);
		dest.writeInt(this.code);

        dest.writeInt(-1);
	}
}
