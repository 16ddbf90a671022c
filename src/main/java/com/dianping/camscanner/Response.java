/*
 * Bundles one scanner result and one perspective result under an id, and converts that bundle to
 * and from a Parcel and a JSONObject. Each conversion hands the two results to their own
 * writeToParcel, toJson or JSONObject constructors, so the nested formats are defined in those
 * classes.
 */
package com.dianping.camscanner;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.dianping.camscanner.model.Message;
import com.dianping.camscanner.model.PerspectiveResult;
import com.dianping.camscanner.model.ScannerResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描结果类
 */
public class Response implements android.os.Parcelable {

    public final ScannerResult scannerResult;
    public final PerspectiveResult perspectiveResult;
    public final String id;

    /**
     * 构造函数
     *
     * @param scannerResult     扫描对象结果
     * @param perspectiveResult 矫正矩形结果
     * @param id                结果标识
     */
    public Response(@NonNull ScannerResult scannerResult, @NonNull PerspectiveResult perspectiveResult, String id) {

        this.scannerResult = scannerResult;
        this.perspectiveResult = perspectiveResult;
        this.id = id;

    }

    @Override
    public String toString() {
        String out = "id:" + id + "\n";
        out += "ScannerResult:" + scannerResult.toString() + "\n";
        out += "PerspectiveResult:" + perspectiveResult.toString();
        return out;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, scanner result, perspective result; the Parcel constructor must read
        // in exactly this order.
        dest.writeString(id);
        dest.writeParcelable(scannerResult, flags);
        dest.writeParcelable(perspectiveResult, flags);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    protected Response(Parcel in) {
        id = in.readString();
        // Each nested result is read with its own class loader so readParcelable can load that
        // class and find its CREATOR.
        scannerResult = in.readParcelable(ScannerResult.class.getClassLoader());
        perspectiveResult = in.readParcelable(PerspectiveResult.class.getClassLoader());
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        // If put throws, the stack trace is printed and the keys added before the failure are
        // still returned.
        try {
            out.put("id", id);
            out.put("scannerResult", scannerResult.toJson());
            out.put("perspectiveResult", perspectiveResult.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public Response(@NonNull JSONObject jsonObject) {
        // optString returns an empty string when the key is absent; a null id is never written by
        // toJson, since JSONObject.put drops null values, so it comes back as an empty string.
        id = jsonObject.optString("id");
        JSONObject scannerSubJson = jsonObject.optJSONObject("scannerResult");
        // A missing or non-object sub-result is replaced by a result built around a fresh default
        // Message instead of leaving the final field null.
        if (scannerSubJson == null) {
            scannerResult = new ScannerResult(new Message());
        } else {
            scannerResult = new ScannerResult(scannerSubJson);
        }
        JSONObject perspectiveSubJson = jsonObject.optJSONObject("perspectiveResult");
        if (perspectiveSubJson == null) {
            perspectiveResult = new PerspectiveResult(new Message());
        } else {
            perspectiveResult = new PerspectiveResult(perspectiveSubJson);
        }
    }
}
