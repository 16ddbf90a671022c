/*
 * Holds a response with two lists of PaiAdInfo ads, on top of the msg, code, timestamp and
 * isPresent fields it inherits from PaipaiRes, and moves it through three encodings. An Unarchiver
 * fills it through decode, with DECODER building the instance for that path. toDPObject and
 * toDPObjectArray turn it into DPObjects, and writeToParcel with CREATOR carries it across an
 * Android Parcel. The Parcel and the archive both tag each field with the same int key, shared
 * with PaipaiRes for the inherited fields, and stop at a terminating key.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PaiAdRes extends PaipaiRes {

    /**
     * Type 51052 yields a default instance with isPresent true; any other type yields one built
     * with isPresent false.
     */
    public static final DecodingFactory<PaiAdRes> DECODER = new DecodingFactory<PaiAdRes>() {
        @Override
        public PaiAdRes[] createArray(int size) {
            return new PaiAdRes[size];
        }

        @Override
        public PaiAdRes createInstance(int type) {
            return type == 51052?
            new PaiAdRes():new PaiAdRes(false);
        }
    };//end DECODER
    /**
     * JSON key fullScreenAd, with parcel and archive key 16679; the constructors start it as an
     * empty array rather than null.
     */
    @SerializedName("fullScreenAd")
    public PaiAdInfo[] fullScreenAd;
    @SerializedName("broadcastAdList")
    public PaiAdInfo[] broadcastAdList;
    public static final Parcelable.Creator<PaiAdRes> CREATOR = new Parcelable.Creator<PaiAdRes>() {


        @Override
        public PaiAdRes createFromParcel(android.os.Parcel source) {
			// Starting from the no-arg constructor means any field missing from the parcel keeps
			// its default, such as an empty ad array.
			PaiAdRes obj = new PaiAdRes();

			// Reads tag-value pairs until the -1 that writeToParcel writes last; each tag picks
			// both the field and which Parcel read to use, so the value type must match what
			// writeToParcel wrote for that tag.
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
					case 2633:
							obj.isPresent = source.readInt() == 1;
							break;
					case 44483:
							obj.code = source.readInt();
							break;
					case 16679:
							obj.fullScreenAd = source.createTypedArray(PaiAdInfo.CREATOR);
							break;
					case 53524:
							obj.broadcastAdList = source.createTypedArray(PaiAdInfo.CREATOR);
							break;

				}
			}

			return obj;

    	}

        @Override
        public PaiAdRes[] newArray(int size) {
            return new PaiAdRes[size];
        }

    };


    @Override
    public DPObject toDPObject() {

		// Chains every field under its name, including both ad lists converted by
		// PaiAdInfo.toDPObjectArray; the long timestamp goes through d(...) where the rest use
		// b(...).
		return new DPObject("PaiAdRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp)
				.b("msg", this.msg).b("code", this.code)
				.b("broadcastAdList", PaiAdInfo.toDPObjectArray(this.broadcastAdList))
				.b("fullScreenAd", PaiAdInfo.toDPObjectArray(this.fullScreenAd)).a();
	}
    
    
    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {

		// Reads keys from decoder.l() until one is zero or negative; a matched key overwrites its
		// field on this instance, any other key goes to the default branch, and fields whose key
		// never appears keep their current values.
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
                case 53524:
                        broadcastAdList = decoder.c(PaiAdInfo.DECODER);
                        break;
                case 16679:
                        fullScreenAd = decoder.c(PaiAdInfo.DECODER);
                        break;
				default:
					decoder.k();
					break;
			}
		}
		
	}
    public PaiAdRes (){
        this.isPresent = true;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
        this.broadcastAdList = new PaiAdInfo[0];
        this.fullScreenAd = new PaiAdInfo[0];
    }

    public PaiAdRes (boolean isPresent){
        this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
        this.broadcastAdList = new PaiAdInfo[0];
        this.fullScreenAd = new PaiAdInfo[0];
    }


    /**
     * The int argument is not used, so this behaves like the boolean constructor.
     */
    public PaiAdRes (boolean isPresent, int nothing){
        this.isPresent = isPresent;
		this.timestamp = 0L;
		this.msg = "";
		this.code = 0;
        this.broadcastAdList = new PaiAdInfo[0];
        this.fullScreenAd = new PaiAdInfo[0];
    }
    
    /**
     * Returns null, not an empty array, for null or empty input; otherwise it maps each element by
     * index and keeps null entries null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PaiAdRes[] paiAdRess){
        DPObject[] result = null;
        if (paiAdRess != null && paiAdRess.length > 0) {
	        result = new DPObject[paiAdRess.length];
	        for (int i = 0, size = paiAdRess.length; i < size; i++) {
                if (paiAdRess[i] != null) {
                    result[i] = paiAdRess[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Each field goes out as its tag and then its value; the order here need not match
        // createFromParcel, which dispatches by tag, but the final -1 must come last to end that
        // loop.
        dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);

		dest.writeInt(10847);
		dest.writeLong(this.timestamp);

		dest.writeInt(42880);
		dest.writeString(this.msg);

		dest.writeInt(44483);
		dest.writeInt(this.code);
        dest.writeInt(53524);
		dest.writeTypedArray(this.broadcastAdList , flags);
        dest.writeInt(16679);
		dest.writeTypedArray(this.fullScreenAd , flags);

        dest.writeInt(-1);
	}
}
