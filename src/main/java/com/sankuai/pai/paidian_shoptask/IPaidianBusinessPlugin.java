package com.sankuai.pai.paidian_shoptask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The host app implements this and installs it with ISCPaidianBusinessPlugin.setBusinessPlugin.
 * Every call arrives with a ResultWrapper, which posts the reply to the main thread, so
 * implementations may answer from any thread. Until an implementation is set, these channel calls
 * get no reply. Each method must answer its result exactly once.
 */
public interface IPaidianBusinessPlugin {

  /**
   * 上传图片与对应信息
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void uploadImage(MethodCall methodCall, MethodChannel.Result result);

  /**
   * 打开H5页面
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void openWebView(MethodCall methodCall, MethodChannel.Result result);

  /**
   * 打开导航
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void gotoMapNavigation(MethodCall methodCall, MethodChannel.Result result);


  /**
   * 获取到达状态
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getReachableStatus(MethodCall methodCall, MethodChannel.Result result);

  /**
   * 打点
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void printCodeLog(MethodCall methodCall, MethodChannel.Result result);


  /**
   * 获取wifi信息
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getWifiInfo(MethodCall methodCall, MethodChannel.Result result);
  /**
   * 检查定位服务是否开启
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void serviceEnabled(MethodCall methodCall, MethodChannel.Result result);
  /**
   * 检查权限
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void hasPermission(MethodCall methodCall, MethodChannel.Result result);

  /**
   * 获取设备id
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getDeviceId(MethodCall methodCall, MethodChannel.Result result);
  /**
   * 检查设备是否越狱
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void isJailBreak(MethodCall methodCall, MethodChannel.Result result);

  /** 获取指定位置附近的Wifi列表
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getWifiList(MethodCall methodCall, MethodChannel.Result result);

  /** 获取基站列表
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getStationList(MethodCall methodCall, MethodChannel.Result result);
  /**
   * 获取当前城市定位信息
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void getCity(MethodCall methodCall, MethodChannel.Result result);

/**
 * 弹出toast
 * @param methodCall 方法
 * @param result 传给flutter的回调结果
 *    */
void showToast(MethodCall methodCall, MethodChannel.Result result);

  /**
   * 前往系统设置界面
   * @param methodCall 方法
   * @param result 传给flutter的回调结果
   *    */
  void goSetting(MethodCall methodCall, MethodChannel.Result result);
}
