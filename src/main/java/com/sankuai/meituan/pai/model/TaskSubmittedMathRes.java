/*
 * Maps a response carrying code, msg, timestamp, a presence flag and a nested TaskSubmittedMath
 * payload to and from three forms: an Unarchiver stream, an Android Parcel and a DPObject. Both
 * readers walk key-value pairs and send each integer key to the one field it fills. Because of
 * that, the writer's key order need not match the reader's case order. writeToParcel puts each
 * field after its key and ends with -1, which is the only stop signal createFromParcel checks.
 * Every constructor gives each field a non-null default, so a stream that sets only some fields
 * still leaves usable values in the rest.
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

public class TaskSubmittedMathRes extends PaipaiRes
{
    public static final DecodingFactory<TaskSubmittedMathRes> DECODER = new DecodingFactory<TaskSubmittedMathRes>()
    {
        @Override

        public TaskSubmittedMathRes createInstance(int i)
        {
            // The factory's argument picks the variant: 35402 gives an instance marked present,
            // and any other value gives one whose isPresent is false.
            return (i == 35402) ? new TaskSubmittedMathRes() : new TaskSubmittedMathRes(false);
        }

        @Override

        public TaskSubmittedMathRes[] createArray(int i)
        {
            return new TaskSubmittedMathRes[i];
        }

    };

    @SerializedName("data")
    public TaskSubmittedMath data;
    
    public static final Parcelable.Creator<TaskSubmittedMathRes> CREATOR = new Parcelable.Creator<TaskSubmittedMathRes>()
    {
        @Override
        public TaskSubmittedMathRes createFromParcel(Parcel parcel)
        {
            // Starts from the no-argument constructor, so any field whose key never appears keeps
            // its default; for example, isPresent stays true and msg stays empty.
            TaskSubmittedMathRes obj = new TaskSubmittedMathRes();   

            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                } 
                
                switch (i)
                {
                case 61316: 
                	// The class loader is bound to TaskSubmittedMath so that readParcelable
                	// rebuilds the nested object as that type.
                	obj.data = (TaskSubmittedMath) parcel.readParcelable(new SingleClassLoader(TaskSubmittedMath.class));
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
                	// The flag travels as an int, and only an exact 1 reads back as true.
                	obj.isPresent = (parcel.readInt() == 1);
                    break;

                }
            }
            return obj;
        }
        

        @Override
        public TaskSubmittedMathRes[] newArray(int i)
        {
            return new TaskSubmittedMathRes[i];
        }
        
    };

    
    
    @Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            // Any value of zero or less from l() ends decoding and leaves the remaining fields as
            // the constructor or earlier keys set them.
            if (i <= 0) {
                return;
            } 
            
            switch (i)
            {
            case 61316: 
            	this.data = unarchiver.a(TaskSubmittedMath.DECODER);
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

                // Keys with no case here are handed to k(), so fields this class does not know do
                // not stop the loop.
                unarchiver.k();

            }
            
        }
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
        // Each value follows its key in the pairs that createFromParcel matches by key, and the
        // closing -1 must stay the last write for that reader to stop.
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
	
    public static DPObject[] toDpObjects(TaskSubmittedMathRes kbgroups[])
    {
        // A null or empty input gives null, not an empty array, while null entries become null
        // slots in a result of the same length.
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
        return new DPObject("TaskSubmittedMathRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", (this.data != null && this.data.isPresent) ? this.data.toDPObject() : null)
                .a();
    }
    
    public TaskSubmittedMathRes()
    {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The default payload is built at depth 0 and marked absent.
        this.data = new TaskSubmittedMath(false, 0);
    }
    
    public TaskSubmittedMathRes(boolean flag)
    {
        this.isPresent = flag;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new TaskSubmittedMath(false, 0);
    }
    
    public TaskSubmittedMathRes(boolean flag, int depth)
    {
        // Each level adds one before the check, so a chain stops at depth 12: called with 11,
        // depth becomes 12 and data is null.
        depth++;
        this.isPresent = flag;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = depth >= 12 ? null : new TaskSubmittedMath(false, depth);
    }
}
