/*
 * BaseResult whose payload survives serialisation only when it is a String: a flag byte plus the
 * text in a Parcel, and a result key in JSON. Any other payload type is dropped, so a round trip
 * returns a null payload.
 */
package com.dianping.camscanner.model;

import android.os.Parcel;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果类封装，其中数据体要求类型为String
 */
public class PerspectiveResult extends BaseResult {

    /**
     * 构造函数,其中数据体为默认值null
     *
     * @param message 状态信息类
     */
    public PerspectiveResult(Message message) {
        this(message, null);
    }

    /**
     * 构造函数,其中调用时间为当前时间
     *
     * @param message 状态信息类
     * @param payload 数据体
     */
    public PerspectiveResult(Message message, Object payload) {
        this(message, payload, System.currentTimeMillis());
    }

    /**
     * 构造函数
     *
     * @param message 状态信息类
     * @param payload 数据体
     * @param start   开始调用时间
     */
    public PerspectiveResult(Message message, Object payload, long start) {
        super(message, start);
        setPayload(payload);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first and the flag byte after them; the Parcel constructor reads in
        // the same order.
        super.writeToParcel(dest, flags);
        // 对于非标准的Parcel，同无方法写入一个标识符，读取用到的一致即可
        if (payload instanceof String) {
            dest.writeByte((byte) 1);
            dest.writeString((String) payload);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public PerspectiveResult(Parcel in) {
        super(in);
        if (in.readByte() == (byte) 1) {
            // With flag 0 nothing more is read and payload stays null.
            payload = in.readString();
        }
    }

    /**
     * readParcelable looks up CREATOR on the concrete class, so this field makes parcelled
     * instances come back as PerspectiveResult rather than BaseResult.
     */
    public static final Creator<PerspectiveResult> CREATOR = new Creator<PerspectiveResult>() {
        @Override
        public PerspectiveResult createFromParcel(Parcel in) {
            return new PerspectiveResult(in);
        }

        @Override
        public PerspectiveResult[] newArray(int size) {
            return new PerspectiveResult[size];
        }
    };


    public JSONObject toJson() {
        JSONObject out = super.toJson();
        if (payload instanceof String) {
            try {
                out.put("result", payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }


    public PerspectiveResult(@NonNull JSONObject jsonObject) {
        super(jsonObject);
        // Without a result key the payload stays null; with one it is always read as a string.
        if (jsonObject.has("result")) {
            payload = jsonObject.optString("result");
        }
    }
}
