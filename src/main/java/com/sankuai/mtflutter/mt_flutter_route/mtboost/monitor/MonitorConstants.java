/*
 * Shared string keys for monitoring reports: tag keys that label each report by page, channel and
 * flap, metric keys naming the measured values, and the first-screen status codes sent under
 * statusCode.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor;

public class MonitorConstants {

    // key-value 线上日志
    public static final String TAG = "MTFlutterMonitor";


    // key-value 自定义数据
    public static final String PAGE_URL = "pageName";
    // 如果页面属于 flap，则设置 flapId 字段
    public static final String PAGE_FLAP_ID = "flapId";
    // 如果页面属于 flap，则设置 flapModule 字段
    public static final String PAGE_FLAP_MODULE = "flapModule";
    /**
     * Tag key for the reporting channel; FpsMonitor and PageLoadMonitor set it to the same channel
     * that prefixes the pageName tag.
     */
    public static final String PAGE_CHANNEL = "moduleName";
    // 100 渲染完成
    // 101 布局稳定
    // 102 用户已点击
    // 402 页面已出第一帧但未上报首屏，或首屏状态无法识别
    // 401 页面显示后长时间未出第一帧
    public static final String FS_STATUS_CODE = "statusCode";
    /**
     * Codes 100 to 102 come from PageLoadMonitor's mapping of Flutter status 1 to 3, while 401 and
     * 402 are also sent by its expiry path when a visible page never reached first frame or first
     * screen.
     */
    public static final String FS_STATUS_CODE_FULL_RENDER = "100";
    public static final String FS_STATUS_CODE_LAYOUT_STABLE = "101";
    public static final String FS_STATUS_CODE_USER_INTERACT = "102";
    public static final String FS_STATUS_CODE_NOT_RENDER = "401";
    public static final String FS_STATUS_CODE_NOT_DONE = "402";
    public static final String MTFEngineLoadTime = "MTFEngineLoadTime";
    public static final String MTFPageFPS = "MTFPageFPS"; //页面FPS
    public static final String MTFPageRenderFPS = "MTFPageRenderFPS"; // 渲染FPS
    public static final String MTFPageScrollFPS = "MTFPageScrollFPS"; // 滑动FPS
    public static final String MTFPageRenderTime = "MTFPageRenderTime"; //页面第一帧渲染时间
    public static final String MTFPageLoadTime = "MTFPageLoadTime"; //页面第一帧加载时间
    // 首屏数据
    public static final String MTF_FSTime = "MTF_FSTime"; // 首屏耗时
    public static final String MTF_FSRate = "MTF_FSRate"; // 首屏比率（耗时低于 1000ms 则记录 1）
    // 异常上报
    public static final String MTFDartException = "MTFDartException";
}
