/*
 * Generic result wrapper holding a status Message, a payload, a start timestamp and a duration,
 * with Parcel and JSON round trips. Only message, start and duration are serialised here. The
 * payload is left to subclasses, which write it after calling the base writeToParcel or toJson and
 * read it after the base constructor.
 */
package com.dianping.camscanner.model;

import android.os.Parcel;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层结果数据模型
 *
 * @param <M> 数据模型
 */
public class BaseResult<M> implements android.os.Parcelable {

    /**
     * 结果数据体
     */

    protected M payload;
    /**
     * 状态信息，用于描述数据体结果信息
     */
    private final Message message;
    /**
     * 结果请求开始时间戳，默认为-1
     */
    private long start = -1;
    /**
     * 结果请求的持续时间，默认为0
     */
    private long duration = 0;

    /**
     * 构造函数,结果请求开始时间戳为当前时间
     *
     * @param message 结果状态消息
     */
    public BaseResult(Message message) {
        // start defaults to the construction time, so a later finish() measures from object
        // creation.
        this(message, System.currentTimeMillis());
    }

    /**
     * 构造函数
     *
     * @param message 结果状态消息
     * @param start   请求开始时间戳
     */
    public BaseResult(Message message, long start) {
        this.message = message;
        this.start = start;
    }


    public BaseResult(@NonNull JSONObject jsonObject) {
        message = new Message(jsonObject.optJSONObject("message"));
        // Field initialisers run before this body, so the fallbacks are -1 for start and 0 for
        // duration when the keys are missing; a missing message object yields a Message with its
        // defaults.
        start = jsonObject.optLong("start", start);
        duration = jsonObject.optLong("duration", duration);
    }


    public M getPayload() {
        return payload;
    }

    /**
     * 设置数据体
     *
     * @param payload 数据体
     * @return this
     */
    public BaseResult setPayload(M payload) {
        this.payload = payload;
        return this;
    }

    /**
     * 返回状态信息类
     *
     * @return 状态信息类
     */
    public Message getMessage() {
        return message;
    }

    /**
     * 用于结束计时
     *
     * @return this
     */
    public BaseResult<M> finish() {
        // Elapsed milliseconds since start: start 1000 and a clock of 1250 give a duration of 250.
        // Each call overwrites the previous duration.
        duration = System.currentTimeMillis() - start;
        return this;
    }

    /**
     * 返回结果耗时等待时间
     *
     * @return 结果耗时等待时间
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // A null payload prints as the text null instead of throwing.
        String out = "result:" + (payload == null ? "null" : payload.toString()) + "\n";
        out += "duration:" + duration + "\n";
        out += "message:" + message.toString();
        return out;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order message, start, duration must match the Parcel constructor below.
        dest.writeParcelable(message, flags);
        dest.writeLong(start);
        dest.writeLong(duration);
    }

    protected BaseResult(Parcel in) {
        message = in.readParcelable(Message.class.getClassLoader());
        start = in.readLong();
        duration = in.readLong();
    }

    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        try {
            out.put("message", message.toJson());
            out.put("start", start);
            out.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
}
