/*
 * Describes one tab by an integer id and a name, plus the isPresent flag from its BasicModel base.
 * DECODER creates blank instances that decode fills from an Unarchiver, and toDPObject converts an
 * instance to a DPObject. writeToParcel and CREATOR write and read a Parcel as keyed values closed
 * by -1.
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

public class NonSubTab extends BasicModel {
    public static final DecodingFactory<NonSubTab>
            DECODER = new DecodingFactory<NonSubTab>() {
        @Override
        public NonSubTab[] createArray(int size) {
            return (new NonSubTab[size]);
        }

        @Override
        public NonSubTab createInstance(int token) {
            // Token 3304 alone gives a present tab; other tokens give isPresent false.
            if (token == 3304) {
                return (new NonSubTab());
            } else {
                return (new NonSubTab(false));
            }
        }
    };

    public static final Parcelable.Creator<NonSubTab> CREATOR = new Parcelable.Creator<NonSubTab>() {
        @Override
        public NonSubTab createFromParcel(Parcel in) {
            // A parcel without a tabId or tabName key leaves that field at 0 or the empty string.
            NonSubTab obj = new NonSubTab();
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                // Each case reads the type its key was written with in writeToParcel: an int for
                // 12544 and a string for 30882.
                switch (i) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    case 12544:
                        obj.tabId = in.readInt();
                        break;
                    case 30882:
                        obj.tabName = in.readString();
                        break;
                }
            }
            return (obj);
        }

        @Override
        public NonSubTab[] newArray(int size) {
            return (new NonSubTab[size]);
        }
    };

    /**
     * tab名称
     */
    @SerializedName("tabName")
    public String tabName;

    /**
     * Defaults to 0 in every constructor and travels under key 12544 both in decode and in the
     * Parcel form.
     */
    @SerializedName("tabId")
    public int tabId;

    /**
     * tabName starts as the empty string rather than null, and tabId starts at 0.
     */
    public NonSubTab() {
        this.isPresent = true;
        this.tabName = "";
        this.tabId = 0;
    }

    public NonSubTab(boolean isPresent) {
        this.isPresent = isPresent;
        this.tabName = "";
        this.tabId = 0;
    }

    /**
     * Gives the same values as NonSubTab(isPresent) for any conditionBits.
     */
    public NonSubTab(boolean isPresent, int conditionBits) {
        ++conditionBits;
        this.isPresent = isPresent;
        this.tabName = "";
        this.tabId = 0;
    }

    /**
     * Null or zero-length input gives null; otherwise each non-null element is converted, and null
     * elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(NonSubTab[] array) {
        if (array == null || array.length <= 0) {
            return (null);
        }
        DPObject[] out = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                out[i] = array[i].toDPObject();
            }
        }
        return (out);
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads keys from in.l() until a non-positive one ends the loop; unlisted keys go to
        // in.k() and change no field.
        for (int i = in.l(); i > 0; i = in.l()) {
            switch (i) {
                case 2633:
                    this.isPresent = in.d();
                    break;
                case 12544:
                    this.tabId = in.e();
                    break;
                case 30882:
                    this.tabName = in.i();
                    break;
                default:
                    in.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("NonSubTab").c()
                .b("isPresent", this.isPresent)
                .b("tabName", this.tabName)
                .b("tabId", this.tabId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // tabName is written before tabId, the reverse of their key order, which works because
        // CREATOR matches on the key, not on position; -1 must come last.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(30882);
        out.writeString(this.tabName);
        out.writeInt(12544);
        out.writeInt(this.tabId);
        out.writeInt(-1);
    }
}
