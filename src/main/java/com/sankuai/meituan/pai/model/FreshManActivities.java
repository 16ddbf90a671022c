/*
 * Holds a user id, a registration time string, a countdown, a freshman flag, a nested
 * GrowthSignInView and an array of UserGrowthTask. It converts this data between an Unarchiver
 * stream, an Android Parcel and a DPObject, handing each nested model to that model's own DECODER,
 * CREATOR or toDPObject/toDPObjectArray. In the parcel every value follows an int tag, and -1 ends
 * the object. The (boolean, int) constructor takes a depth counter and uses it to build a bounded
 * chain of absent nested objects; FreshManActivitiesRes calls it that way.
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

public class FreshManActivities extends BasicModel {
    public static final DecodingFactory<FreshManActivities> DECODER = new DecodingFactory<FreshManActivities>() {
        @Override
        public FreshManActivities[] createArray(int i) {
            return new FreshManActivities[i];
        }

        @Override
        public FreshManActivities createInstance(int i) {
            // Only the key 16083 gives an instance marked present. Other keys give one with
            // isPresent false.
            return i == 16083 ? new FreshManActivities() : new FreshManActivities(false);
        }
    };
    public static final Parcelable.Creator<FreshManActivities> CREATOR = new Parcelable.Creator<FreshManActivities>() {
        @Override
        public FreshManActivities createFromParcel(Parcel parcel) {
            FreshManActivities freshManActivities = new FreshManActivities();
            while (true) {
                // A -1 tag ends the object. The tags must match those written by writeToParcel,
                // because each value is chosen only by its tag.
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return freshManActivities;
                }
                switch (readInt) {
                    case 2633:
                        freshManActivities.isPresent = parcel.readInt() == 1;
                        break;
                    case 4418:
                        freshManActivities.isFreshMan = parcel.readInt() == 1;
                        break;
                    case 11860:
                        // The task array is rebuilt with UserGrowthTask.CREATOR, which pairs with
                        // writeTypedArray in writeToParcel.
                        freshManActivities.taskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 21528:
                        // The nested view is rebuilt through a SingleClassLoader for
                        // GrowthSignInView, which pairs with writeParcelable in writeToParcel.
                        freshManActivities.signInViewDo = (GrowthSignInView) parcel.readParcelable(new SingleClassLoader(GrowthSignInView.class));
                        break;
                    case 30245:
                        freshManActivities.registerTime = parcel.readString();
                        break;
                    case 39643:
                        // countDown and userId are longs, so they go through readLong and
                        // writeLong, while booleans travel as 1/0 ints.
                        freshManActivities.countDown = parcel.readLong();
                        break;
                    case 57453:
                        freshManActivities.userId = parcel.readLong();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public FreshManActivities[] newArray(int i) {
            return new FreshManActivities[i];
        }
    };
    @SerializedName("countDown")
    public long countDown;
    @SerializedName("signInViewDo")
    public GrowthSignInView signInViewDo;
    @SerializedName("taskViewList")
    public UserGrowthTask[] taskViewList;
    @SerializedName("userId")
    public long userId;
    @SerializedName("registerTime")
    public String registerTime;
    @SerializedName("isFreshMan")
    public boolean isFreshMan;

    /**
     * The defaults are non-null: an empty task array, an empty registerTime, and an absent
     * GrowthSignInView built at depth 0.
     */
    public FreshManActivities() {
        this.isPresent = true;
        this.countDown = 0;
        this.signInViewDo = new GrowthSignInView(false, 0);
        this.taskViewList = new UserGrowthTask[0];
        this.userId = 0;
        this.registerTime = "";
        this.isFreshMan = false;
    }

    public FreshManActivities(boolean isPresent) {
        this.isPresent = isPresent;
        this.countDown = 0;
        this.signInViewDo = new GrowthSignInView(false, 0);
        this.taskViewList = new UserGrowthTask[0];
        this.userId = 0;
        this.registerTime = "";
        this.isFreshMan = false;
    }

    /**
     * The depth i counts how far down the chain of placeholder models this object sits, and
     * nextDepth is handed to the nested view.
     */
    public FreshManActivities(boolean isPresent, int i) {
        GrowthSignInView growthSignInView = null;
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.countDown = 0;
        // Nested placeholders are only built up to a fixed depth
        if (nextDepth < 12) {
            // For example, i = 0 gives nextDepth 1 and GrowthSignInView(false, 1). At i = 11,
            // nextDepth is 12, the test fails and signInViewDo is left null.
            growthSignInView = new GrowthSignInView(false, nextDepth);
        }
        this.signInViewDo = growthSignInView;
        this.taskViewList = new UserGrowthTask[0];
        this.userId = 0;
        this.registerTime = "";
        this.isFreshMan = false;
    }

    /**
     * A null or empty input returns null. Otherwise each slot maps one to one, and null entries
     * stay null.
     */
    public static DPObject[] toDPObjectArray(FreshManActivities[] activitiesArray) {
        int i = 0;
        DPObject[] objects;
        if (activitiesArray == null || activitiesArray.length <= 0) {
            objects = null;
        } else {
            objects = new DPObject[activitiesArray.length];
            int length = activitiesArray.length;
            while (i < length) {
                if (activitiesArray[i] != null) {
                    objects[i] = activitiesArray[i].toDPObject();
                } else {
                    objects[i] = null;
                }
                i++;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding stops at the first member key that is zero or negative. Unlisted keys are
            // passed to k().
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 4418:
                        this.isFreshMan = unarchiver.d();
                        break;
                    case 11860:
                        // The nested array and object are decoded through each type's own DECODER.
                        this.taskViewList = unarchiver.c(UserGrowthTask.DECODER);
                        break;
                    case 21528:
                        this.signInViewDo = unarchiver.a(GrowthSignInView.DECODER);
                        break;
                    case 30245:
                        this.registerTime = unarchiver.i();
                        break;
                    case 39643:
                        this.countDown = unarchiver.f();
                        break;
                    case 57453:
                        this.userId = unarchiver.f();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // signInViewDo is converted only when its isPresent flag is true. Otherwise the
        // "signInViewDo" entry gets null. The task array is converted by
        // UserGrowthTask.toDPObjectArray.
        return new DPObject("FreshManActivities")
                .c()
                .b("isPresent", this.isPresent)
                .d("countDown", this.countDown)
                .b("signInViewDo", this.signInViewDo.isPresent ? this.signInViewDo.toDPObject() : null)
                .b("taskViewList", UserGrowthTask.toDPObjectArray(this.taskViewList))
                .d("userId", this.userId)
                .b("registerTime", this.registerTime)
                .b("isFreshMan", this.isFreshMan)
                .a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order differs from the reader's switch, which is harmless because each value
        // follows its tag. The closing -1 is what ends createFromParcel's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(39643);
        parcel.writeLong(this.countDown);
        parcel.writeInt(21528);
        parcel.writeParcelable(this.signInViewDo, i);
        parcel.writeInt(11860);
        parcel.writeTypedArray(this.taskViewList, i);
        parcel.writeInt(57453);
        parcel.writeLong(this.userId);
        parcel.writeInt(30245);
        parcel.writeString(this.registerTime);
        parcel.writeInt(4418);
        parcel.writeInt(this.isFreshMan ? 1 : 0);
        parcel.writeInt(-1);
    }
}
