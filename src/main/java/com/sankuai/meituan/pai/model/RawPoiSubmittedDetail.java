/*
 * Models one submitted point record: sixteen declared fields plus the inherited isPresent. It
 * moves the record through four forms: JSON via the Gson keys, a tagged archive read by decode, an
 * Android Parcel written by writeToParcel and read by CREATOR, and a DPObject built by toDPObject.
 * The archive and Parcel paths identify each field by the same integer tag, so a tag number must
 * stay identical across decode, createFromParcel and writeToParcel. Every constructor fills
 * strings with empty text, numbers with zero and submittedComps with an empty array, so fields the
 * input never mentions keep those defaults. Nested components are handled by RawPoiSubmittedComp's
 * own DECODER, CREATOR and toDPObjectArray.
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

public class RawPoiSubmittedDetail extends BasicModel{
    /**
     * The Gson keys equal the field names. The binary paths ignore them and use the integer tags
     * instead, so renaming a key changes only the JSON form.
     */
    @SerializedName("submittedComps")
    public RawPoiSubmittedComp[] submittedComps;

    @SerializedName("comment")
    public String comment;

    @SerializedName("status")
    public int status;

    @SerializedName("price")
    public String price;

    @SerializedName("income")
    public String income;

    @SerializedName("submitTime")
    public String submitTime;

    @SerializedName("taskId")
    public int taskId;

    /**
     * Latitude and longitude are plain ints and this class converts neither, so their integer form
     * is whatever the sender supplies.
     */
    @SerializedName("latitude")
    public int latitude;

    @SerializedName("longitude")
    public int longitude;

    @SerializedName("power")
    public int power;

    @SerializedName("phone")
    public String phone;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("categoryId")
    public int categoryId;

    @SerializedName("address")
    public String address;

    @SerializedName("pointName")
    public String pointName;

    @SerializedName("poiId")
    public int poiId;

    /**
     * Factory handed to the archive reader when this model is nested inside another, as
     * RawPoiSubmittedResp.decode does.
     */
    public static final DecodingFactory<RawPoiSubmittedDetail> DECODER = new DecodingFactory<RawPoiSubmittedDetail>() {
        @Override
        public RawPoiSubmittedDetail[] createArray(int length)
        {
            return new RawPoiSubmittedDetail[length];
        }


        @Override
        public RawPoiSubmittedDetail createInstance(int varId)
        {
            // A varId of 8484 yields an instance with isPresent true. Any other value, for example
            // 0, yields one with isPresent false, with the same empty defaults either way.
            if (varId == 8484)
                return new RawPoiSubmittedDetail();
            return new RawPoiSubmittedDetail(false);
        }
    };
    /**
     * Rebuilds an instance from the tag-value pairs that writeToParcel emits.
     */
    public static final Parcelable.Creator<RawPoiSubmittedDetail> CREATOR = new Parcelable.Creator<RawPoiSubmittedDetail>()
    {
        @Override
        public RawPoiSubmittedDetail[] newArray(int size)
        {
            return new RawPoiSubmittedDetail[size];
        }

        @Override
        public RawPoiSubmittedDetail createFromParcel(Parcel in)
        {
            // Starting from the no-argument constructor means isPresent begins true, and any field
            // whose tag is absent from the parcel keeps its empty or zero default.
            RawPoiSubmittedDetail rawPoiSubmittedDetail = new RawPoiSubmittedDetail();
            while (true)
            {
                // Each tag is followed by exactly one value, and the read call here must match the
                // write call for that tag. For example, 1343 is read with readInt because status
                // was written with writeInt, while 6336 is read with readString. A mismatch would
                // shift every later read. The -1 that writeToParcel writes last ends the loop.
                int i = in.readInt();
                if (i == -1)
                    return rawPoiSubmittedDetail;
                switch (i)
                {
                default:
                    break;
                case 415: //经度
                    rawPoiSubmittedDetail.longitude = in.readInt();
                    break;
                case 1343: //状态
                    rawPoiSubmittedDetail.status = in.readInt();
                    break;
                case 1607: //纬度
                    rawPoiSubmittedDetail.latitude = in.readInt();
                    break;
                case 2633: //是否存在
                    // The flag travels as an int: 1 becomes true, and 0 or any other value becomes
                    // false.
                    rawPoiSubmittedDetail.isPresent = in.readInt() == 1;
                    break;
                case 6336: //收入
                    rawPoiSubmittedDetail.income = in.readString();
                    break;
                case 8291: //地址
                    rawPoiSubmittedDetail.address = in.readString();
                    break;
                case 13310: //类型ID
                    rawPoiSubmittedDetail.categoryId = in.readInt();
                    break;
                case 15102: //任务Id
                    rawPoiSubmittedDetail.taskId = in.readInt();
                    break;
                case 15157: //电话
                    rawPoiSubmittedDetail.phone = in.readString();
                    break;
                case 22363: //poi ID
                    rawPoiSubmittedDetail.poiId = in.readInt();
                    break;
                case 36699: //电量
                    rawPoiSubmittedDetail.power = in.readInt();
                    break;
                case 41222: //点名称
                    rawPoiSubmittedDetail.pointName = in.readString();
                    break;
                case 46870: //价格
                    rawPoiSubmittedDetail.price = in.readString();
                    break;
                case 48947: //提交时间
                    rawPoiSubmittedDetail.submitTime = in.readString();
                    break;
                case 55034: //备注信息
                    rawPoiSubmittedDetail.comment = in.readString();
                    break;
                case 58829: //类型名称
                    rawPoiSubmittedDetail.categoryName = in.readString();
                    break;
                case 61284: //提交的组件
                    // Pairs with writeTypedArray in writeToParcel. Per the Parcel API, a null
                    // array written there comes back as null here rather than as an empty array.
                    rawPoiSubmittedDetail.submittedComps = in.createTypedArray(RawPoiSubmittedComp.CREATOR);
                    break;
                }
            }

        }
    };

    /**
     * Default instance: marked present, with every field at its empty or zero value. CREATOR
     * builds on this one.
     */
    public RawPoiSubmittedDetail() {
        this.isPresent = true;
        this.submittedComps = new RawPoiSubmittedComp[0];
        this.comment = "";
        this.status = 0;
        this.price = "";
        this.income = "";
        this.submitTime = "";
        this.taskId = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.power = 0;
        this.phone = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;

    }

    /**
     * Same defaults as the no-argument constructor, but lets the caller mark the instance absent.
     * DECODER calls it with false for any varId other than 8484.
     */
    public RawPoiSubmittedDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.submittedComps = new RawPoiSubmittedComp[0];
        this.comment = "";
        this.status = 0;
        this.price = "";
        this.income = "";
        this.submitTime = "";
        this.taskId = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.power = 0;
        this.phone = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;

    }

    /**
     * The flags argument is neither stored nor read, so this produces exactly what the
     * one-argument constructor does. RawPoiSubmittedResp calls it with values below 12.
     */
    public RawPoiSubmittedDetail(boolean isPresent, int flags) {
        this.isPresent = isPresent;
        this.submittedComps = new RawPoiSubmittedComp[0];
        this.comment = "";
        this.status = 0;
        this.price = "";
        this.income = "";
        this.submitTime = "";
        this.taskId = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.power = 0;
        this.phone = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;

    }
    /**
     * Converts element by element and keeps positions: [a, null, b] becomes [a.toDPObject(), null,
     * b.toDPObject()].
     */
    public static DPObject[] toDPObjectArray( RawPoiSubmittedDetail[] array) {
        DPObject dps[];
        // Both a null input and a zero-length input return null, not an empty array, so callers
        // must handle null.
        if (array != null && array.length > 0) {
            dps = new DPObject[array.length];
            for (int i = 0, n = array.length; i < n; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
        } else {
            dps = null;
        }
        return dps;
    }


    /**
     * Reads tag-value pairs into this instance until the value returned by l() is zero or
     * negative. Fields whose tags never appear keep their constructor defaults.
     */
    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int i = unarchiver.l();
            if (i <= 0)
                return;
            // These are the same tag numbers writeToParcel and CREATOR use, so adding a field
            // means adding its tag in all three places with matching value types.
            switch (i)
            {
            default:
                unarchiver.k();
                break;
            case 2633:
                this.isPresent = unarchiver.d();
                break;
            case 61284:
                // Nested components are built through RawPoiSubmittedComp.DECODER rather than by
                // this class.
                this.submittedComps = unarchiver.c(RawPoiSubmittedComp.DECODER);
                break;
            case 55034:
                this.comment = unarchiver.i();
                break;
            case 1343:
                this.status = unarchiver.e();
                break;
            case 46870:
                this.price = unarchiver.i();
                break;
            case 6336:
                this.income = unarchiver.i();
                break;
            case 48947:
                this.submitTime = unarchiver.i();
                break;
            case 15102:
                this.taskId = unarchiver.e();
                break;
            case 1607:
                this.latitude = unarchiver.e();
                break;
            case 415: //经度
                this.longitude = unarchiver.e();
                break;
            case 36699:
                this.power = unarchiver.e();
                break;
            case 15157:
                this.phone = unarchiver.i();
                break;
            case 58829:
                this.categoryName = unarchiver.i();
                break;
            case 13310:
                this.categoryId = unarchiver.e();
                break;
            case 8291:
                this.address = unarchiver.i();
                break;
            case 41222:
                this.pointName = unarchiver.i();
                break;
            case 22363:
                this.poiId = unarchiver.e();
                break;
            }
        }
    }

    /**
     * Builds a DPObject named RawPoiSubmittedDetail whose keys equal the field names, including
     * isPresent. The component array is first converted by RawPoiSubmittedComp.toDPObjectArray.
     */
    public DPObject toDPObject()
    {
        return new DPObject("RawPoiSubmittedDetail").c().b("isPresent", this.isPresent).b("submittedComps", RawPoiSubmittedComp.toDPObjectArray(submittedComps)).b("comment", this.comment).b("status", this.status).b("price", this.price).b("income", this.income).b("submitTime", this.submitTime).b("taskId", this.taskId).b("latitude", this.latitude).b("longitude", this.longitude).b("power", this.power).b("phone", this.phone).b("categoryName", this.categoryName).b("categoryId", this.categoryId).b("address", this.address).b("pointName", this.pointName).b("poiId", this.poiId).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Writes every field unconditionally as a tag followed by its value. CREATOR matches on
        // tags, so this order need not follow its switch order, but each tag's value type must
        // match.
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(61284);
        // Passing flags through lets each component write itself with the same Parcelable flags.
        parcel.writeTypedArray(submittedComps, flags);//提交的组件
        parcel.writeInt(55034);
        parcel.writeString(comment);//备注信息
        parcel.writeInt(1343);
        parcel.writeInt(status);//状态
        parcel.writeInt(46870);
        parcel.writeString(price);//价格
        parcel.writeInt(6336);
        parcel.writeString(income);
        parcel.writeInt(48947);
        parcel.writeString(submitTime);//提交时间
        parcel.writeInt(15102);
        parcel.writeInt(taskId);//任务Id
        parcel.writeInt(1607);
        parcel.writeInt(latitude);//纬度
        parcel.writeInt(415);
        parcel.writeInt(longitude);//经度
        parcel.writeInt(36699);
        parcel.writeInt(power);//电量
        parcel.writeInt(15157);
        parcel.writeString(phone);//电话
        parcel.writeInt(58829);
        parcel.writeString(categoryName);//类型名称
        parcel.writeInt(13310);
        parcel.writeInt(categoryId);//类型ID
        parcel.writeInt(8291);
        parcel.writeString(address);//地址
        parcel.writeInt(41222);
        parcel.writeString(pointName);//点名称
        parcel.writeInt(22363);
        parcel.writeInt(poiId);//poi ID
        // end-of-fields marker
        parcel.writeInt(-1);
    }
}
