/*
 * Carries three string fields, attrs, name and code, plus the inherited presence flag, and
 * converts them between an Unarchiver stream, an Android Parcel and a DPObject. Both readers loop
 * over integer keys, each key choosing one field to fill, and stop at a terminator. writeToParcel
 * writes the same keys and closes with -1. Every constructor sets the strings to empty, so a field
 * missing from the input reads as an empty string rather than null. No field holds another model,
 * so nothing here builds nested objects.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class Template extends BasicModel
{
    public static final DecodingFactory<Template> DECODER = new DecodingFactory<Template>()
    {
        public Template createInstance(int i)
        {
            // 34191 yields an instance marked present; any other value yields one whose isPresent
            // is false.
            return (i == 34191) ? new Template() : new Template(false);
        }

        public Template[] createArray(int i)
        {
            return new Template[i];
        }

    };

    @SerializedName("attrs")
    public String attrs;
    @SerializedName("name")
    public String name;
    @SerializedName("code")
    public String code;
    
    
    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>()
    {
        public Template createFromParcel(Parcel parcel)
        {
            // Starts from the instance that is present by default, and each key found overwrites
            // one field.
            Template obj = new Template();
            while (true) {
                int i = parcel.readInt();
                
                if (i == -1) {
                	break;
                }
                switch (i)
                {
                case 24879: 
                    obj.attrs = parcel.readString();
                    break;

                case 44483: 
                    // code is a String in this class, read with readString to match the
                    // writeString in writeToParcel.
                    obj.code = parcel.readString();
                    break;

                case 31416: 
                    obj.name = parcel.readString();
                    break;

                case 2633: 
                    // Only a stored 1 gives true.
                    obj.isPresent = parcel.readInt() == 1;
                    break;

                }
            }
            return obj;
        }

        public Template[] newArray(int i)
        {
            return new Template[i];
        }

    };
    
    @Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            
            // When l() returns zero or less, the loop ends.
            if (i <= 0) {
                return;
            }
            switch (i)
            {
            case 24879: 
                this.attrs = unarchiver.i();
                break;

            case 44483: 
                this.code = unarchiver.i();
                break;

            case 31416: 
                this.name = unarchiver.i();
                break;

            case 2633: 
                this.isPresent = unarchiver.d();
                break;

            default:

                // Keys with no case are sent to k(), and decoding goes on.
                unarchiver.k();

            }
        }
	}
    
    @Override
	public void writeToParcel(Parcel parcel, int i) {
        // The key order here need not match the reader's cases because the reader matches by key;
        // the trailing -1 is what ends its loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(24879);
        parcel.writeString(this.attrs);
        parcel.writeInt(31416);
        parcel.writeString(this.name);
        parcel.writeInt(44483);
        parcel.writeString(this.code);
        
        parcel.writeInt(-1);
	}
    
    public static DPObject[] toDpObjects(Template kbgroups[])
    {
        // Null or empty input returns null, and null elements become null slots.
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
        return new DPObject("Template").d()
                .b("isPresent", this.isPresent)
                .b("attrs", this.attrs)
                .b("name", this.name)
                .b("code", this.code)
                .a();
    }

    public Template()
    {
        this.isPresent = true;
        this.attrs = "";
        this.name = "";
        this.code = "";
    }

    public Template(boolean flag)
    {
        this.isPresent = flag;
        this.attrs = "";
        this.name = "";
        this.code = "";
    }

    public Template(boolean flag, int depth)
    {
        this.isPresent = flag;
        this.attrs = "";
        this.name = "";
        this.code = "";
    }
}
