/*
 * Holds the keys, result names, default values and error codes shared by the routing code, so the
 * code that sends and the code that reads page events and results use the same names.
 */
package com.sankuai.mtflutter.mt_flutter_route.config;

/**
 * 路由常量
 */
public class RouteConst {

    /**
     * 页面事件的key相关定义
     */
    public static final String KEY_CODE = "code";
    /**
     * Intent extra key under which openContainer stores Serializable data for non-Flutter URLs.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_TIME_STAMP = "timeStamp";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_REQUEST_CODE = "requestCode";

    /**
     * 路由结果相关定义
     */
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DATA = "resultData";
    public static final String PAGE_ID = "pageId";
    public static final String ANIMATED = "animated";
    /**
     * Request code meaning no result is wanted; openContainer then calls startActivity instead of
     * startActivityForResult.
     */
    public static final int DEFAULT_REQUEST_CODE = -1;

    public static final String DEFAULT_PAGE_CHANNEL = "";
    public static final String DEFAULT_PAGE_NAME = "Unknown Page";

    /**
     * 错误码定义
     */
    public static final String ERROR_CODE_INVALID_URI = "-2";
    public static final String ERROR_CODE_EMPTY_CONTEXT = "-3";
    public static final String ERROR_CODE_INVALID_PARAMS = "-4";
    public static final String ERROR_CODE_INVALID_PAGE_ID = "-5";
}
