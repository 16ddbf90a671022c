/*
 * Carries a user's real name, user name, mobile, avatar url, grade, identify status and zbUserId,
 * and converts them between an Unarchiver stream, a DPObject and an Android Parcel. decode and
 * createFromParcel both loop over int keys and assign the field each key names, and writeToParcel
 * writes those same keys. A key added to one path must therefore be added to the others with the
 * same value type. Unlike the other fields, zbUserId is set by no constructor and starts at Java's
 * default 0.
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

public class PaiPaiUserInfo extends BasicModel {

    public static final DecodingFactory<PaiPaiUserInfo> DECODER = new DecodingFactory<PaiPaiUserInfo>() {
        @Override
        public PaiPaiUserInfo[] createArray(int size) {
            return new PaiPaiUserInfo[size];
        }

        @Override
        public PaiPaiUserInfo createInstance(int type) {
            // Type 8216 gives an instance with isPresent true; any other type gives one with
            // isPresent false, with every other field at its default.
            return type == 8216?
            new PaiPaiUserInfo():new PaiPaiUserInfo(false);
        }
    };//end DECODER
    @SerializedName("realName")
    public String realName;
    @SerializedName("userName")
    public String userName;
    @SerializedName("mobile")
    public String mobile;
    /**
     * Held as a plain int in every format; the values it can take are not defined here.
     */
    @SerializedName("identifyStatus")
    public int identifyStatus;
    @SerializedName("grade")
    public int grade;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    /**
     * Uses key 29324 in both the archive and the Parcel.
     */
    @SerializedName("zbUserId")
    public int zbUserId;
    public static final Parcelable.Creator<PaiPaiUserInfo> CREATOR = new Parcelable.Creator<PaiPaiUserInfo>() {


        @Override
        public PaiPaiUserInfo createFromParcel(android.os.Parcel source) {
			// A fresh default instance means keys absent from the parcel leave the strings at ""
			// and the ints at 0.
			PaiPaiUserInfo obj = new PaiPaiUserInfo();

			// Stops only at -1; each recognised tag is followed by a String or an int, read with
			// the matching Parcel call.
			while (true) {
				int i = source.readInt();
				if (i == -1) break;
				switch (i) {

					case 3308:
							obj.userName = source.readString();
							break;
					case 47671:
							obj.grade = source.readInt();
							break;
					case 34289:
							obj.realName = source.readString();
							break;
					case 20712:
							obj.mobile = source.readString();
							break;
					case 2633:
							obj.isPresent = source.readInt() == 1;
							break;
					case 34597:
							obj.avatarUrl = source.readString();
							break;
					case 65160:
							obj.identifyStatus = source.readInt();
							break;
					case 29324:
							obj.zbUserId = source.readInt();
							break;

				}
			}

			return obj;

    	}

        @Override
        public PaiPaiUserInfo[] newArray(int size) {
            return new PaiPaiUserInfo[size];
        }

    };


    public DPObject toDPObject() {

		// Writes all eight fields, isPresent included, under the same names their JSON keys use.
		return new DPObject("PaiPaiUserInfo").c().b("isPresent", this.isPresent).b("realName", this.realName)
				.b("avatarUrl", this.avatarUrl).b("identifyStatus", this.identifyStatus)
				.b("grade", this.grade).b("mobile", this.mobile)
				.b("userName", this.userName).b("zbUserId", this.zbUserId).a();
	}
    
    
    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {

		// Keeps reading while decoder.l() returns a positive key; string fields use decoder.i(),
		// int fields use decoder.e(), and unlisted keys go to the default branch.
		while (true) {
			int i = decoder.l();
			if (i <= 0)
				break;
			switch (i) {

				case 3308:
					userName = decoder.i();
					break;
				case 47671:
					grade = decoder.e();
					break;
				case 34289:
					realName = decoder.i();
					break;
				case 20712:
					mobile = decoder.i();
					break;
				case 2633:
					isPresent = decoder.d();
					break;
				case 34597:
					avatarUrl = decoder.i();
					break;
				case 65160:
					identifyStatus = decoder.e();
					break;
				case 29324:
					zbUserId = decoder.e();
					break;
				default:
					decoder.k();
					break;
			}
		}
		
	}
    public PaiPaiUserInfo (){
        this.isPresent = true;
		this.realName = "";
		this.avatarUrl = "";
		this.identifyStatus = 0;
		this.grade = 0;
		this.mobile = "";
		this.userName = "";
    }

    public PaiPaiUserInfo (boolean isPresent){
        this.isPresent = isPresent;
		this.realName = "";
		this.avatarUrl = "";
		this.identifyStatus = 0;
		this.grade = 0;
		this.mobile = "";
		this.userName = "";
    }


    /**
     * The int parameter is ignored.
     */
    public PaiPaiUserInfo (boolean isPresent, int nothing){
        this.isPresent = isPresent;
		this.realName = "";
		this.avatarUrl = "";
		this.identifyStatus = 0;
		this.grade = 0;
		this.mobile = "";
		this.userName = "";
    }
    
    /**
     * Null or empty input returns null; otherwise the output has the same length, and null
     * elements are left null.
     */
    public static DPObject[] toDPObjectArray(PaiPaiUserInfo[] paiPaiUserInfos){
        DPObject[] result = null;
        if (paiPaiUserInfos != null && paiPaiUserInfos.length > 0) {
	        result = new DPObject[paiPaiUserInfos.length];
	        for (int i = 0, size = paiPaiUserInfos.length; i < size; i++) {
                if (paiPaiUserInfos[i] != null) {
                    result[i] = paiPaiUserInfos[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Writes eight tag-value pairs and then -1; createFromParcel looks up each tag, so the
        // order here is free, but every tag needs a case there that reads the same type.
        dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);

		dest.writeInt(34289);
		dest.writeString(this.realName);

		dest.writeInt(34597);
		dest.writeString(this.avatarUrl);

		dest.writeInt(65160);
		dest.writeInt(this.identifyStatus);

		dest.writeInt(47671);
		dest.writeInt(this.grade);

		dest.writeInt(20712);
		dest.writeString(this.mobile);

		dest.writeInt(3308);
		dest.writeString(this.userName);

		dest.writeInt(29324);
		dest.writeInt(this.zbUserId);

        dest.writeInt(-1);
	}
}
