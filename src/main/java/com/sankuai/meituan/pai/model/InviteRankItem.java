/*
 * Holds one ranking entry: an invitee's name, id and user number, a text line, a button status and
 * label, and an income figure. It converts the entry between a Parcel, an Unarchiver stream and a
 * DPObject. Each field has a fixed integer tag. writeToParcel emits a tag and a value for every
 * field and ends with -1, and CREATOR reads tag/value pairs until that -1, so both sides must keep
 * the same tags and value types. decode reads the same tags from an Unarchiver, and DECODER
 * creates the instances that decode then fills in.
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

public class InviteRankItem extends BasicModel {

    /**
     * Starts from a default instance, so a field whose tag never appears keeps its constructor
     * default: empty string, buttonStatus 1, zero for the other ints.
     */
    public static final Parcelable.Creator<InviteRankItem> CREATOR =
            new Parcelable.Creator<InviteRankItem>() {

                @Override
                public InviteRankItem createFromParcel(Parcel parcel) {
                    InviteRankItem model = new InviteRankItem();

                    // Reads one int tag per pass, then the value read by that tag's case. The loop
                    // only returns at -1, which writeToParcel always writes last. An unrecognised
                    // tag reads no value, so the next int is taken as the following tag.
                    while (true) {
                        int what = parcel.readInt();
                        switch (what) {
                            case -1:
                                return model;
                            case 2633:
                                // isPresent travels as 1 or 0; any int other than 1 reads back as
                                // false.
                                model.isPresent = parcel.readInt() == 1;
                                break;
                            case 38483:
                                model.inviteeUserNo = parcel.readString();
                                break;
                            case 17691:
                                model.text = parcel.readString();
                                break;
                            case 3415:
                                model.buttonStatus = parcel.readInt();
                                break;
                            case 57889:
                                model.buttonText = parcel.readString();
                                break;
                            case 6336:
                                model.income = parcel.readInt();
                                break;
                            case 33286:
                                model.inviteeId = parcel.readInt();
                                break;
                            case 42372:
                                model.inviteeName = parcel.readString();
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public InviteRankItem[] newArray(int size) {
                    return new InviteRankItem[size];
                }
            };

    public static final DecodingFactory<InviteRankItem> DECODER = new DecodingFactory<InviteRankItem>() {

        @Override
        public InviteRankItem[] createArray(int size) {
            return new InviteRankItem[size];
        }

        @Override
        public InviteRankItem createInstance(int protocol) {
            // Only the protocol value checked here yields a present instance; any other value
            // yields one with isPresent false. Either way the fields hold defaults until decode
            // overwrites them.
            if (protocol == 20018)
                return new InviteRankItem();
            else
                return new InviteRankItem(false);
        }
    };

    @SerializedName("inviteeUserNo")
    public String inviteeUserNo;
    @SerializedName("text")
    public String text;
    @SerializedName("buttonStatus")
    public int buttonStatus;
    @SerializedName("buttonText")
    public String buttonText;

    @SerializedName("income")
    public int income;
    @SerializedName("inviteeId")
    public int inviteeId;
    @SerializedName("inviteeName")
    public String inviteeName;

    /**
     * These defaults match the other two constructors, which differ only in taking isPresent as an
     * argument.
     */
    public InviteRankItem() {
        this.isPresent = true;
        this.inviteeUserNo = "";
        this.text = "";
        this.buttonStatus = 1;
        this.buttonText = "";
        this.income = 0;
        this.inviteeId = 0;
        this.inviteeName = "";
    }

    public InviteRankItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.inviteeUserNo = "";
        this.text = "";
        this.buttonStatus = 1;
        this.buttonText = "";
        this.income = 0;
        this.inviteeId = 0;
        this.inviteeName = "";
    }

    /**
     * This class has no model-typed fields, so depth changes none of the values set here; the
     * result matches the boolean-only constructor.
     */
    public InviteRankItem(boolean isPresent, int depth) {
        int childDepth = depth + 1;
        this.isPresent = isPresent;
        this.inviteeUserNo = "";
        this.text = "";
        this.buttonStatus = 1;
        this.buttonText = "";
        this.income = 0;
        this.inviteeId = 0;
        this.inviteeName = "";
    }

    /**
     * Builds a DPObject named after the class and passes every field, isPresent included, under
     * its own name as the key.
     */
    public DPObject toDPObject() {
        return new DPObject("InviteRankItem")
                .c()
                .b("isPresent", this.isPresent)
                .b("inviteeUserNo", this.inviteeUserNo)
                .b("text", this.text)
                .b("buttonStatus", this.buttonStatus)
                .b("buttonText", this.buttonText)
                .b("income", this.income)
                .b("inviteeId", this.inviteeId)
                .b("inviteeName", this.inviteeName)
                .a();
    }

    /**
     * Null or empty input gives null, not an empty array. Otherwise the result has the same length
     * and null items stay null, e.g. [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(InviteRankItem[] array) {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int length = array.length;

            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int id;
        // Loops until the tag read is 0 or negative. Each recognised tag overwrites only its own
        // field, so fields absent from the stream keep their current values, and any other tag is
        // passed to decoder.k().
        while ((id = decoder.l()) > 0)
            switch (id) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 38483:
                    this.inviteeUserNo = decoder.i();
                    break;
                case 17691:
                    this.text = decoder.i();
                    break;
                case 3415:
                    this.buttonStatus = decoder.e();
                    break;
                case 57889:
                    this.buttonText = decoder.i();
                    break;
                case 6336:
                    this.income = decoder.e();
                    break;

                case 33286:
                    this.inviteeId = decoder.e();
                    break;
                case 42372:
                    this.inviteeName = decoder.i();
                    break;
                default:
                    decoder.k();
            }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written as tag then value; the reader dispatches on tags, so it does not
        // depend on this order, only on each tag being followed by a value of the matching type.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(38483);
        dest.writeString(this.inviteeUserNo);
        dest.writeInt(17691);
        dest.writeString(this.text);
        dest.writeInt(3415);
        dest.writeInt(this.buttonStatus);
        dest.writeInt(57889);
        dest.writeString(this.buttonText);
        dest.writeInt(6336);
        dest.writeInt(this.income);
        dest.writeInt(33286);
        dest.writeInt(this.inviteeId);

        dest.writeInt(42372);
        dest.writeString(this.inviteeName);
        // Must stay last: createFromParcel returns only when it reads this -1.
        dest.writeInt(-1);
    }
}
