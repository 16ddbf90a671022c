/*
 * Wraps a UserLogoutInfoDataDo payload together with the code, msg, timestamp and presence fields
 * it inherits. It moves the whole response between an Unarchiver stream, an Android Parcel and a
 * DPObject. Both readers take integer keys one at a time, fill the matching field and stop at a
 * terminator, leaving fields with no key at their constructor defaults. writeToParcel emits every
 * field as a key-value pair and ends with -1. The payload is handled by UserLogoutInfoDataDo's own
 * DECODER, parcel code and toDPObject, so this class only frames it.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class UserLogoutResDo extends PaipaiRes
{
    public static final DecodingFactory<UserLogoutResDo> DECODER = new DecodingFactory<UserLogoutResDo>()
    {
        public UserLogoutResDo createInstance(int i)
        {
            // 11769 yields an instance marked present; any other argument yields one whose
            // isPresent is false.
            return (i == 11769) ? new UserLogoutResDo() : new UserLogoutResDo(false);
        }

        public UserLogoutResDo[] createArray(int i)
        {
            return new UserLogoutResDo[i];
        }

    };

    @SerializedName("data")
    public UserLogoutInfoDataDo data;

    
    public static final Parcelable.Creator<UserLogoutResDo> CREATOR = new Parcelable.Creator<UserLogoutResDo>()
    {
        @Override
        public UserLogoutResDo createFromParcel(Parcel parcel)
        {
            // Keys that are absent from the parcel leave this instance's defaults in place, such
            // as a payload marked absent and an empty msg.
            UserLogoutResDo obj = new UserLogoutResDo();   

            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                } 
                
                switch (i)
                {
                case 61316: 
                	// Reading the payload with a loader bound to UserLogoutInfoDataDo makes
                	// readParcelable produce that type.
                	obj.data = (UserLogoutInfoDataDo) parcel.readParcelable(new SingleClassLoader(UserLogoutInfoDataDo.class));
                    break;

                case 44483: 
                	obj.code = parcel.readInt();
                    break;

                case 42880: 
                	obj.msg = parcel.readString();
                    break;

                case 10847: 
                	obj.timestamp = parcel.readLong();
                    break;

                case 2633: 
                	// Only a stored 1 gives true.
                	obj.isPresent = (parcel.readInt() == 1);
                    break;
                    
                }
            }
            return obj;
        }

        @Override
        public UserLogoutResDo[] newArray(int i)
        {
            return new UserLogoutResDo[i];
        }
        
    };

    @Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            // A key of zero or less ends decoding.
            if (i <= 0) {
                return;
            } 
            
            switch (i)
            {
            case 61316: 
            	this.data = unarchiver.a(UserLogoutInfoDataDo.DECODER);
                break;

            case 44483: 
            	this.code = unarchiver.e();
                break;

            case 42880: 
            	this.msg = unarchiver.i();
                break;

            case 10847: 
            	this.timestamp = unarchiver.f();
                break;

            case 2633: 
            	this.isPresent = unarchiver.d();
                break;

            default:

                // Keys with no case are handed to k(), and the loop continues.
                unarchiver.k();

            }
            
        }
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {

        // Written as key-value pairs in an order the reader need not follow, since it matches by
        // key; the trailing -1 ends its loop.
        parcel.writeInt(2633);
        parcel.writeInt((this.isPresent ? 1 : 0));
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, i);

        parcel.writeInt(-1);
	}
	
    public static DPObject[] toDpObjects(UserLogoutResDo kbgroups[])
    {
        // Null or empty input gives null, and null elements give null slots.
        if(kbgroups == null || kbgroups.length == 0)
            return null;
        DPObject dpobjs[] = new DPObject[kbgroups.length];
        for(int i = 0; i < kbgroups.length; i++)
            if(kbgroups[i] != null)
                dpobjs[i] = kbgroups[i].toDPObject();
            else
                dpobjs[i] = null;

        return dpobjs;
    }

    @Override
    public DPObject toDPObject()
    {
        return new DPObject("UserLogoutResDo").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }
    
    public UserLogoutResDo()
    {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The default payload starts at depth 0 and is marked absent.
        this.data = new UserLogoutInfoDataDo(false, 0);
    }
    
    public UserLogoutResDo(boolean flag)
    {
        this.isPresent = flag;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserLogoutInfoDataDo(false, 0);
    }
    
    public UserLogoutResDo(boolean flag, int depth)
    {
        // depth is incremented before the test, so a chain stops at 12: called with 11, depth
        // becomes 12 and data is null.
        depth++;
        this.isPresent = flag;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = depth >= 12 ? null : new UserLogoutInfoDataDo(false, depth);
    }
}
