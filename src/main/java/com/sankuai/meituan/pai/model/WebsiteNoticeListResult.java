/*
 * Holds one page of notices, as page counters plus a WebsiteNotice array, and moves it between
 * three forms: an archive read by decode, an Android Parcel written by writeToParcel and read back
 * through CREATOR, and a DPObject built by toDPObject. The Parcel and archive readers both loop
 * over integer tags, set the field each known tag selects, and stop at an end marker, so the order
 * of fields in the input does not matter. Every constructor starts with zero counters and an empty
 * dataList, so a field missing from the input keeps that default.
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

public class WebsiteNoticeListResult extends BasicModel {
    public static final DecodingFactory<WebsiteNoticeListResult> DECODER = new DecodingFactory() {
        @Override
        public Object createInstance(int i) {
            return createObject(i);
        }


        public WebsiteNoticeListResult[] createArray(int size) {
            return new WebsiteNoticeListResult[size];
        }

        public WebsiteNoticeListResult createObject(int hash) {
            // Only hash 43333 gives an instance with isPresent true; any other hash gives the same
            // zeroed fields with isPresent false.
            if (hash == 43333) {
                return new WebsiteNoticeListResult();
            }
            return new WebsiteNoticeListResult(false);
        }
    };
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("pageNo")
    public int pageNo;
    @SerializedName("dataList")
    public WebsiteNotice[] dataList;
    /**
     * Reads back what writeToParcel writes, using the same tag numbers.
     */
    public static final Parcelable.Creator<WebsiteNoticeListResult> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        public WebsiteNoticeListResult readFromParcel(Parcel parcel) {
            WebsiteNoticeListResult websiteNoticeListResult = new WebsiteNoticeListResult();
            // Each pass reads a tag and then the value that writeToParcel put after it; for
            // example, tag 45670 is followed by totalPage. Tag -1 ends the object. A tag with no
            // match is ignored, and the next int is read as another tag.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return websiteNoticeListResult;
                }
                if (readInt != 2633) {
                    if (readInt != 9292) {
                        if (readInt != 17911) {
                            if (readInt != 45670) {
                                if (readInt != 49174) {
                                    if (readInt != 58377) {
                                        continue;
                                    } else {
                                        websiteNoticeListResult.pageSize = parcel.readInt();
                                    }
                                } else {
                                    websiteNoticeListResult.pageNo = parcel.readInt();
                                }
                            } else {
                                websiteNoticeListResult.totalPage = parcel.readInt();
                            }
                        } else {
                            // Element objects are rebuilt through WebsiteNotice.CREATOR, which
                            // pairs with the writeTypedArray call in writeToParcel.
                            websiteNoticeListResult.dataList = parcel.createTypedArray(WebsiteNotice.CREATOR);
                        }
                    } else {
                        websiteNoticeListResult.totalCount = parcel.readInt();
                    }
                } else {
                    // The flag is carried as an int: 1 means true and any other value means false.
                    websiteNoticeListResult.isPresent = parcel.readInt() == 1;
                }
            }
        }

        public WebsiteNoticeListResult[] createArray(int i) {
            return new WebsiteNoticeListResult[i];
        }
    };

    /**
     * Defaults to a present object; dataList starts as an empty array rather than null.
     */
    public WebsiteNoticeListResult() {
        this.isPresent = true;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.dataList = new WebsiteNotice[0];
    }

    public WebsiteNoticeListResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.dataList = new WebsiteNotice[0];
    }

    public WebsiteNoticeListResult(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.dataList = new WebsiteNotice[0];
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Uses the same tag numbers as the Parcel format. Any value of zero or below ends the
        // loop, so both zero and negative markers stop decoding, and fields whose tag never
        // appears keep their constructor defaults.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash <= 0) {
                return;
            }
            if (memberHash != 2633) {
                if (memberHash != 9292) {
                    if (memberHash != 17911) {
                        if (memberHash != 45670) {
                            if (memberHash != 49174) {
                                if (memberHash != 58377) {
                                    unarchiver.k();
                                } else {
                                    this.pageSize = unarchiver.e();
                                }
                            } else {
                                this.pageNo = unarchiver.e();
                            }
                        } else {
                            this.totalPage = unarchiver.e();
                        }
                    } else {
                        this.dataList = unarchiver.c(WebsiteNotice.DECODER);
                    }
                } else {
                    this.totalCount = unarchiver.e();
                }
            } else {
                this.isPresent = unarchiver.d();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Each value is written after its tag. readFromParcel matches values by tag, so these
        // pairs may come in any order, but -1 must come last because reading stops there.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(45670);
        out.writeInt(this.totalPage);
        out.writeInt(9292);
        out.writeInt(this.totalCount);
        out.writeInt(58377);
        out.writeInt(this.pageSize);
        out.writeInt(49174);
        out.writeInt(this.pageNo);
        out.writeInt(17911);
        // The flags argument i is passed on to the elements as they are written.
        out.writeTypedArray(this.dataList, i);
        out.writeInt(-1);
    }

    /**
     * Null or empty input gives null, not an empty array. Null elements keep their index, so [a,
     * null] becomes [a's DPObject, null].
     */
    public static DPObject[] toDPObjectArray(WebsiteNoticeListResult[] websiteNoticeListResults) {
        if (websiteNoticeListResults != null && websiteNoticeListResults.length > 0) {
            DPObject[] dPObjectResult = new DPObject[websiteNoticeListResults.length];
            int length = websiteNoticeListResults.length;
            for (int i = 0; i < length; i++) {
                if (websiteNoticeListResults[i] != null) {
                    dPObjectResult[i] = websiteNoticeListResults[i].toDPObject();
                } else {
                    dPObjectResult[i] = null;
                }
            }
            return dPObjectResult;
        }
        return null;
    }

    /**
     * Uses the field names as keys; dataList is converted through WebsiteNotice.toDpObjects.
     */
    public DPObject toDPObject() {
        return new DPObject("WebsiteNoticeListResult").d()
                .b("isPresent", this.isPresent)
                .b("totalPage", this.totalPage)
                .b("totalCount", this.totalCount)
                .b("pageSize", this.pageSize)
                .b("pageNo", this.pageNo)
                .b("dataList", WebsiteNotice.toDpObjects(this.dataList))
                .a();
    }
}
