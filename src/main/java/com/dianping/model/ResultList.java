/*
 * Carries list-level result metadata (a query id, an empty-result message, start and next start
 * indices, an end flag and a record count) and converts it between Unarchiver streams, Android
 * Parcels and DPObject. It holds no items itself; the type parameter T appears only in
 * getItemFactory. The Parcel and Unarchiver forms are streams of integer tags, each followed by
 * one value, so readers dispatch by tag and accept any field order. Fields absent from the input
 * keep the constructor defaults of empty strings, zero and false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ResultList<T extends Parcelable> extends BasicModel {

    public static final DecodingFactory<ResultList> DECODER = new DecodingFactory<ResultList>() {
        @Override
        public ResultList[] createArray(int size) {
            return new ResultList[size];
        }

        @Override
        public ResultList createInstance(int type) {
            // Only this type code yields a present instance; other codes give one with isPresent
            // false and the same zero and empty defaults.
            if (type == 9923) {
                return new ResultList();
            } else {
                return new ResultList(false);
            }
        }
    };

    public static final Parcelable.Creator<ResultList> CREATOR = new Parcelable.Creator<ResultList>() {
        @Override
        public ResultList createFromParcel(Parcel parcel) {
            ResultList obj = new ResultList();
            int flag;
            // Loops over tag/value pairs until -1; the cases read in a different order than
            // writeToParcel writes, which works because each value is matched by its tag, not its
            // position.
            while ((flag = parcel.readInt()) != -1) {
                switch (flag) {
                    case 2633:
                        // Ints become booleans by comparing with 1, mirroring the 1/0 written for
                        // isPresent and isEnd.
                        obj.isPresent = parcel.readInt() == 1;
                        break;

                    case 6013:
                        obj.recordCount = parcel.readInt();
                        break;

                    case 3851:
                        obj.isEnd = parcel.readInt() == 1;
                        break;

                    case 22275:
                        obj.nextStartIndex = parcel.readInt();
                        break;

                    case 11655:
                        obj.queryId = parcel.readString();
                        break;

                    case 42085:
                        obj.emptyMsg = parcel.readString();
                        break;

                    case 43620:
                        obj.startIndex = parcel.readInt();
                        break;

                }
            }
            return obj;
        }

        @Override
        public ResultList[] newArray(int size) {
            return new ResultList[size];
        }
    };

    @SerializedName("queryID")
    public String queryId;

    @SerializedName("emptyMsg")
    public String emptyMsg;

    @SerializedName("nextStartIndex")
    public int nextStartIndex;

    @SerializedName("isEnd")
    public boolean isEnd;

    @SerializedName("startIndex")
    public int startIndex;

    @SerializedName("recordCount")
    public int recordCount;

    public ResultList(boolean isPresent) {
        this.isPresent = isPresent;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;

    }

    public ResultList(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }

    public ResultList() {
        this.isPresent = true;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;

    }

    public static DPObject[] toDPObjectArray(ResultList[] array) {
        // Null and empty input both return null; null entries are kept as null at the same index.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpObjArray = new DPObject[array.length];
        for (int i = 0; i < dpObjArray.length; i++) {
            if (array[i] != null) {
                dpObjArray[i] = array[i].toDPObject();
            } else {
                dpObjArray[i] = null;
            }
        }
        return dpObjArray;
    }

    /**
     * Returns null on every call in this class, so code asking a plain ResultList for an item
     * decoder for T gets no factory.
     */
    public DecodingFactory<T> getItemFactory() {
        return null;
    }

    public DPObject toDPObject() {
        // Apart from isPresent, keys are written with a capital first letter, for example QueryID
        // and RecordCount, so readers of this DPObject must look them up by these spellings.
        return new DPObject("ResultList").edit()
                .put("isPresent", this.isPresent)
                .put("QueryID", this.queryId)
                .put("EmptyMsg", this.emptyMsg)
                .put("NextStartIndex", this.nextStartIndex)
                .put("IsEnd", this.isEnd)
                .put("StartIndex", this.startIndex)
                .put("RecordCount", this.recordCount)
                .build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // Ends on the first tag that is not positive; unrecognised tags are passed to skipAny so
        // their values are consumed and reading stays aligned on the next tag.
        while ((flag = decoder.readMemberHash()) > 0) {
            switch (flag) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;

                case 6013:
                    this.recordCount = decoder.readInt();
                    break;

                case 3851:
                    this.isEnd = decoder.readBoolean();
                    break;

                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;

                case 11655:
                    this.queryId = decoder.readString();
                    break;

                case 42085:
                    this.emptyMsg = decoder.readString();
                    break;

                case 43620:
                    this.startIndex = decoder.readInt();
                    break;

                default:
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(11655);
        parcel.writeString(this.queryId);
        parcel.writeInt(42085);
        parcel.writeString(this.emptyMsg);
        parcel.writeInt(22275);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeInt(3851);
        // Writes 1 when isEnd is true and 0 otherwise; for example, isEnd true puts 3851 then 1
        // into the parcel, which createFromParcel reads back as true.
        parcel.writeInt(!this.isEnd ? 0 : 1);
        parcel.writeInt(43620);
        parcel.writeInt(this.startIndex);
        parcel.writeInt(6013);
        parcel.writeInt(this.recordCount);
        // The -1 terminator is required, because createFromParcel keeps reading tags until it sees
        // it.
        parcel.writeInt(-1);
    }
}
