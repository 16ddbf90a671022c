/*
 * Holds one task's point of interest (two int coordinates, address, name and id) and converts it
 * between an Unarchiver stream, an Android Parcel and a DPObject. decode fills fields from the
 * stream, writeToParcel and CREATOR carry them as int tag and value pairs ended by -1, and
 * toDPObject copies them into a DPObject. Every constructor starts the fields at zero or empty
 * strings and differs only in how isPresent is set. Both readers overwrite only the fields whose
 * tag they meet, so a missing field keeps its constructor default.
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

public class TaskPoi extends BasicModel  {

	/**
	 * createInstance returns a present instance only when its argument equals the one constant
	 * checked here; any other argument gives an instance with isPresent false.
	 */
	public static final DecodingFactory<TaskPoi> DECODER = new DecodingFactory<TaskPoi>() {

	    public TaskPoi[] createArray(int i) {
	        return new TaskPoi[i];
	    }

	    public TaskPoi createInstance(int i) {
	        if (i == 62962) {
	            return new TaskPoi();
	        } else {
	            return new TaskPoi(false);
	        }
	    }
	};

	/**
	 * lng and lat stay 0 when no input supplies them; Gson maps each field to the JSON key named
	 * in its annotation.
	 */
	@SerializedName("lng")
	public int lng;

	@SerializedName("lat")
	public int lat;

	@SerializedName("address")
	public String address;

	@SerializedName("poiName")
	public String poiName;

	@SerializedName("poiId")
	public long poiId;

    /**
     * CREATOR starts from this constructor, so any field whose tag is missing from the parcel
     * keeps these values.
     */
    public TaskPoi() {
        isPresent = true;
        lng = 0x0;
        lat = 0x0;
        address = "";
        poiName = "";
        poiId = 0;
    }

    public TaskPoi(boolean flag) {
        isPresent = flag;
        lng = 0x0;
        lat = 0x0;
        address = "";
        poiName = "";
        poiId = 0;
    }

    @Override
    public void decode(Unarchiver reader)
        throws ArchiveException {
        // Loops until l returns zero or less. Each positive value that matches a case sets one
        // field, and any other positive value goes to the default branch, which calls k and
        // continues. A key that appears twice keeps its last value, and a missing key leaves the
        // constructor default.
        do {
            int memberHash = reader.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    default:
                        reader.k();
                        break;

                    case 41764: 
                        lng = reader.e();
                        break;

                    case 41374:
                        lat = reader.e();
                        break;

                    case 8291:
                        address = reader.i();
                        break;

                    case 22363:
                        poiId = reader.f();
                        break;

                    case 33765:
                        poiName = reader.i();
                        break;

                    case 2633: 
                        isPresent = reader.d();
                        break;
                }
            } else {
                return;
            }
        } while (true);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field goes out as an int tag followed by its value, and -1 closes the object.
        // isPresent is sent as 1 or 0. CREATOR matches by tag, so the order of the pairs may
        // change, but each value must directly follow its own tag and match the type its case
        // reads, such as a long after 22363.
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(41764);
        parcel.writeInt(lng);
        parcel.writeInt(41374);
        parcel.writeInt(lat);
        parcel.writeInt(8291);
        parcel.writeString(address);
        parcel.writeInt(33765);
        parcel.writeString(poiName);
        parcel.writeInt(22363);
        parcel.writeLong(poiId);
        parcel.writeInt(-1);
    }

    public static final Parcelable.Creator<TaskPoi> CREATOR = new Parcelable.Creator<TaskPoi>(){
    		@Override
        public TaskPoi createFromParcel(Parcel parcel) {
            TaskPoi gtaskPoi = new TaskPoi();
            // flag never changes, so isPresent becomes true only when the stored int is exactly 1;
            // 0 or any other value gives false.
            boolean flag = true;
            while (true) {
                // Reads tag and value pairs until it meets the -1 that writeToParcel writes last,
                // then returns the filled object.
                int tag = parcel.readInt();
                if (tag != -1) {
                    switch (tag) {
                        case 2633: 
                            boolean value;
                            if (parcel.readInt() == 1) {
                                value = flag;
                            } else {
                                value = false;
                            }
                            gtaskPoi.isPresent = value;
                            break;

                        case 41764: 
                            gtaskPoi.lng = parcel.readInt();
                            break;

                        case 41374: 
                            gtaskPoi.lat = parcel.readInt();
                            break;

                        case 8291: 
                            gtaskPoi.address = parcel.readString();
                            break;

                        case 33765: 
                            gtaskPoi.poiName = parcel.readString();
                            break;

                        case 22363:
                            gtaskPoi.poiId = parcel.readLong();
                            break;
                    }
                    continue;
                } else {
                	return gtaskPoi;
                }
            }
            
        }

        @Override
        public TaskPoi[] newArray(int i) {
            return new TaskPoi[i];
        }
    };

    public static DPObject[] toDPObjectArray(TaskPoi[] pois) {
        // Null or zero-length input returns null, not an empty array. Otherwise length and
        // positions are kept and null entries stay null; for example, [p, null] gives
        // [p.toDPObject(), null].
        if (pois == null || pois.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[pois.length];
        int len = pois.length; 
        for(int i = 0; i<len; i++)
        {
        	if (pois[i] != null) {
                objects[i] = pois[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Each field is passed under its own Java field name; the long poiId goes through d, while
        // the other fields go through b.
        return new DPObject("TaskPoi").d().b("isPresent", isPresent).b("lng", lng).b("lat", lat).b("address", address).b("poiName", poiName).d("poiId", poiId).a();
    }

    /**
     * The int argument is not used; the result is the same as TaskPoi(flag).
     */
    public TaskPoi(boolean flag, int i) {
        isPresent = flag;
        lng = 0x0;
        lat = 0x0;
        address = "";
        poiName = "";
        poiId = 0;
    }
}
