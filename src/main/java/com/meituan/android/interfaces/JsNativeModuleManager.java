/*
 * Contract for a registry that collects modules, finds the command matching a message, and lists
 * the info of its modules.
 */
package com.meituan.android.interfaces;

import java.util.List;

public interface JsNativeModuleManager {
    //注册业务自己的模块
    void registerModule(JsNativeModule module);

    //获取指令
    JsNativeCommand findCommand(JsMessage msg);

    //获取Module的信息
    List<JsNativeModule.ModuleInfo> getModuleInfos();
}
