/*
 * Contract for MonitorCenter handlers: getEventType selects which events reach handleEvent.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

/**
 * 用于解析特定元素的策略类，每种类型的解析抽出一个类，该类必须实现 MonitorEventHandler 接口
 */
interface MonitorEventHandler {

    Event.EventType getEventType();

    void handleEvent(Event event);
}
