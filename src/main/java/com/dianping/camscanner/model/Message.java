/*
 * Status record for a scan or perspective step: a type, an error code and message, a success code
 * and message, and an ordered map of extra string pairs. setError and setSuccess fill one side and
 * switch the type, reset clears both sides, and copyFrom overwrites everything from another
 * instance. The same state round-trips through a Parcel and through a JSONObject, where the extras
 * are stored as two parallel arrays of keys and values.
 */
package com.dianping.camscanner.model;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * status状态信息类
 */
public class Message implements android.os.Parcelable {
    /**
     * Marks a code that was never set; it is the initial value of both codes, what reset restores,
     * and the JSON fallback.
     */
    public static final int UNDEFINE = Integer.MIN_VALUE;

    public static final int TYPE_ERROR = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_OTHER = 2;

    /**
     * SUCCESS_UNKNOW and ERROR_UNKNOW both equal -1, but they live in separate fields, successCode
     * and errorCode, so they never overwrite each other.
     */
    public static final int SUCCESS_UNKNOW = -1;
    public static final int SUCCESS_READ_IMAGE = 10000;

    public static final int SUCCESS_SCAN_BY_USER = 1100;

    public static final int SUCCESS_SCAN_UNKNOW = 1000;
    public static final int SUCCESS_SCAN_BY_DEFAULT = 1009;

    public static final int SUCCESS_SCAN_BY_CANNY_DIRECT = 1001;
    public static final int SUCCESS_SCAN_BY_CANNY_LINE = 1002;
    public static final int SUCCESS_SCAN_BY_CANNY_ROI_AND_LINE = 1003;
    public static final int SUCCESS_SCAN_BY_CANNY_ROI = 1004;


    public static final int SUCCESS_SCAN_BY_MORPH_DIRECT = 1011;
    public static final int SUCCESS_SCAN_BY_MORPH_LINE = 1012;
    public static final int SUCCESS_SCAN_BY_MORPH_ROI_AND_LINE = 1013;
    public static final int SUCCESS_SCAN_BY_MORPH_ROI = 1014;

    public static final int SUCCESS_PERSPECTIVE_NORMAL = 999;


    public static final int ERROR_UNKNOW = -1;

    //common
    public static final int ERROR_ILLEGAL_ARGUMENTS = 101;
    public static final int ERROR_IMAGE_CAN_NOT_ACCESS = 102;
    public static final int ERROR_IMAGE_SIZE_EMPTY = 103;
    public static final int ERROR_IMAGE_PATH_INVALID = 110;

    //scanner canny error code
    public static final int ERROR_CANNY_CAN_NOT_FIND_ANY_CONTOURS = 104;
    public static final int ERROR_CANNY_FAST_FAILD = 106;
    public static final int ERROR_CANNY_BY_DONT_GUESS = 108;


    //scanner morph error code
    public static final int ERROR_MORGH_CAN_NOT_FIND_ANY_CONTOURS = 105;
    public static final int ERROR_MORGH_FAST_FAILD = 107;
    public static final int ERROR_MORGH_BY_DONT_GUESS = 109;

    public static final int ERROR_SCAN_FAILED = 801;
    public static final int ERROR_SCAN_RESULT_INVALIED = 802;
    public static final int ERROR_SCAN_FAILED_BY_FAST_FAIL = 803;
    public static final int ERROR_SCAN_TIMEOUT = 804;

    //perspective
    public static final int ERROR_PERSPECTIVE_UNKNOW = 900;
    public static final int ERROR_PERSPECTIVE_AREA_INVALIED = 901;
    public static final int ERROR_PERSPECTIVE_RESULT_NULL = 902;
    public static final int ERROR_PERSPECTIVE_RESULT_EMPTY = 903;
    public static final int ERROR_PERSPECTIVE_TIME_OUT = 904;
    public static final int ERROR_PERSPECTIVE_POINT_ILLEGAL = 905;
    public static final int ERROR_PERSPECTIVE_INPUT_NULL = 906;
    public static final int ERROR_PERSPECTIVE_INPUT_EMPTY = 907;
    public static final int ERROR_PERSPECTIVE_POINT_PARSER = 908;
    public static final int ERROR_PERSPECTIVE_SAVING = 909;


    /**
     * 类型，可取TYPE_ERROR,TYPE_SUCCESS,TYPE_OTHER
     */
    private int type;
    /**
     * 错误码
     */
    private int errorCode = UNDEFINE;
    /**
     * 错误信息描述
     */
    private String errorMessage = "";

    /**
     * 成功码
     */
    private int successCode = UNDEFINE;
    /**
     * 成功信息描述
     */
    private String successMessage = "";

    /**
     * 存储额外信息
     */

    private final LinkedHashMap<String, String> extraInfo = new LinkedHashMap<>();

    /**
     * 添加额外信息
     *
     * @param key K
     * @param val V
     */
    public void putExtra(String key, String val) {
        // A repeated key replaces its value but keeps its original position in the LinkedHashMap,
        // which fixes the order of the JSON arrays.
        extraInfo.put(key, val);
    }

    /**
     * 构造函数,消息类型为error
     */
    public Message() {
        // type keeps the int default 0, which equals TYPE_ERROR; that is why a bare Message counts
        // as an error.
        super();
    }

    /**
     * 构造函数
     *
     * @param type 消息类型
     */
    public Message(int type) {
        this();
        this.type = type;
    }

    /**
     * 复制消息
     *
     * @param message 该消息会拷贝到该message中
     */
    public void copyFrom(Message message) {
        // A null source is ignored and leaves this message unchanged.
        if (message == null) {
            return;
        }
        this.errorMessage = message.errorMessage;
        this.errorCode = message.errorCode;
        this.successMessage = message.successMessage;
        this.successCode = message.successCode;
        this.type = message.type;
        // extraInfo is final, so its contents are replaced instead of sharing the other message's
        // map; later puts on either side do not affect the other.
        extraInfo.clear();
        extraInfo.putAll(message.extraInfo);
    }

    /**
     * 设置错误信息
     *
     * @param errorCode    错误信息码
     * @param errorMessage 错误信息
     * @return this
     */
    public Message setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        // Only the error side and the type change; an earlier success code and message stay
        // stored, but toString no longer shows them.
        this.type = TYPE_ERROR;
        return this;
    }

    /**
     * 设置成功信息
     *
     * @param successCode    成功信息码
     * @param successMessage 成功信息
     * @return this
     */
    public Message setSuccess(int successCode, String successMessage) {
        this.successCode = successCode;
        this.successMessage = successMessage;
        this.type = TYPE_SUCCESS;
        return this;
    }


    /**
     * 重置错误与成功信息
     *
     * @return this
     */
    public Message reset() {
        // type and extraInfo are left as they were; only the codes and texts go back to UNDEFINE
        // and empty strings.
        successCode = Message.UNDEFINE;
        errorCode = Message.UNDEFINE;
        this.errorMessage = "";
        this.successMessage = "";
        return this;
    }


    public Message(JSONObject jsonObject) {
        // A null object yields a message with all defaults, which BaseResult relies on when its
        // JSON lacks a message entry.
        if (jsonObject == null) {
            return;
        }
        // Each missing key falls back to the current field value, which here is still the
        // initialised default.
        errorCode = jsonObject.optInt("errorCode", errorCode);
        errorMessage = jsonObject.optString("errorMessage", errorMessage);
        successCode = jsonObject.optInt("successCode", successCode);
        successMessage = jsonObject.optString("successMessage", successMessage);
        type = jsonObject.optInt("type", type);
        JSONArray keys = jsonObject.optJSONArray("extraInfoKeys");
        JSONArray values = jsonObject.optJSONArray("extraInfoValues");
        // Extras are read only when both arrays exist and have equal length; mismatched arrays
        // drop all extras. Pairs with an empty key or value are skipped, so putExtra("k", "")
        // survives a Parcel round trip but not a JSON one.
        if (values != null && keys != null && values.length() == keys.length()) {
            for (int i = 0; i < keys.length(); ++i) {
                String key = keys.optString(i);
                String value = values.optString(i);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    extraInfo.put(key, value);
                }
            }

        }
    }

    /**
     * 返回错误码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 返回错误/警告信息
     *
     * @return 错误/警告信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 返回成功码
     *
     * @return 成功码
     */
    public int getSuccessCode() {
        return successCode;
    }

    /**
     * 返回成功信息
     *
     * @return 成功信息
     */
    public String getSuccessMessage() {
        return successMessage;
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置消息类型
     *
     * @param type 消息类型
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();

        // TYPE_OTHER, or any other type value, prints neither code, only the extras.
        if (type == TYPE_SUCCESS) {
            out.append("Success Code:");
            out.append(successCode);
            out.append("\n");
            out.append("Message:");
            out.append(successMessage);
        } else if (type == TYPE_ERROR) {
            out.append("Error Code:");
            out.append(errorCode);
            out.append("\n");
            out.append("Message:");
            out.append(errorMessage);
        }
        out.append("\n");
        out.append("extra info:");
        out.append(extraInfo.toString());
        return out.toString();
    }

    /**
     * Reads fields in the order writeToParcel writes them; readMap fills the existing final map
     * instead of replacing it.
     */
    protected Message(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        successCode = in.readInt();
        successMessage = in.readString();
        type = in.readInt();
        in.readMap(extraInfo, String.class.getClassLoader());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeInt(successCode);
        dest.writeString(successMessage);
        dest.writeInt(type);
        // writeMap follows the LinkedHashMap's iteration order, so the reader re-inserts entries
        // in the same order.
        dest.writeMap(extraInfo);
    }

    public JSONObject toJson() {
        JSONObject out = new JSONObject();

        try {
            out.put("errorCode", errorCode);
            out.put("errorMessage", errorMessage);
            out.put("successCode", successCode);
            out.put("successMessage", successMessage);
            out.put("type", type);
            JSONArray keys = new JSONArray();
            JSONArray values = new JSONArray();
            // Keys and values go into two arrays in the same insertion order, so index i of each
            // forms one pair: extras {a=1, b=2} become ["a","b"] and ["1","2"].
            for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                keys.put(entry.getKey());
                values.put(entry.getValue());
            }
            out.put("extraInfoKeys", keys);
            out.put("extraInfoValues", values);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the fields put so far are
            // returned.
            e.printStackTrace();
        }
        return out;
    }
}
