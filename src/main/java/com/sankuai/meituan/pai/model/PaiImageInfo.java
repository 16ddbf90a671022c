/*
 * Describes an image by url, a size string, width, height and integer lat and lng, and converts it
 * between an Unarchiver stream, a DPObject and an Android Parcel. decode fills an existing
 * instance key by key, DECODER makes the instance for it, and CREATOR rebuilds one from what
 * writeToParcel wrote. Each field uses the same int key in the archive and the Parcel, with 2633
 * carrying isPresent as in the other models. Every constructor starts the strings at "" and the
 * ints at 0.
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

public class PaiImageInfo extends BasicModel {

    public static final DecodingFactory<PaiImageInfo> DECODER = new DecodingFactory<PaiImageInfo>() {
        @Override
        public PaiImageInfo[] createArray(int size) {
            return new PaiImageInfo[size];
        }

        @Override
        public PaiImageInfo createInstance(int type) {
            // Type 3185 gives a default instance; any other type gives one with isPresent false.
            return type == 3185?
            new PaiImageInfo():new PaiImageInfo(false);
        }
    };//end DECODER
    @SerializedName("height")
    public int height;
    /**
     * lat and lng are held as ints and pass unchanged through every format; no scaling happens
     * here.
     */
    @SerializedName("lng")
    public int lng;
    @SerializedName("width")
    public int width;
    @SerializedName("lat")
    public int lat;
    /**
     * A String, not a number, in every format, under tag 57396.
     */
    @SerializedName("size")
    public String size;
    @SerializedName("url")
    public String url;
    public static final Parcelable.Creator<PaiImageInfo> CREATOR = new Parcelable.Creator<PaiImageInfo>() {


        @Override
        public PaiImageInfo createFromParcel(android.os.Parcel source) {
			PaiImageInfo obj = new PaiImageInfo();

			// Loops over tag-value pairs until the -1 terminator; each tag must be followed by the
			// value type its case expects, for example 57396 followed by a String.
			while (true) {
				int i = source.readInt();
				if (i == -1) break;
				switch (i) {

					case 11128:
							obj.width = source.readInt();
							break;
					case 41764:
							obj.lng = source.readInt();
							break;
					case 41374:
							obj.lat = source.readInt();
							break;
					case 50542:
							obj.url = source.readString();
							break;
					case 9759:
							obj.height = source.readInt();
							break;
					case 57396:
							obj.size = source.readString();
							break;
					case 2633:
							obj.isPresent = source.readInt() == 1;
							break;

				}
			}

			return obj;

    	}

        @Override
        public PaiImageInfo[] newArray(int size) {
            return new PaiImageInfo[size];
        }

    };


    public DPObject toDPObject() {

		// Emits every field under its JSON name, with ints and strings both going through b(...).
		return new DPObject("PaiImageInfo").c().b("isPresent", this.isPresent).b("url", this.url)
				.b("lat", this.lat).b("lng", this.lng).b("size", this.size)
				.b("height", this.height).b("width", this.width).a();
	}
    
    
    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {

		// A key at or below zero ends the loop; each known key reads its value through the
		// matching decoder call, e(...) for the int fields and i(...) for the strings, and any
		// other key reaches the default branch.
		while (true) {
			int i = decoder.l();
			if (i <= 0)
				break;
			switch (i) {

				case 11128:
					width = decoder.e();
					break;
				case 2633:
					isPresent = decoder.d();
					break;
				case 41374:
					lat = decoder.e();
					break;
				case 41764:
					lng = decoder.e();
					break;
				case 9759:
					height = decoder.e();
					break;
				case 50542:
					url = decoder.i();
					break;
				case 57396:
					size = decoder.i();
					break;
				default:
					decoder.k();
					break;
			}
		}
		
	}
    public PaiImageInfo (){
        this.isPresent = true;
		this.height = 0;
		this.lng = 0;
		this.width = 0;
		this.lat = 0;
		this.size = "";
		this.url = "";
    }

    public PaiImageInfo (boolean isPresent){
        this.isPresent = isPresent;
		this.height = 0;
		this.lng = 0;
		this.width = 0;
		this.lat = 0;
		this.size = "";
		this.url = "";
    }


    public PaiImageInfo (boolean isPresent, int nothing){
        this.isPresent = isPresent;
		this.height = 0;
		this.lng = 0;
		this.width = 0;
		this.lat = 0;
		this.size = "";
		this.url = "";
    }
    
    /**
     * A null or empty array gives null; otherwise each non-null element becomes its DPObject at
     * the same index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(PaiImageInfo[] paiImageInfos){
        DPObject[] result = null;
        if (paiImageInfos != null && paiImageInfos.length > 0) {
	        result = new DPObject[paiImageInfos.length];
	        for (int i = 0, size = paiImageInfos.length; i < size; i++) {
                if (paiImageInfos[i] != null) {
                    result[i] = paiImageInfos[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Writes isPresent first and the -1 end tag last; the fields in between can appear in any
        // order because createFromParcel matches them by tag.
        dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);

		dest.writeInt(50542);
		dest.writeString(this.url);

		dest.writeInt(41374);
		dest.writeInt(this.lat);

		dest.writeInt(41764);
		dest.writeInt(this.lng);

		dest.writeInt(57396);
		dest.writeString(this.size);

		dest.writeInt(9759);
		dest.writeInt(this.height);

		dest.writeInt(11128);
		dest.writeInt(this.width);

        dest.writeInt(-1);
	}
}
