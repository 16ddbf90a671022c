// Stand-in for the event statistics SDK: one channel (event category); each write builds an event
// and hands it to Statistics, which completes it and records it.
package com.meituan.android.common.statistics.channel;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.Map;

public class Channel {
    private final String name;

    public Channel(String name) {
        this.name = name;
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PV, null, cid, valLab);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PD, null, cid, valLab);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.MC, bid, null, valLab);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.MC, bid, cid, valLab);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.MV, bid, cid, valLab);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.ME, bid, cid, valLab);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.BO, bid, cid, valLab);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.BP, bid, cid, valLab);
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.SC, bid, cid, valLab);
    }

    public void writeEvent(EventInfo event) {
        writeEvent(null, event);
    }

    public void writeEvent(String pageInfoKey, EventInfo event) {
        if (event == null) {
            return;
        }
        event.category = name;
        event.page_key = pageInfoKey;
        Statistics.record(event);
    }

    public void writePageTrack(BusinessInfo businessInfo) {
        EventInfo event = new EventInfo();
        event.nm = EventName.PT;
        event.business = businessInfo;
        writeEvent(event);
    }

    private void write(String pageInfoKey, EventName nm, String bid, String cid, Map<String, Object> valLab) {
        EventInfo event = new EventInfo();
        event.nm = nm;
        event.val_bid = bid;
        event.val_cid = cid;
        event.val_lab = valLab;
        writeEvent(pageInfoKey, event);
    }
}
