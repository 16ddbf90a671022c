/*
 * Gathers the rendering details for a point of interest: collect tags, audit rule strings, a
 * tutorial text and a list of PoiRender modules. PoiRenderRes carries an instance of this class in
 * its data field. Like the sibling models, it moves between an archive stream (decode), a DPObject
 * (toDPObject) and a Parcel (writeToParcel with CREATOR), tagging fields with shared keys. Those
 * keys are 2633 for isPresent, 50725 for collectTag, 8411 for tutorial, 957 for poiAuditRule and
 * 31028 for moduleList. The modules are encoded and decoded through PoiRender's own DECODER,
 * CREATOR and toDPObjectArray.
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

public class PoiRenderDetail extends BasicModel {

    public static final DecodingFactory<PoiRenderDetail> DECODER = new DecodingFactory<PoiRenderDetail>() {
        @Override
        public PoiRenderDetail[] createArray(int size) {
            return new PoiRenderDetail[size];
        }

        @Override
        public PoiRenderDetail createInstance(int type) {
            // Type code 12225 yields a present detail; other codes give an absent one whose arrays
            // are empty.
            return type == 12225 ? new PoiRenderDetail() : new PoiRenderDetail(false);
        }
    };

    public static final Parcelable.Creator<PoiRenderDetail> CREATOR = new Parcelable.Creator<PoiRenderDetail>() {
        @Override
        public PoiRenderDetail createFromParcel(Parcel source) {
            // Starts present with empty arrays and an empty tutorial. Only keys found in the
            // parcel overwrite those defaults.
            PoiRenderDetail object = new PoiRenderDetail();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 8411:
                        object.tutorial = source.readString();
                        break;
                    case 31028:
                        // Each module is rebuilt through PoiRender.CREATOR, the counterpart of
                        // writeTypedArray in writeToParcel.
                        object.moduleList = source.createTypedArray(PoiRender.CREATOR);
                        break;
                    case 50725:
                        // Both string arrays use createStringArray, pairing with writeStringArray
                        // on the writing side.
                        object.collectTag = source.createStringArray();
                        break;
                    case 957:
                        object.poiAuditRule = source.createStringArray();
                        break;
                }
            }
        }

        @Override
        public PoiRenderDetail[] newArray(int size) {
            return new PoiRenderDetail[size];
        }
    };

    @SerializedName("collectTag")
    public String[] collectTag;

    /**
     * 教程
     */
    @SerializedName("tutorial")
    public String tutorial;

    @SerializedName("poiAuditRule")
    public String[] poiAuditRule;

    /**
     * 模块渲染
     */
    @SerializedName("moduleList")
    public PoiRender[] moduleList;

    /**
     * All three arrays start empty and tutorial starts as an empty string, so none of them is null
     * on a fresh instance.
     */
    public PoiRenderDetail() {
        this.isPresent = true;
        this.collectTag = new String[0];
        this.tutorial = "";
        this.poiAuditRule = new String[0];
        this.moduleList = new PoiRender[0];
    }

    public PoiRenderDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.collectTag = new String[0];
        this.tutorial = "";
        this.poiAuditRule = new String[0];
        this.moduleList = new PoiRender[0];
    }

    /**
     * PoiRenderRes builds its placeholder data through this constructor, passing its own counter.
     */
    public PoiRenderDetail(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.collectTag = new String[0];
        this.tutorial = "";
        this.poiAuditRule = new String[0];
        this.moduleList = new PoiRender[0];
    }

    /**
     * Null or empty input returns null. Otherwise the result has the same length as the input,
     * with null entries preserved at their indices.
     */
    public static DPObject[] toDPObjectArray(PoiRenderDetail[] array) {
        DPObject[] dpObjectArr;
        if (array == null || array.length <= 0) {
            dpObjectArr = null;
        } else {
            dpObjectArr = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArr[i] = array[i].toDPObject();
                } else {
                    dpObjectArr[i] = null;
                }
            }
        }
        return dpObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            // The first key that is zero or negative ends decoding; unlisted positive keys reach
            // the default branch.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 957:
                    poiAuditRule = unarchiver.q();
                    break;
                case 2633:
                    isPresent = unarchiver.d();
                    break;
                case 8411:
                    tutorial = unarchiver.i();
                    break;
                case 31028:
                    moduleList = unarchiver.c(PoiRender.DECODER);
                    break;
                case 50725:
                    collectTag = unarchiver.q();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // The string arrays are passed as they are, while moduleList goes through
        // PoiRender.toDPObjectArray, which yields null when the list is empty.
        return new DPObject("PoiRenderDetail").c().b("isPresent", isPresent).a("collectTag", collectTag).b
         ("tutorial", tutorial).a("poiAuditRule", poiAuditRule).b("moduleList", PoiRender.toDPObjectArray(moduleList)).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field behind its key in a fixed order and finishes with -1. Any new field
        // needs a matching case in CREATOR and in decode.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(50725);
        dest.writeStringArray(collectTag);
        dest.writeInt(8411);
        dest.writeString(tutorial);
        dest.writeInt(957);
        dest.writeStringArray(poiAuditRule);
        dest.writeInt(31028);
        dest.writeTypedArray(moduleList, flags);
        dest.writeInt(-1);
    }
}
