/*
 * Holds a single result string plus the isPresent flag, and moves it between an Unarchiver stream,
 * a DPObject and an Android Parcel. Both paths use key 80 for result and 2633 for isPresent. All
 * three constructors start result at the three-character string T wrapped in double quotes, not at
 * an empty string, so an object decoded or unparcelled without key 80 keeps that value.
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

public class PayCallbackRes extends BasicModel {

    public static final DecodingFactory<PayCallbackRes> DECODER = new DecodingFactory<PayCallbackRes>() {
        @Override
        public PayCallbackRes[] createArray(int size) {
            return new PayCallbackRes[size];
        }

        @Override
        public PayCallbackRes createInstance(int type) {
            // Type 41654 gives isPresent true; any other type gives isPresent false.
            return type == 41654?
            new PayCallbackRes():new PayCallbackRes(false);
        }
    };//end DECODER
    @SerializedName("result")
    public String result;
    public static final Parcelable.Creator<PayCallbackRes> CREATOR = new Parcelable.Creator<PayCallbackRes>() {


        @Override
        public PayCallbackRes createFromParcel(android.os.Parcel source) {
			// Starts from the default, so a parcel without tag 80 leaves result as the quoted T.
			PayCallbackRes obj = new PayCallbackRes();

			// Reads tags until -1; tag 80 must be followed by a String, and 2633 by an int.
			while (true) {
				int i = source.readInt();
				if (i == -1) break;
				switch (i) {

					case 80:
							obj.result = source.readString();
							break;
					case 2633:
							obj.isPresent = source.readInt() == 1;
							break;

				}
			}

			return obj;

    	}

        @Override
        public PayCallbackRes[] newArray(int size) {
            return new PayCallbackRes[size];
        }

    };


    public DPObject toDPObject() {

		return new DPObject("PayCallbackRes").c().b("isPresent", this.isPresent).b("result", this.result).a();
	}
    
    
    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {

		// A key at or below zero ends the loop; key 80 reads result through decoder.i(), and other
		// keys hit the default branch.
		while (true) {
			int i = decoder.l();
			if (i <= 0)
				break;
			switch (i) {

				case 2633:
					isPresent = decoder.d();
					break;
				case 80:
					result = decoder.i();
					break;
				default:
					decoder.k();
					break;
			}
		}
		
	}
    public PayCallbackRes (){
        this.isPresent = true;
		// The quotes are part of the value, which makes it three characters long.
		this.result = "\"T\"";
    }

    public PayCallbackRes (boolean isPresent){
        this.isPresent = isPresent;
		this.result = "\"T\"";
    }


    public PayCallbackRes (boolean isPresent, int nothing){
        this.isPresent = isPresent;
		this.result = "\"T\"";
    }
    
    /**
     * Null or empty input gives null; otherwise each element maps by index, with nulls kept.
     */
    public static DPObject[] toDPObjectArray(PayCallbackRes[] payCallbackRess){
        DPObject[] result = null;
        if (payCallbackRess != null && payCallbackRess.length > 0) {
	        result = new DPObject[payCallbackRess.length];
	        for (int i = 0, size = payCallbackRess.length; i < size; i++) {
                if (payCallbackRess[i] != null) {
                    result[i] = payCallbackRess[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Writes two tag-value pairs and then -1, the terminator that createFromParcel waits for.
        dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);

		dest.writeInt(80);
		dest.writeString(this.result);

        dest.writeInt(-1);
	}
}
