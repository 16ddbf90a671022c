/*
 * Holds the tag used by Logger and the intent extra keys for passing a Flutter URL, incoming
 * arguments and a page's returned result.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost;

/**
 * 配置角标、Key等常量信息
 */
public final class MtFlutterConstants {

    public static boolean DEBUG = true;

    /**
     * 用于Logger输出的TAG
     */
    public static String TAG = "MTFlutterRoute";

    /**
     * 传递参数的key
     */
    public static final String SET_URL_KEY = "flutterUrl";

    /**
     * 接收参数的key
     */
    public static final String SET_RECEIVER_KEY = "data";

    /**
     * 页面返回数据的key
     */
    public static final String SET_RESULT_KEY = "resultData";
}
