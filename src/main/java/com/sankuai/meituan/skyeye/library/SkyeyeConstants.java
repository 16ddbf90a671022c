package com.sankuai.meituan.skyeye.library;

/**
 * Module names are the keys passed to MonitorRuleDelegate.allow and to report. Event names
 * identify the outcome within a module.
 */
public interface SkyeyeConstants {

    //TAG
    String logTag = "Bussiness-Monitor";
    /**
     * Passed as the first argument of every report call.
     */
    String sdkName = "sdk_skyeye";

    //图片下载
    String imageDownloadModule = "image_download"; //图片下载
    String imageDownloadSuccessEvent = "skyeye_image_download_success"; //正常图片下载
    String imageDownloadBigEvent = "skyeye_image_download_big"; //超大图片下载
    String imageDownloadOtherEvent = "skyeye_image_download_other"; //图片下载异常

    //网络请求
    String networkRequestModule = "network_request";
    String networkRequestSuccessEvent = "skyeye_network_request_success";
    String networkRequestTimeoutEvent = "skyeye_network_request_timeout";
    String networkRequestOtherEvent = "skyeye_network_request_other";

    //数据解析
    String dataConvertModule = "data_convert";
    String dataConvertSuccessEvent = "skyeye_data_convert_success";
    String dataConvertOtherEvent = "skyeye_data_convert_other";

    //协议跳转
    String protocolJumpModule = "protocol_jump";
    String protocolJumpSuccessEvent = "skyeye_protocol_jump_success";
    String protocolJumpOtherEvent = "skyeye_protocol_jump_other";
}
