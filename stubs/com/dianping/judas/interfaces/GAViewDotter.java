// Stand-in for the judas exposure SDK's dotted view (an outside analytics SDK): a view that carries
// the bid and event info of its click and view events.
package com.dianping.judas.interfaces;

import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

public interface GAViewDotter {

    enum EventType {
        CLICK,
        VIEW
    }

    void setBid(String bid, EventType type);

    String getBid(EventType type);

    void setEventInfo(EventInfo eventInfo, EventType type);

    EventInfo getEventInfo(EventType type);

    GAUserInfo getGAUserInfo();
}
