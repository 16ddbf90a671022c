/*
 * A model bundling a user id, a point count, a head image string, a GrowthSignInView and six
 * arrays: five of UserGrowthTask and one of PointProductDetail. It moves through Android Parcels,
 * archive decoding and DPObject building in the same way as the other models here. writeToParcel
 * and createFromParcel must agree on every integer tag and value type, and the parcel ends with
 * -1. Construction fills every field with empty or zero defaults. The depth-taking constructor
 * passes a counter into the nested GrowthSignInView so that chains of default objects stop
 * growing.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class DailyBenefitActivity extends BasicModel {
    public static final Parcelable.Creator<DailyBenefitActivity> CREATOR = new Parcelable.Creator<DailyBenefitActivity>() {
        public DailyBenefitActivity[] newArray(int n) {
            return new DailyBenefitActivity[n];
        }

        // Starts from a default instance, then overwrites only the fields whose tags appear before
        // the -1 terminator. An unexpected tag matches no case.
        public DailyBenefitActivity createFromParcel(Parcel parcel) {
            DailyBenefitActivity obj = new DailyBenefitActivity();
            for (;;) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 57453:
                        // userId is a long on both sides, because writeToParcel uses writeLong for
                        // tag 57453.
                        obj.userId = parcel.readLong();
                        break;
                    case 62972:
                        obj.extraRewardTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 21528:
                        // Rebuilds the nested object written by writeParcelable under tag 21528,
                        // using a SingleClassLoader given the GrowthSignInView class.
                        obj.signInViewDo = (GrowthSignInView) parcel.readParcelable(new SingleClassLoader(GrowthSignInView.class));
                        break;
                    case 21454:
                        obj.point = parcel.readInt();
                        break;
                    case 21124:
                        obj.dailyTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 17726:
                        obj.productList = parcel.createTypedArray(PointProductDetail.CREATOR);
                        break;
                    case 9752:
                        obj.monthlyTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 10916:
                        obj.headImg = parcel.readString();
                        break;
                    case 36416:
                        obj.deadlineTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 2633:
                        // Only 1 maps to true, matching the 1/0 written by writeToParcel.
                        obj.isPresent = (parcel.readInt() == 1);
                        break;
                    case 1008:
                        obj.freshmanTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                }
            }
            return obj;
        }
    };

    public static final DecodingFactory<DailyBenefitActivity> DECODER = new DecodingFactory<DailyBenefitActivity>() {
        @Override
        public DailyBenefitActivity[] createArray(int size) {
            return new DailyBenefitActivity[size];
        }

        @Override
        public DailyBenefitActivity createInstance(int type) {
            // Type 42580 gives an instance with isPresent true. Any other type gives one with
            // isPresent false and identical defaults.
            if (type == 42580) {
                return new DailyBenefitActivity();
            } else {
                return new DailyBenefitActivity(false);
            }
        }
    };

    /**
     * The five UserGrowthTask arrays all use UserGrowthTask.CREATOR for parcels,
     * UserGrowthTask.DECODER for archives and UserGrowthTask.toDPObjectArray for DPObjects. Only
     * their tags and names differ.
     */
    @SerializedName("extraRewardTaskViewList")
    public UserGrowthTask[] extraRewardTaskViewList;

    @SerializedName("deadlineTaskViewList")
    public UserGrowthTask[] deadlineTaskViewList;

    @SerializedName("productList")
    public PointProductDetail[] productList;

    @SerializedName("headImg")
    public String headImg;

    @SerializedName("point")
    public int point;

    @SerializedName("userId")
    public long userId;

    @SerializedName("freshmanTaskViewList")
    public UserGrowthTask[] freshmanTaskViewList;

    /**
     * toDPObject writes null for this field unless its isPresent flag is true.
     */
    @SerializedName("signInViewDo")
    public GrowthSignInView signInViewDo;

    @SerializedName("monthlyTaskViewList")
    public UserGrowthTask[] monthlyTaskViewList;

    @SerializedName("dailyTaskViewList")
    public UserGrowthTask[] dailyTaskViewList;

    /**
     * Every array starts zero-length and headImg starts as an empty string, so none of these
     * fields is null after construction.
     */
    public DailyBenefitActivity() {
        this.isPresent = true;
        this.extraRewardTaskViewList = new UserGrowthTask[0];
        this.deadlineTaskViewList = new UserGrowthTask[0];
        this.productList = new PointProductDetail[0];
        this.headImg = "";
        this.point = 0;
        this.userId = 0L;
        this.freshmanTaskViewList = new UserGrowthTask[0];
        // The placeholder is built with (false, 0), the same arguments used by the one-argument
        // constructor.
        this.signInViewDo = new GrowthSignInView(false, 0);
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    public DailyBenefitActivity(boolean isPresent) {
        this.isPresent = isPresent;
        this.extraRewardTaskViewList = new UserGrowthTask[0];
        this.deadlineTaskViewList = new UserGrowthTask[0];
        this.productList = new PointProductDetail[0];
        this.headImg = "";
        this.point = 0;
        this.userId = 0L;
        this.freshmanTaskViewList = new UserGrowthTask[0];
        this.signInViewDo = new GrowthSignInView(false, 0);
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    /**
     * Returns null for a null or empty array. Otherwise each slot is converted in place, and null
     * entries are kept as null.
     */
    public static DPObject[] toDPObjectArray(DailyBenefitActivity[] array) {
        DPObject[] dpList = null;
        if (array != null && array.length > 0) {
            dpList = new DPObject[array.length];
            int length = array.length;
            for (int u = 0; u < length; u++) {
                if (array[u] != null) {
                    dpList[u] = array[u].toDPObject();
                } else {
                    dpList[u] = null;
                }
            }
        }
        return dpList;
    }

    /**
     * The incremented depth goes to the GrowthSignInView constructor. Once it reaches 12 the field
     * is left null instead. For example, a call with depth 0 passes 1 on, while a call with depth
     * 11 reaches 12 and stores null.
     */
    public DailyBenefitActivity(boolean isPresent, int depth) {
        ++depth;
        this.isPresent = isPresent;
        this.extraRewardTaskViewList = new UserGrowthTask[0];
        this.deadlineTaskViewList = new UserGrowthTask[0];
        this.productList = new PointProductDetail[0];
        this.headImg = "";
        this.point = 0;
        this.userId = 0L;
        this.freshmanTaskViewList = new UserGrowthTask[0];
        this.signInViewDo = ((depth < 12)? new GrowthSignInView(false, depth):null);
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key;
            key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 57453:
                    // userId is read through its own decoder call, separate from the int fields
                    // point and isPresent.
                    this.userId = decoder.f();
                    break;
                case 62972:
                    this.extraRewardTaskViewList = decoder.c(UserGrowthTask.DECODER);
                    break;
                case 21528:
                    this.signInViewDo = decoder.a(GrowthSignInView.DECODER);
                    break;
                case 21454:
                    this.point = decoder.e();
                    break;
                case 21124:
                    this.dailyTaskViewList = decoder.c(UserGrowthTask.DECODER);
                    break;
                case 17726:
                    this.productList = decoder.c(PointProductDetail.DECODER);
                    break;
                case 9752:
                    this.monthlyTaskViewList = decoder.c(UserGrowthTask.DECODER);
                    break;
                case 10916:
                    this.headImg = decoder.i();
                    break;
                case 36416:
                    this.deadlineTaskViewList = decoder.c(UserGrowthTask.DECODER);
                    break;
                case 1008:
                    this.freshmanTaskViewList = decoder.c(UserGrowthTask.DECODER);
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Each field is stored under its own name. Arrays go through their element type's
     * toDPObjectArray, and signInViewDo is included only when its isPresent flag is true.
     */
    public DPObject toDPObject() {
        return new DPObject("DailyBenefitActivity")
                .c()
                .b("isPresent", this.isPresent)
                .b("extraRewardTaskViewList", UserGrowthTask.toDPObjectArray(this.extraRewardTaskViewList))
                .b("deadlineTaskViewList", UserGrowthTask.toDPObjectArray(this.deadlineTaskViewList))
                .b("productList", PointProductDetail.toDPObjectArray(this.productList))
                .b("headImg", this.headImg)
                .b("point", this.point)
                .d("userId", this.userId)
                .b("freshmanTaskViewList", UserGrowthTask.toDPObjectArray(this.freshmanTaskViewList))
                .b("signInViewDo", (this.signInViewDo.isPresent)?this.signInViewDo.toDPObject():null)
                .b("monthlyTaskViewList", UserGrowthTask.toDPObjectArray(this.monthlyTaskViewList))
                .b("dailyTaskViewList", UserGrowthTask.toDPObjectArray(this.dailyTaskViewList))
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes isPresent first and the terminator last. Each tag is followed by a value whose
        // type matches its case in createFromParcel: writeLong for userId, writeString for headImg
        // and writeTypedArray for the arrays.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(62972);
        out.writeTypedArray(this.extraRewardTaskViewList, flags);
        out.writeInt(36416);
        out.writeTypedArray(this.deadlineTaskViewList, flags);
        out.writeInt(17726);
        out.writeTypedArray(this.productList, flags);
        out.writeInt(10916);
        out.writeString(this.headImg);
        out.writeInt(21454);
        out.writeInt(this.point);
        out.writeInt(57453);
        out.writeLong(this.userId);
        out.writeInt(1008);
        out.writeTypedArray(this.freshmanTaskViewList, flags);
        out.writeInt(21528);
        // writeParcelable is used here because createFromParcel reads this field back with
        // readParcelable rather than a typed-array call.
        out.writeParcelable(this.signInViewDo, flags);
        out.writeInt(9752);
        out.writeTypedArray(this.monthlyTaskViewList, flags);
        out.writeInt(21124);
        out.writeTypedArray(this.dailyTaskViewList, flags);
        out.writeInt(-1);
    }
}
