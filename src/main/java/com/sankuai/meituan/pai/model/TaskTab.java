/*
 * Holds a tab name with an array of TaskComp entries and converts it between an Unarchiver stream,
 * an Android Parcel and a DPObject. The two readers loop over keyed values until a terminator,
 * filling tab, compList or the presence flag by key. Any field whose key is absent keeps its
 * constructor default. The array is read through TaskComp's own DECODER and CREATOR, so its
 * element format is defined in that class. Every constructor sets compList to an empty array and
 * tab to an empty string rather than null.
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

public class TaskTab extends BasicModel
{
    public static final DecodingFactory<TaskTab> DECODER = new DecodingFactory<TaskTab>()
    {
        public TaskTab createInstance(int i)
        {
            // 63527 gives an instance marked present; any other argument gives one whose isPresent
            // is false.
            return (i == 63527) ? new TaskTab() : new TaskTab(false);
        }

        public TaskTab[] createArray(int i)
        {
            return new TaskTab[i];
        }

    };

    @SerializedName("compList")
    public TaskComp[] compList;
    @SerializedName("tab")
    public String tab;
    
    public static final Parcelable.Creator<TaskTab> CREATOR = new Parcelable.Creator<TaskTab>()
    {
        public TaskTab createFromParcel(Parcel parcel)
        {
            // Keys that never appear leave the defaults of this no-argument instance, so compList
            // stays an empty array and isPresent stays true.
            TaskTab obj = new TaskTab();
            while (true) {
                int i = parcel.readInt();
                
                if (i == -1) {
                	break;
                }
                switch (i)
                {
                case 49044: 
                    obj.tab = parcel.readString();
                    break;

                case 26747: 
                    // createTypedArray uses TaskComp.CREATOR, which pairs with writeTypedArray on
                    // the writing side.
                    obj.compList = parcel.createTypedArray(TaskComp.CREATOR);
                    break;

                case 2633: 
                    // Only an exact 1 reads back as true.
                    obj.isPresent = parcel.readInt() == 1;
                    break;

                }
            }
            return obj;
        }

        public TaskTab[] newArray(int i)
        {
            return new TaskTab[i];
        }

    };

    
    @Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            
            // A value of zero or less from l() ends decoding.
            if (i <= 0) {
                return;
            }
            switch (i)
            {
            case 49044: 
                this.tab = unarchiver.i();
                break;

            case 26747: 
                this.compList = unarchiver.c(TaskComp.DECODER);
                break;

            case 2633: 
                this.isPresent = unarchiver.d();
                break;

            default:

                // Unmatched keys are passed to k(), and decoding continues with the next key.
                unarchiver.k();

            }
            
        }

	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
        // Writes isPresent, compList and tab as key-value pairs; the reader matches by key, so
        // this order can differ from its case order, but -1 must come last.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(26747);
        parcel.writeTypedArray(this.compList, i);
        parcel.writeInt(49044);
        parcel.writeString(this.tab);
        parcel.writeInt(-1);
	}
	
    public static DPObject[] toDpObjects(TaskTab kbgroups[])
    {
        // Null or empty input returns null, and null elements stay null in an output of the same
        // length.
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
        return new DPObject("TaskTab").d()
                .b("isPresent", this.isPresent)
                .b("compList", TaskComp.toDPObjects(this.compList))
                .b("tab", this.tab)
                .a();
    }

    public TaskTab()
    {
        this.isPresent = true;
        this.compList = new TaskComp[0];
        this.tab = "";
    }

    public TaskTab(boolean flag)
    {
        this.isPresent = flag;
        this.compList = new TaskComp[0];
        this.tab = "";
    }

    public TaskTab(boolean flag, int depth)
    {
        this.isPresent = flag;
        this.compList = new TaskComp[0];
        this.tab = "";
    }
}
