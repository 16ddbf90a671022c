/*
 * Defines a Location subclass that carries a status code and a message along with the platform
 * location fields. A status of 0 (STATUS_SUCCESS) marks a usable result; the other constants name
 * failure causes, and the string constants are keys for the extra fields of a result. The error
 * constructors build failure results, using an empty provider when none is given. Parcelling
 * writes the base Location first and then the status and message, and CREATOR reads them back in
 * the same order.
 */
package com.meituan.mars.android.libmain;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 表示定位结果的数据对象。定位SDK返回的MtLocation包含如下信息：
 * <ul>
 * <li> 诸如经纬度，精度，速度，高度，方位角，定位时间等信息。
 * <li> 落脚点或商圈信息。
 * </ul>
 */
public class MtLocation extends Location {
    /**
     * 定位成功
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * 定位失败：Android Context或LocationClient实例不存在
     */
    public static final int STATUS_CONTEXT_OR_CLIENT_NULL = 1;
    /**
     * 定位失败：WIFI数量较少，且没有基站信息
     */
    public static final int STATUS_SINGLE_WIFI_WITHOUT_CELL = 2;
    /**
     * 定位失败：无效参数
     */
    public static final int STATUS_INVALID_PARAMETERS = 3;
    /**
     * 定位失败：网络错误
     */
    public static final int STATUS_NETWORK_ERROR = 4;
    /**
     * 定位失败：JSON解析错误
     */
    public static final int STATUS_JSON_ERROR = 5;
    /**
     * 定位失败：服务器错误
     */
    public static final int STATUS_SERVER_ERROR = 6;
    /**
     * 定位失败：授权失败
     */
    public static final int STATUS_AUTH_FAILED = 7;
    /**
     * 定位失败：客户端异常
     */
    public static final int STATUS_CLIENT_EXCEPTION = 8;
    /**
     * 定位失败：初始化失败
     */
    public static final int STATUS_INIT_FAILED = 9;
    /**
     * 定位失败：网络定位客户端未启动
     */
    public static final int STATUS_CLIENT_START_FAILED = 10;
    /**
     * 定位失败：获取基站信息失败
     */
    public static final int STATUS_CELL_ERROR = 11;

    /**
     * 定位失败：没有足够权限
     */
    public static final int STATUS_PERMISSONS_ERROR = 12;
    /**
     * 定位失败：运营商信息错误
     */
    public static final int STATUS_OPERATOR_HIJACK = 13;
    /**
     * 定位失败：http返回有劫持
     */
    public static final int STATUS_HTTP_HIJACK_RESPONSE = 14;

    /**
     * 定位结果中的字段，表示城市信息
     */
    public static final String GEARS_CITY = "city";
    /**
     * 定位结果中字段，表示美团使用的城市ID
     */
    public static final String GEARS_MT_CITY_ID = "cityid_mt";
    /**
     * 定位结果中字段，表示点评使用的城市ID
     */
    public static final String GEARS_DP_CITY_ID = "cityid_dp";
    /**
     * 定位结果中的字段，表示国家信息
     */
    public static final String GEARS_COUNTRY = "country";
    /**
     * 定位结果中的字段，表示地址信息
     */
    public static final String GEARS_ADDRESS = "address";
    /**
     * 定位结果中的字段，表示区/县的信息
     */
    public static final String GEARS_DISTRICT = "district";
    /**
     * 定位结果中的字段，表示省份的信息
     */
    public static final String GEARS_PROVINCE = "province";
    /**
     * 定位结果中的字段，表示本次定位的指纹
     */
    public static final String GEARS_FINGERPRINT = "fp";
    /**
     * 定位结果中的字段，表示本次定位来自哪个定位provider
     */
    public static final String GEARS_FROM_WHERE = "fromWhere";

    /**
     * 定位结果中的字段，表示本次定位的类型
     */
    public static final String GEARS_LOC_TYPE = "loctype";
    /**
     * 定位结果中的字段，表示定位详情
     */
    public static final String GEARS_DETAIL = "detail";
    /**
     * 定位结果中的字段，表示是否是室内定位
     */
    public static final String GEARS_INDOOR = "indoor";

    /**
     * 定位结果中的另字段mall，表示解出的购物中心的id
     */
    public static final String GEARS_MALL_ID = "id";
    /**
     * 定位结果中的另字段mall，表示解出的购物中心的名字
     */
    public static final String GEARS_MALL_NAME = "name";
    /**
     * 定位结果中的另字段mall，表示解出的购物中心的类型
     */
    public static final String GEARS_MALL_TYPE = "malltype";
    /**
     * 定位结果中的另字段mall，表示解出的购物中心的楼层
     */
    public static final String GEARS_MALL_FLOOR = "floor";
    /**
     * 定位结果中的另字段mall，表示解出的购物中心的id类型
     */
    public static final String GEARS_MALL_ID_TYPE = "idtype";

    /**
     * 定位结果中的mall字段，表示入驻权重
     */
    public static final String GEARS_MALL_WEIGHT = "weight";

    /**
     * Defaults of "" and 0 mean that MtLocation(String provider) yields a successful result with
     * an empty message.
     */
    private String mMessage = "";
    private int mStatusCode = 0;

    public MtLocation(String provider) {
        super(provider);
    }

    /**
     * 创建错误码形式的MtLocation
     *
     * @param provider   定位provider
     * @param statusCode 错误码
     */
    public MtLocation(String provider, int statusCode) {
        super(provider);
        mStatusCode = statusCode;
        mMessage = "";
    }

    public MtLocation(int statusCode) {
        // Error-only results use an empty provider string, so provider-based matching elsewhere
        // never treats them as coming from a named provider.
        super("");
        mStatusCode = statusCode;
        mMessage = "";
    }


    /**
     * 创建错误码形式MtLocation
     *
     * @param statusCode 错误码
     * @param message    错误信息
     */
    public MtLocation(int statusCode, String message) {
        super("");
        mStatusCode = statusCode;
        // Unlike setMessage, this stores the argument as given, including null or empty.
        mMessage = message;
    }

    public MtLocation(Location l, int statusCode) {
        super(l);
        mStatusCode = statusCode;
        mMessage = "";
    }

    /**
     * Copies the status and message along with the base Location fields, so the copy keeps the
     * same success or error meaning.
     */
    public MtLocation(MtLocation l) {
        super(l);
        mStatusCode = l.getStatusCode();
        mMessage = l.getMessage();
    }

    public MtLocation(Location l, int statusCode, String message) {
        super(l);
        mStatusCode = statusCode;
        mMessage = message;
    }

    /**
     * 获取和定位相关的额外信息。
     *
     * @return
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 错误码
     *
     * @return
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 给定位结果设置额外信息，实际上仅sdk内部调用
     *
     * @param msg
     */
    public void setMessage(String msg) {
        // A null or empty message is ignored and the existing one is kept.
        if (!TextUtils.isEmpty(msg)) {
            mMessage = msg;
        }
    }

    /**
     * 给定位结果设置错误码，实际上仅sdk内部调用
     *
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The extra fields must follow the base Location data in this order, because readLocation
        // reads them back in exactly this order.
        parcel.writeInt(mStatusCode);
        parcel.writeString(mMessage);
    }

    /**
     * MtLocation类的可序列化实现，可以发序列化到另一进程
     */
    public static final Parcelable.Creator<MtLocation> CREATOR = new Parcelable.Creator<MtLocation>() {

        public MtLocation createFromParcel(Parcel inParcel) {
            return readLocation(inParcel);
        }

        public MtLocation[] newArray(int size) {
            return newLocationArray(size);
        }

        private MtLocation readLocation(Parcel inParcel) {
            // The platform CREATOR consumes the base part first, leaving the parcel positioned at
            // the status code.
            Location l = Location.CREATOR.createFromParcel(inParcel);
            // Java evaluates arguments left to right, so readInt runs before readString, matching
            // the write order.
            MtLocation loc = new MtLocation(l, inParcel.readInt(), inParcel.readString());
            return loc;
        }

        private MtLocation[] newLocationArray(int size) {
            return new MtLocation[size];
        }
    };
}
