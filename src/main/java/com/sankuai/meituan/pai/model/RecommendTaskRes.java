/*
 * Carries an array of Task objects under the data key and tag, next to the inherited isPresent,
 * timestamp, msg and code fields. It converts the response through the same archive, Parcel and
 * DPObject paths as the other response models. Task handles its own elements through Task.DECODER,
 * Task.CREATOR and Task.toDPObjectArray, while this class only frames the array with its tag.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class RecommendTaskRes extends PaipaiRes {
    @SerializedName("data")
    public Task[] data;

    public static final DecodingFactory<RecommendTaskRes> DECODER = new DecodingFactory<RecommendTaskRes>()
    {
        @Override
        public RecommendTaskRes[] createArray(int length)
        {
            return new RecommendTaskRes[length];
        }

        @Override
        public RecommendTaskRes createInstance(int varId)
        {
            // A varId of 62798 yields a present response. Any other value yields one with
            // isPresent false, and both start with an empty task array.
            if (varId == 62798)
                return new RecommendTaskRes();
            return new RecommendTaskRes(false);
        }
    };

    public static final Parcelable.Creator<RecommendTaskRes> CREATOR = new Parcelable.Creator<RecommendTaskRes>()
    {
        @Override
        public RecommendTaskRes[] newArray(int size)
        {
            return new RecommendTaskRes[size];
        }

        @Override
        public RecommendTaskRes createFromParcel(Parcel in)
        {
            // Starting from defaults means a parcel without tag 61316 leaves data as an empty
            // array rather than null.
            RecommendTaskRes recommendTaskRes = new RecommendTaskRes();
            while (true)
            {
                int i = in.readInt();
                if (i == -1)
                    return recommendTaskRes;
                switch (i)
                {
                default:
                    break;
                case 2633:
                    recommendTaskRes.isPresent = (in.readInt() == 1);
                    break;
                case 44483:
                    recommendTaskRes.code = in.readInt();
                    break;
                case 42880:
                    recommendTaskRes.msg = in.readString();
                    break;
                case 10847:
                    recommendTaskRes.timestamp = in.readLong();
                    break;
                case 61316:
                    // Matches writeTypedArray in writeToParcel. A null array written there is read
                    // back as null.
                    recommendTaskRes.data = in.createTypedArray(Task.CREATOR);
                    break;
                }
            }

        }
    };

    public RecommendTaskRes()
    {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    public RecommendTaskRes(boolean isPresent)
    {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    /**
     * The flags argument is not used. Unlike RawPoiSubmittedResp there is no flags + 1 test, and
     * data is always an empty array here.
     */
    public RecommendTaskRes(boolean isPresent, int flags)
    {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    public static DPObject[] toDPObjectArray(RecommendTaskRes[] array)
    {
        // A null or zero-length input returns null. Otherwise positions are kept, so a null
        // element becomes a null entry at the same index.
        if ((array == null) || (array.length <= 0))
            return null;
        DPObject[] dps = new DPObject[array.length];
        int n = array.length;
        for (int i = 0; i < n; i++)
        {
            if (array[i] != null)
            {
                dps[i] = array[i].toDPObject();
                continue;
            }
            dps[i] = null;
        }
        return dps;
    }

    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int i = unarchiver.l();
            if (i <= 0)
                return;
            // The same tags as createFromParcel and writeToParcel select the fields. The loop ends
            // when l() returns zero or a negative value.
            switch (i)
            {
            default:
                unarchiver.k();
                break;
            case 61316:
                this.data = unarchiver.c(Task.DECODER);
                break;
            case 2633:
                this.isPresent = unarchiver.d();
                break;
            case 44483:
                this.code = unarchiver.e();
                break;
            case 42880:
                this.msg = unarchiver.i();
                break;
            // As the last case it needs no break, but adding a case after it would require one.
            case 10847:
                this.timestamp = unarchiver.f();
            }
        }
    }

    @Override
    public DPObject toDPObject()
    {
        // Unlike RawPoiSubmittedResp there is no presence check: data always goes through
        // Task.toDPObjectArray, which receives the empty default array when nothing was decoded.
        return new DPObject("RecommendTaskRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", Task.toDPObjectArray(this.data)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // Each task is written by its own writeToParcel with the same flags, and must be read back
        // with Task.CREATOR, as createFromParcel does.
        parcel.writeTypedArray(this.data, flags);
        // end-of-fields marker
        parcel.writeInt(-1);
    }
}
