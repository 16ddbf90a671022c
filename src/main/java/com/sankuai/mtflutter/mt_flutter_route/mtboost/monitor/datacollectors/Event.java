/*
 * Carries one monitoring event from its source through MonitorCenter to the handler registered for
 * its eventType. eventStep picks the phase inside that handler, uniqueId names the page for page
 * events, and the customerValues map holds the step's extra payload, read by key.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import java.util.HashMap;
import java.util.Map;

/**
 * 由 MonitorCenter 分发给 MonitorEventHandler 的事件数据
 */
public class Event {
    public String uniqueId;
    public long duration;
    public EventType eventType;
    public String eventStep;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Starts as an empty map, so handlers reading keys from it get null for absent ones.
     */
    private Map<String, Object> customerValues;

    public Event(EventType eventType, String eventStep, String uniqueId) {
        this.customerValues = new HashMap<>();
        this.uniqueId = uniqueId;
        this.eventType = eventType;
        this.eventStep = eventStep;
    }

    public Map<String, Object> getCustomerValues() {
        return customerValues;
    }

    public void setCustomerValues(Map<String, Object> customerValues) {
        this.customerValues = customerValues;
    }

    /**
     * MonitorCenter keys its handler map by these constants, so an event is handled only when some
     * registered handler returns its type.
     */
    public enum EventType {
        ENGINE_INIT_TIME(0, "ENGINE_INIT_TIME"), //FLUTTER引擎初始化时间
        PAGE_LOAD_TIME(1, "PAGE_LOAD_TIME"), //页面加载时间
        PAGE_RENDER_TIME(2, "PAGE_RENDER_TIME"), //flutter第一次渲染时间
        FPS(3, "FPS"), //FPS
        PAGE_SUCCESS(4, "PAGE_SUCCESS"); //页面成功在屏幕上展示

        private int type;
        private String des;

        EventType(int type, String des) {
            this.type = type;
            this.des = des;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDes() {
            return des;
        }

        public void setType(String des) {
            this.des = des;
        }
    }


}
