/*
 * Holds two money amounts as strings and a nested UserPunishInfoDo, and converts them between an
 * Unarchiver stream, an Android Parcel and a DPObject. The readers dispatch on integer keys and
 * stop at a terminator, and the writer emits key-value pairs closed by -1. The nested object is
 * decoded through UserPunishInfoDo.DECODER and parcelled through a SingleClassLoader bound to that
 * class. In the DPObject form it is included only when its isPresent flag is set. Every
 * constructor gives each field a non-null default with the nested model marked absent, and the
 * depth constructor limits how deep that nesting goes.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class UserLogoutInfoDataDo extends BasicModel
{
    public static final DecodingFactory<UserLogoutInfoDataDo> DECODER = new DecodingFactory<UserLogoutInfoDataDo>()
    {
        @Override

        public UserLogoutInfoDataDo createInstance(int i)
        {
            // 57882 gives an instance marked present; any other argument gives one whose isPresent
            // is false.
            return (i == 57882) ? new UserLogoutInfoDataDo() : new UserLogoutInfoDataDo(false);
        }

        @Override

        public UserLogoutInfoDataDo[] createArray(int i)
        {
            return new UserLogoutInfoDataDo[i];
        }

    };

    @SerializedName("notSettleMoney")
    public String notSettleMoney;
    @SerializedName("userPunishInfoData")
    public UserPunishInfoDo userPunishInfoData;
    @SerializedName("cannotPayMoney")
    public String cannotPayMoney;
    
    public static final Parcelable.Creator<UserLogoutInfoDataDo> CREATOR = new Parcelable.Creator<UserLogoutInfoDataDo>()
    {
        @Override
        public UserLogoutInfoDataDo createFromParcel(Parcel parcel)
        {
            // Fields whose keys never appear keep the defaults of the no-argument constructor,
            // including a UserPunishInfoDo marked absent.
            UserLogoutInfoDataDo obj = new UserLogoutInfoDataDo();   

            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                } 
                
                switch (i)
                { 
                case 17873: 
                	// The SingleClassLoader bound to UserPunishInfoDo lets readParcelable rebuild
                	// the nested object as that type.
                	obj.userPunishInfoData = (UserPunishInfoDo) parcel.readParcelable(new SingleClassLoader(UserPunishInfoDo.class));
                    break;

                case 40915: 
                	obj.notSettleMoney = parcel.readString();
                    break;

                case 50047: 
                	obj.cannotPayMoney = parcel.readString();
                    break;
                	
                case 2633: 
                	// Only a stored 1 reads back as true.
                	obj.isPresent = (parcel.readInt() == 1);
                    break;
                    
                }
            }
            return obj;
        }

        @Override
        public UserLogoutInfoDataDo[] newArray(int i)
        {
            return new UserLogoutInfoDataDo[i];
        }
        
    };

    @Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		
		   while (true) 
		   {

               int i = unarchiver.l();
               // Decoding ends on any key of zero or less.
               if(i <= 0)
                   return;
               switch(i)
               {
               case 2633: 
                   this.isPresent = unarchiver.d();
                   break;

               case 50047: 
                   this.cannotPayMoney = unarchiver.i();
                   break;

               case 40915: 
                   this.notSettleMoney = unarchiver.i();
                   break;

               case 17873: 
                   this.userPunishInfoData = unarchiver.a(UserPunishInfoDo.DECODER);
                   break;

               default:
                   // Unknown keys go to k(), so known keys that come after them are still reached.
                   unarchiver.k();
                   break;
               }
           }
		   
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
        // The pair order differs from the reader's case order, which works because matching is by
        // key; -1 must stay the final write.
        parcel.writeInt(2633);
        parcel.writeInt((this.isPresent ? 1 : 0));

        parcel.writeInt(40915);
        parcel.writeString(this.notSettleMoney);

        parcel.writeInt(17873);
        parcel.writeParcelable(this.userPunishInfoData, i);
        
        parcel.writeInt(50047);
        parcel.writeString(this.cannotPayMoney);
        
        parcel.writeInt(-1);
	}
	
    public static DPObject[] toDpObjects(UserLogoutInfoDataDo kbgroups[])
    {
        // Null or empty input returns null, and null elements map to null.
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

    public DPObject toDPObject()
    {
        return new DPObject("UserLogoutInfoDataDo").d()
                .b("isPresent", this.isPresent)
                .b("notSettleMoney", this.notSettleMoney)
                .b("userPunishInfoData", this.userPunishInfoData.isPresent ? this.userPunishInfoData.toDPObject() : null)
                .b("cannotPayMoney", this.cannotPayMoney)
                .a();
    }
    
    public UserLogoutInfoDataDo()
    {
        this.isPresent = true;
        this.notSettleMoney = "";
        // The nested default starts its depth count at 0.
        this.userPunishInfoData = new UserPunishInfoDo(false, 0);
        this.cannotPayMoney = "";
    }
    
    public UserLogoutInfoDataDo(boolean flag)
    {
        this.isPresent = flag;
        this.notSettleMoney = "";
        this.userPunishInfoData = new UserPunishInfoDo(false, 0);
        this.cannotPayMoney = "";
    }
    
    public UserLogoutInfoDataDo(boolean flag, int depth)
    {
        depth++;
        this.isPresent = flag;
        this.notSettleMoney = "";
        // depth is raised before the test, so nesting stops at 12: called with 11, depth becomes
        // 12 and userPunishInfoData is null.
        this.userPunishInfoData = depth >= 12 ? null : new UserPunishInfoDo(false, depth);
        this.cannotPayMoney = "";
    }

}
